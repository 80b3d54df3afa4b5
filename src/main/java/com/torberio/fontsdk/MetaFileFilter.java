/*
 * Accepts only names ending in ".meta", compared case-sensitively, for the directory scan in
 * FontManager.loadLocalFonts.
 */
package com.torberio.fontsdk;

import java.io.File;
import java.io.FilenameFilter;

final class MetaFileFilter
		implements FilenameFilter
{

  MetaFileFilter(FontManager fontmanager)
  {
  }

  @Override
  public final boolean accept(File file, String fileName)
  {
    return fileName.endsWith(".meta");
  }
}
