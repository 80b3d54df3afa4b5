/*
 * Declares an empty public class in the ads package, with no members.
 */
package com.obsavel.videoeditor.ads;

public class MobvistaRand3 {
}
