/*
 * Callback that hands back two strings in a single result call.
 */
package com.obsavel.videoeditor.activity;

public interface TwoStringCallback
{
    public void onResult(String s, String s1);
};
