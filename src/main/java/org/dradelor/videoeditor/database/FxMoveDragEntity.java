package org.dradelor.videoeditor.database;

public class FxMoveDragEntity {
}
