package com.obsavel.videoeditor.entity;

public class FxThemeU3DEntity {
}
