/*
 * Reuses the rows and remove-on-tap behaviour of IgnoreListAdapter and overrides only the button
 * label and the action, which adds the tapped app's package to the whitelist instead of removing
 * it.
 */
package com.calmenix.booster.ui.adapter;

import android.content.Context;

import com.calmenix.booster.R;
import com.calmenix.booster.model.AppInfo;
import com.calmenix.booster.whitelist.WhitelistManager;

import java.util.List;

/**
 * Rows of apps that may be added to the ignore list; the button whitelists the app and drops its row.
 */
public class IgnoreListAddAdapter extends IgnoreListAdapter {

    public IgnoreListAddAdapter(Context context, List<AppInfo> items) {
        super(context, items);
    }

    @Override
    protected int actionText() {
        return R.string.ignore_list_add;
    }

    @Override
    protected void applyAction(String packageName) {
        WhitelistManager.getInstance(context).addPackage(packageName);
    }
}
