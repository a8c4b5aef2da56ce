/*
 * Wraps FlexibleAdapter over the junk groups. Of all the listeners added, it also keeps the one
 * that is a JunkItemListener, so row code can get it back through getCheckListener.
 */
package com.calmenix.booster.ui.adapter;

import com.calmenix.booster.model.JunkGroup;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * The junk list: one expandable header per junk group, its items below it. The tick boxes of the
 * rows report to the JunkItemListener handed over with addListener(listener).
 */
public class JunkFilesFlexibleAdapter extends FlexibleAdapter<JunkGroup> {

    private JunkItemListener checkListener;

    public JunkFilesFlexibleAdapter(List<JunkGroup> groups) {
        super(groups);
    }

    @Override
    public FlexibleAdapter<JunkGroup> addListener(Object listener) {
        // Every listener is still passed on to FlexibleAdapter; only a JunkItemListener is also
        // kept, and a later one replaces an earlier one.
        if (listener instanceof JunkItemListener) {
            checkListener = (JunkItemListener) listener;
        }
        return super.addListener(listener);
    }

    public JunkItemListener getCheckListener() {
        return checkListener;
    }

    public interface JunkItemListener {
        void onChildCheckedChange(int groupType, int position, boolean checked);

        void onHeaderCheckedChange(int groupType, boolean isChecked);
    }
}
