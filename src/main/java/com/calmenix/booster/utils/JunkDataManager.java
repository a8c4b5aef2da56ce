/*
 * Holds one shared set of five junk groups keyed 0 to 4, plus a drawable header icon for each key.
 * The single instance is created lazily by initInstance or getInstance from the application
 * context, and its constructor builds the groups once. The list and the map hold the same
 * JunkGroup objects in key order, so a change made through either one, such as resetJunkGroups,
 * shows in both. Callers that need an independent snapshot use copyJunkGroups.
 */
package com.calmenix.booster.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.calmenix.booster.R;
import com.calmenix.booster.model.JunkGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class JunkDataManager {

    /**
     * Keys match the group ids created in initJunkGroups.
     */
    public static HashMap<Integer, Integer> headerIcons = new HashMap<>();

    static {
        headerIcons.put(0, R.drawable.junk_file_cache_header_icon);
        headerIcons.put(1, R.drawable.junk_file_obsolete_apks_header_icon);
        headerIcons.put(2, R.drawable.junk_file_temp_header_icon);
        headerIcons.put(3, R.drawable.junk_file_log_header_icon);
        headerIcons.put(4, R.drawable.junk_file_memory_header_icon);
    }

    @Nullable
    public static Drawable getHeaderIcon(@NonNull Context context, int type) {
        // An unknown type returns null without a resource lookup.
        if (headerIcons.containsKey(type)) {
            return ContextCompat.getDrawable(context, headerIcons.get(type));
        } else {
            return null;
        }
    }

    private static JunkDataManager instance;

    private Context appContext;
    private ArrayList<JunkGroup> junkGroups = new ArrayList<>();
    private LinkedHashMap<Integer, JunkGroup> junkGroupMap = new LinkedHashMap<>();

    private JunkDataManager(@NonNull Context context) {
        // Only the application context is kept, so the long-lived instance holds no reference to
        // the caller's component.
        this.appContext = context.getApplicationContext();
        initJunkGroups();
    }

    /**
     * Only the first call's context matters; once the instance exists, later calls do nothing.
     */
    public static void initInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new JunkDataManager(context);
        }
    }

    @NonNull
    public static JunkDataManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new JunkDataManager(context);
        }
        return instance;
    }

    /**
     * Returns null rather than an empty list when there are no groups, so callers must check for
     * null.
     */
    @Nullable
    public ArrayList<JunkGroup> getJunkGroups() {
        if (junkGroups != null && junkGroups.size() > 0) {
            return junkGroups;
        } else {
            return null;
        }
    }

    /**
     * Each group starts with an empty, non-null items list, which resetJunkGroups relies on when
     * it clears the lists.
     */
    public void initJunkGroups() {
        JunkGroup cacheGroup = new JunkGroup(0);
        cacheGroup.name = appContext.getString(R.string.cache_clean);
        Log.d("JunkDataManager", "initJunkGroup: " + cacheGroup.name);
        cacheGroup.items = new ArrayList<>();
        junkGroupMap.put(0, cacheGroup);

        JunkGroup apkGroup = new JunkGroup(1);
        apkGroup.name = appContext.getString(R.string.apk_clean);
        apkGroup.items = new ArrayList<>();
        junkGroupMap.put(1, apkGroup);

        JunkGroup tempGroup = new JunkGroup(2);
        tempGroup.name = appContext.getString(R.string.tmp_clean);
        tempGroup.items = new ArrayList<>();
        junkGroupMap.put(2, tempGroup);

        JunkGroup logGroup = new JunkGroup(3);
        logGroup.name = appContext.getString(R.string.log_clean);
        logGroup.items = new ArrayList<>();
        junkGroupMap.put(3, logGroup);

        JunkGroup memGroup = new JunkGroup(4);
        memGroup.name = appContext.getString(R.string.memory_junk_clean);
        memGroup.items = new ArrayList<>();
        junkGroupMap.put(4, memGroup);

        // LinkedHashMap keeps insertion order, so values() and therefore the list run from key 0
        // to key 4.
        junkGroups.addAll(junkGroupMap.values());
    }

    /**
     * Resets size, items and loading state in place; the map shares these objects, so its entries
     * are reset too.
     */
    public void resetJunkGroups() {
        for (JunkGroup group : junkGroups) {
            group.size = 0;
            group.items.clear();
            group.loadingState = 0;
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public LinkedHashMap<Integer, JunkGroup> getJunkGroupMap() {
        return junkGroupMap;
    }

    /**
     * A group whose copy throws is logged and skipped, so the result can hold fewer groups than
     * the manager does.
     */
    public ArrayList<JunkGroup> copyJunkGroups() {
        ArrayList<JunkGroup> list = new ArrayList<>();
        for (JunkGroup group : junkGroups) {
            try {
                list.add(group.copy());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
