package com.calmenix.booster.junk;

import com.calmenix.booster.model.JunkInfo;

/**
 * Pairs one JunkInfo with a type, 1 for a found file and 2 once the scan is done; with no
 * accessors, both are fixed at construction.
 */
public class JunkItem {

    private JunkInfo junkInfo;
    private int type = 0;

    public JunkItem(JunkInfo junkInfo, int type) {
        this.junkInfo = junkInfo;
        this.type = type;
    }
}
