/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.obsavel.videoeditor.activity;

public class MaterialSettingActivity  {}
