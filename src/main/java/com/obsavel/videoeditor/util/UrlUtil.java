/*
 * Percent-encodes a string twice with UTF-8, so a space becomes + and then %2B.
 */
package com.obsavel.videoeditor.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtil
{
  public static String doubleUrlEncode(String value)
    throws UnsupportedEncodingException
  {
    return URLEncoder.encode(URLEncoder.encode(value, "utf-8"), "utf-8");
  }
}
