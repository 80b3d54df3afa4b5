package org.dradelor.videoeditor.database;

public class PaintDraftHandler {
}
