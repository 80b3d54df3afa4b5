package hl.productor.fxlib;

public class FxSurfaceView {
}
