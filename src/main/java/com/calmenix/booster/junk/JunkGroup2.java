/*
 * Keeps its own copy of the given junk list with a total size; a null list leaves junkInfos null.
 */
package com.calmenix.booster.junk;

import com.calmenix.booster.model.JunkInfo;

import java.util.ArrayList;
import java.util.List;

public class JunkGroup2 {

    private List<JunkInfo> junkInfos;

    private long totalSize;

    public JunkGroup2(List<JunkInfo> junkList, long totalSize) {
        if (junkList != null) {
            junkInfos = new ArrayList<>(junkList);
        }
        this.totalSize = totalSize;
    }

}
