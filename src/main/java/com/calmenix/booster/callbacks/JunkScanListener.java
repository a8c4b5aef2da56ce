/*
 * Junk scan callbacks: one item with its progress, and the final list.
 */
package com.calmenix.booster.callbacks;

import com.calmenix.booster.model.JunkInfo;

import java.util.ArrayList;

public interface JunkScanListener {

    void onJunkFound(JunkInfo junkInfo,int progress);

    void onScanComplete(ArrayList<JunkInfo> junkList);
}
