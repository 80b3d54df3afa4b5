package com.obsavel.videoeditor.data;

public class MediaScanner {
}
