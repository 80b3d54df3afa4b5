package hl.productor.fxlib;

public class MediaPinList {
}
