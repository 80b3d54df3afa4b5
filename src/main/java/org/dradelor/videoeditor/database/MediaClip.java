package org.dradelor.videoeditor.database;

public class MediaClip {
}
