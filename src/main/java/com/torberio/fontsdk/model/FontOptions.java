/*
 * Builder-style options for the font screens: the font directory and backup directory start from
 * FontConfig's base and cache dirs, and the back-button label can be replaced.
 */
package com.torberio.fontsdk.model;

import com.torberio.fontsdk.FontConfig;

public class FontOptions {
    private String directory;
    private String backupDirectory;
    private String backLabel;

    public FontOptions() {
        this.directory = FontConfig.baseDir;
        this.backupDirectory = FontConfig.cacheDir;
        this.backLabel = "\u8fd4\u56de";
    }

    /**
     * Returns this so calls can be chained after construction.
     */
    public FontOptions setBackLabel(String backLabel) {
        this.backLabel = backLabel;
        return this;
    }

    public String getBackLabel() {
        return this.backLabel;
    }
}
