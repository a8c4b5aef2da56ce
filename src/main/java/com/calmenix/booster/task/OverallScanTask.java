/*
 * Scans external storage in the background for .apk, .log, .tmp and .temp files. doInBackground
 * calls scan, which resets the category aggregates, walks the tree with travelPath and reports
 * each match at once to the listener and on EventBus. After the walk, each non-empty category
 * copies its children and total size into the matching JunkGroup from JunkDataManager and is added
 * to results. Groups of types 1, 2, 3 and 5 are then marked loaded before a completion event and
 * onScanComplete. The JunkGroups are shared with JunkDataManager and are changed here from the
 * worker thread.
 */
package com.calmenix.booster.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.calmenix.booster.CustomApplication;
import com.calmenix.booster.callbacks.JunkScanListener;
import com.calmenix.booster.junk.JunkItem;
import com.calmenix.booster.model.JunkGroup;
import com.calmenix.booster.model.JunkInfo;
import com.calmenix.booster.utils.AppUtils;
import com.calmenix.booster.utils.JunkDataManager;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * OverallScanTask is for scanning junks on external file storage directory.
 */

public class OverallScanTask extends AsyncTask<Void, JunkInfo, Void> {

    private final int threadCount = 4;

    private Context context;
    private JunkScanListener listener;

    private JunkInfo apkJunk;
    private JunkInfo logJunk;
    private JunkInfo tempJunk;
    private JunkInfo bigFileJunk;

    private ArrayList<JunkInfo> results = new ArrayList<>();

    private PackageManager packageManager;

    public OverallScanTask(Context context, JunkScanListener listener) {
        this.context = context;
        this.listener = listener;
        // These aggregates collect children and total size during one scan; the type passed to
        // each is also the index of the JunkGroup it is copied into.
        apkJunk = new JunkInfo(1);
        logJunk = new JunkInfo(3);
        tempJunk = new JunkInfo(2);
        bigFileJunk = new JunkInfo(5);
        packageManager = CustomApplication.getInstance().getPackageManager();
    }

    /**
     * Clears the results and the aggregates, so totals from an earlier scan are not carried over.
     */
    private void resetJunk() {
        results.clear();
        apkJunk.size = 0;
        apkJunk.children.clear();
        bigFileJunk.size = 0;
        bigFileJunk.children.clear();
        logJunk.size = 0;
        logJunk.children.clear();
        tempJunk.size = 0;
        tempJunk.children.clear();
    }

