package com.calmenix.booster.junk;

import com.calmenix.booster.model.JunkInfo;

/**
 * Read-only pairing of a JunkInfo with a count and a type, all fixed at construction.
 */
public class JunkEntry {

    private JunkInfo junkInfo;

    private int count;

    private int type = 0;

    public JunkEntry(JunkInfo junkInfo, int count, int type) {
        this.junkInfo = junkInfo;
        this.count = count;
        this.type = type;
    }

    public JunkInfo getJunkInfo() {
        return junkInfo;
    }

    public int getCount() {
        return count;
    }

    public int getType() {
        return type;
    }
}
