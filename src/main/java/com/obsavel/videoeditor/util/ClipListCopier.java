package com.obsavel.videoeditor.util;

public class ClipListCopier {
}
