package com.calmenix.booster.junk;

import com.calmenix.booster.model.JunkInfo;

/**
 * Read-only pairing of a JunkInfo with a scan progress and a type, all fixed at construction.
 */
public class JunkEntry {

    private JunkInfo junkInfo;

    private int progress;

    private int type = 0;

    public JunkEntry(JunkInfo junkInfo, int progress, int type) {
        this.junkInfo = junkInfo;
        this.progress = progress;
        this.type = type;
    }

    public JunkInfo getJunkInfo() {
        return junkInfo;
    }

    public int getProgress() {
        return progress;
    }

    public int getType() {
        return type;
    }
}
