/*
 * An ArrayList whose add folds AppProcessInfo entries with an equal package into the existing one,
 * summing their memory, so each package appears once.
 */
package com.calmenix.booster.utils.memory;

import java.util.ArrayList;

public class MergingProcessList extends ArrayList {

    public boolean addMerged(AppProcessInfo element) {
        for (int i = 0; i < this.size(); i++) {
            AppProcessInfo inst = (AppProcessInfo) this.get(i);
            if (element.equals(inst)) {
                // The first matching entry absorbs the memory; the new object is dropped and the
                // call still returns true.
                inst.memorySize += element.memorySize;
                return true;
            }
        }
        return super.add(element);
    }

    @Override
    public boolean add(Object o) {
        return addMerged((AppProcessInfo) o);
    }
}
