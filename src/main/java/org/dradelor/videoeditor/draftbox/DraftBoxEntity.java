package org.dradelor.videoeditor.draftbox;

public class DraftBoxEntity {
}
