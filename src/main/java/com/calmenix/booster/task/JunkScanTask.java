/*
 * Asks the package manager for the size statistics of every installed app at once and keeps the
 * apps whose cache is not empty. The answers arrive off the task thread. Each one updates the
 * shared list, total and counter under the task's monitor and counts down a latch sized to the
 * number of apps. The background thread waits on that latch for at most 30 seconds. Then, under
 * the same monitor, it replaces the items and size of the first JunkDataManager group with what
 * was collected.
 */
package com.calmenix.booster.task;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.util.Log;

import com.calmenix.booster.callbacks.JunkScanListener;
import com.calmenix.booster.junk.JunkEntry;
import com.calmenix.booster.model.JunkGroup;
import com.calmenix.booster.model.JunkInfo;
import com.calmenix.booster.utils.JunkDataManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * JunkScanTask is for scanning the cache of every installed app. Each app with cache becomes one
 * entry of cache group 0, reported through the listener and as JunkEntry type 1; JunkEntry type 2
 * follows once all sizes are in.
 */
public class JunkScanTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private JunkScanListener listener;
    private ArrayList<JunkInfo> results = new ArrayList<>();
    private long totalSize;
    /**
     * Counts every answer received, successful or not; it is the basis of the progress percentage.
     */
    private int doneCount;

    public JunkScanTask(Context context, JunkScanListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        final int total = packages.size();
        // Holds one count per app, and each callback counts down once whether or not its app had
        // cache.
        final CountDownLatch latch = new CountDownLatch(total);
        for (final PackageInfo packageInfo : packages) {
            // The sizes arrive on another thread, one call per app.
            packageManager.getPackageSizeInfo(packageInfo.packageName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                    synchronized (JunkScanTask.this) {
                        doneCount++;
                        if (succeeded && stats != null && stats.cacheSize > 0) {
                            JunkInfo info = new JunkInfo(0, packageInfo.packageName);
                            info.name = String.valueOf(packageInfo.applicationInfo.loadLabel(packageManager));
                            info.size = stats.cacheSize;
                            results.add(info);
                            totalSize += info.size;
                            // Progress counts all answered apps, not only those with cache; for
                            // example, the 30th answer out of 120 apps gives 30 * 100 / 120 = 25.
                            int progress = doneCount * 100 / total;
                            if (listener != null) {
                                listener.onJunkFound(info, progress);
                            }
                            EventBus.getDefault().post(new JunkEntry(info, progress, 1));
                        }
                    }
                    latch.countDown();
                }
            });
        }
        try {
            // The return value is ignored, so after 30 seconds the scan goes on with whatever
            // answers have arrived.
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.d("JunkScanTask", "interrupted");
        }
        // Locks the task like the callbacks do, so a late answer cannot change the list while it
        // is copied into the group.
        synchronized (this) {
            JunkGroup cacheGroup = JunkDataManager.getInstance(context).getJunkGroups().get(0);
            cacheGroup.items.clear();
            cacheGroup.items.addAll(results);
            cacheGroup.size = totalSize;
            EventBus.getDefault().post(new JunkEntry(null, 100, 2));
            if (listener != null) {
                listener.onScanComplete(results);
            }
        }
        return null;
    }
}
