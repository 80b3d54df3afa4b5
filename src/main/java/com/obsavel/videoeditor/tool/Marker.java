/*
 * Declares no members, so implementing it only adds the type.
 */
package com.obsavel.videoeditor.tool;

public interface Marker {
}
