/*
 * Base class for junk list rows in the flexible adapter, carrying an id, a title and a subtitle.
 * Equality and hashing use only itemId, so the adapter treats two items with the same id as the
 * same row.
 */
package com.calmenix.booster.model;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

public abstract class AbstractJunkItem<VH extends FlexibleViewHolder> extends AbstractFlexibleItem<VH> {
    protected String itemId;
    protected String title;
    protected String subtitle = "";

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof AbstractJunkItem) {
            AbstractJunkItem inItem = (AbstractJunkItem) inObject;
            // itemId must be set before equals or hashCode runs; a null id throws
            // NullPointerException.
            return this.itemId.equals(inItem.itemId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return itemId.hashCode();
    }

    @Override
    public String toString() {
        return "id=" + itemId + ", title=" + title;
    }
}
