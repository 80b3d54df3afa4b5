package com.obsavel.videoeditor.path;

public class EditorGlHelper {
}
