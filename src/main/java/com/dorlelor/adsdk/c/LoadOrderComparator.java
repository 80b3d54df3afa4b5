package com.dorlelor.adsdk.c;

import com.dorlelor.adsdk.click.AdConfig;

import java.util.Comparator;

/**
 * Orders ad networks by weight, heaviest first, so the first one is loaded first.
 */
final class LoadOrderComparator implements Comparator<AdConfig> {
    LoadOrderComparator(AdConfigLoader loader) {
    }

    @Override
    public int compare(AdConfig a, AdConfig b) {
        return b.getWeight() - a.getWeight();
    }
}
