package hl.productor.encode;

public class EncodeThread {
}
