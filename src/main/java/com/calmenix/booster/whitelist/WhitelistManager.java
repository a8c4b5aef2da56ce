/*
 * Lazily created singleton holding the set of whitelisted package names, loaded from preferences
 * on first use and written back in full after each add or remove.
 */
package com.calmenix.booster.whitelist;

import android.content.Context;

import com.calmenix.booster.CustomApplication;
import com.calmenix.booster.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WhitelistManager {

    private static volatile WhitelistManager instance;

    //白名单列表
    private static Set<String> whitelist = new HashSet<>();


    private WhitelistManager(Context context) {
        whitelist = PreferenceHelper.getIgnoreSet(context.getApplicationContext());
    }

    /**
     * Double-checked locking on a volatile field creates one instance; only the first caller's
     * context is used to load the set.
     */
    public static WhitelistManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WhitelistManager.class) {
                if (instance == null) {
                    instance = new WhitelistManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns a copy, so callers cannot change the stored set through it.
     */
    public List<String> getWhitelist() {
        return new ArrayList<>(whitelist);
    }

    /**
     * A duplicate add leaves the set unchanged but still saves it.
     */
    public void addPackage(String packageName) {
        whitelist.add(packageName);
        PreferenceHelper.setIgnoreSet(CustomApplication.getInstance().getApplicationContext(), whitelist);
    }

    public void removePackage(String packageName) {
        whitelist.remove(packageName);
        PreferenceHelper.setIgnoreSet(CustomApplication.getInstance().getApplicationContext(), whitelist);
    }


}
