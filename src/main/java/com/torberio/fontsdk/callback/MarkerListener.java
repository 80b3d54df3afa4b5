/*
 * Declares no methods, so it serves only as a marker type.
 */
package com.torberio.fontsdk.callback;

public interface MarkerListener {
}
