/*
 * Empty public class in the ads package, with no fields or methods.
 */
package com.obsavel.videoeditor.ads;

public class MobileCoreUtil {
}
