/*
 * Stand-in for the Facebook Audience Network SDK's AdError (com.facebook.ads.AdError): why an ad
 * failed to load.
 */
package com.facebook.ads;

public class AdError {
}
