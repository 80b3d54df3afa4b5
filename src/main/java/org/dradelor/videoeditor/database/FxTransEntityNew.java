package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * The transition into a clip. transId -1 with no effectPath means none; duration is in seconds.
 */
public class FxTransEntityNew implements Serializable {
	private static final long serialVersionUID = 1L;

	public int index = -1;
	public int transId = -1;
	public String effectPath = null;
	public int effectMode = 0;
	public float duration = 1.0f;
}
