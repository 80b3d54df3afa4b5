package org.melvetor.danmaku.player;

/**
 * The VLC-based player (also built for ARMv6). libVLC's native code isn't part of this build, so
 * it plays through Android's MediaPlayer like the default player; the screens still tell it apart
 * by class to pick the VLC surface.
 */
public class VlcMediaPlayer extends DefMediaPlayer {
}
