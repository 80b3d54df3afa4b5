package com.obsavel.videoeditor.entity;

public class FxDataSet {
}
