package com.obsavel.videoeditor.entity;

public class FxTextEntity {
}
