/*
 * Download and availability states that FontItem.resolveStatus can report for a font.
 */
package com.torberio.fontsdk.model;

public enum FontState {
	PREPARE, PAUSE, PROCESS, SUCCESS, FAIL, LOCAL, ONLINE, ERROR
}
