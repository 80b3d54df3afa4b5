package hl.productor.fxlib;

public class BackgroundRenderView {
}
