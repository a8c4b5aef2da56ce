package com.calmenix.booster.junk;

import com.calmenix.booster.model.JunkInfo;

/**
 * Pairs one JunkInfo with a count; with no accessors, both are fixed at construction.
 */
public class JunkItem {

    private JunkInfo junkInfo;
    private int count = 0;

    public JunkItem(JunkInfo junkInfo, int count) {
        this.junkInfo = junkInfo;
        this.count = count;
    }
}
