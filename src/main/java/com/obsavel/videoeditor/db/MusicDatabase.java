package com.obsavel.videoeditor.db;

public class MusicDatabase {
}
