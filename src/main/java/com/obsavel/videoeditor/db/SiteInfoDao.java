package com.obsavel.videoeditor.db;

public class SiteInfoDao {
}