    /**
     * Depth-first walk. The root is depth 0 and subdirectories are entered only while depth is
     * below 4, so files are read down to depth 4. For example, root/a/b/c/d/x.log is listed, but
     * nothing inside root/a/b/c/d/e is.
     */
    private void travelPath(File path, final int depth) {

        if (null == path || !path.exists()) {
            return;
        }

        if (depth > 4) {
            return;
        }
        Log.d("OverallScanTask", "travelPath: point1");


        // listFiles returns null when the path is not a directory or cannot be read, and that
        // branch is then skipped.
        File[] files = path.listFiles();
        if (null == files) {
            Log.d("OverallScanTask", "travelPath: point2:");
            return;
        }

        for (File file : files) {
            Log.d("OverallScanTask", "travelPath: point3");
            // Checked before each entry so that a cancel ends the walk quickly. scan still goes on
            // to copy whatever was collected into the groups.
            if (isCancelled()) {
                return;
            }
            Log.d("OverallScanTask", "travelPath: point4");

            if (file.isFile()) {
                String name = file.getName();
                long size = file.length();
                Log.d("OverallScanTask", "travelPath: fileName:" + name);
                JunkInfo junkInfo = null;

                // The suffix checks are case-sensitive, so a name ending in .APK does not match.
                if (name.endsWith(".apk")) {
                    junkInfo = new JunkInfo(1);
                    junkInfo.size = file.length();
                    junkInfo.name = name;
                    junkInfo.path = file.getAbsolutePath();
                    junkInfo.removable = false;
                    junkInfo.scanned = true;

                    // getPackageArchiveInfo returns null when the archive cannot be parsed;
                    // packageName then stays null and appears as null in the id.
                    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                    if(packageInfo != null) {
                        junkInfo.packageName = AppUtils.getAppLabel(packageInfo.applicationInfo.packageName);
                    }

                    // Runs after name and packageName are set, so both are part of the id.
                    junkInfo.buildId();
                    apkJunk.children.add(junkInfo);
                    apkJunk.size += junkInfo.size;
                } else if(name.endsWith(".log")) {
                    junkInfo = new JunkInfo(3);
                    junkInfo.size = file.length();
                    junkInfo.name = name;
                    junkInfo.path = file.getAbsolutePath();
                    junkInfo.removable = false;
                    junkInfo.scanned = true;
                    junkInfo.buildId();
                    logJunk.children.add(junkInfo);
                    logJunk.size += junkInfo.size;
                } else if (name.endsWith(".tmp") || name.endsWith(".temp")) {
                    junkInfo = new JunkInfo(2);
                    junkInfo.size = file.length();
                    junkInfo.name = name;
                    junkInfo.path = file.getAbsolutePath();
                    junkInfo.removable = false;
                    junkInfo.scanned = true;
                    junkInfo.buildId();
                    tempJunk.children.add(junkInfo);
                    tempJunk.size += junkInfo.size;
                }
                // Each match is reported twice: directly to the listener, and as an EventBus
                // JunkItem with type 1.
                if(junkInfo != null) {
                    listener.onJunkFound(junkInfo, 0);
                }

                if(junkInfo != null) {
                    EventBus.getDefault().post(new JunkItem(junkInfo, 1));
                }
            } else {
                // Subdirectories found at depth 4 are not entered.
                if (depth < 4) {
                    travelPath(file, depth + 1);
                }
            }
        }
    }


    protected Void scan(Void... voids) {
        resetJunk();

        File file = Environment.getExternalStorageDirectory();
        if (file != null) {
            travelPath(file, 0);
        }

        // Groups are looked up by list index, so the list must hold groups with non-null items at
        // indices 1, 2 and 3.
        ArrayList<JunkGroup> junkGroups = JunkDataManager.getInstance(context).getJunkGroups();
        // A category with a total size of 0, including one whose files are all empty, is skipped:
        // its group keeps its earlier items and size, and the category is not added to results.
        if (apkJunk.size > 0) {
            JunkGroup apkGroup = junkGroups.get(1);
            apkGroup.items.clear();
            apkGroup.items.addAll(apkJunk.children);
            apkGroup.size = apkJunk.size;

            results.add(apkJunk);
        }

        if (logJunk.size > 0) {
            JunkGroup logGroup = junkGroups.get(3);
            logGroup.items.clear();
            logGroup.items.addAll(logJunk.children);
            logGroup.size = logJunk.size;
            results.add(logJunk);
        }

        if (tempJunk.size > 0) {
            JunkGroup tmpGroup = junkGroups.get(2);
            tmpGroup.items.clear();
            tmpGroup.items.addAll(tempJunk.children);
            tmpGroup.size = tempJunk.size;

            results.add(tempJunk);
        }

        // mark the file based groups as finished loading
        for (JunkGroup junkGroup : junkGroups) {
            // Only types 1, 2, 3 and 5 are set to loaded, whether or not anything was found; the
            // other groups keep their state.
            switch (junkGroup.type) {
                case 1:
                case 2:
                case 3:
                case 5:
                    junkGroup.loadingState = 1;
                    break;
                default:
                    break;
            }
        }

        // A JunkItem with null info and type 2 marks the end of the scan on EventBus, and it is
        // posted before the direct callback.
        EventBus.getDefault().post(new JunkItem(null, 2));
        if (listener != null) {
            listener.onScanComplete(results);
        }

        return null;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return scan(voids);
    }

    @Override
    protected void onCancelled() {
        Log.d("OverallScanTask", "onCancelled: ");
        super.onCancelled();
    }
}
