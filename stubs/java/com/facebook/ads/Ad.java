/*
 * Stand-in for the Facebook Audience Network SDK's Ad type (com.facebook.ads.Ad), which this build
 * does not ship: an ad that listeners are told about.
 */
package com.facebook.ads;

public interface Ad {
}
