/*
 * Declares an empty public class with no fields or methods.
 */
package com.obsavel.videoeditor.ads;

public class VungleAdsUtil {
}
