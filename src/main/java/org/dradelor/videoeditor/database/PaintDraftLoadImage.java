package org.dradelor.videoeditor.database;

/**
 * Progress item of the paint draft loading task: a draft whose thumbnail is ready.
 */
public class PaintDraftLoadImage {
}
