package hl.productor.fxlib;

public class VideoEncoder {
}
