/*
 * Scans running app processes on a background AsyncTask, reports them to a single ScanListener and
 * can later kill the scanned set. startScan, which onStartCommand also runs, starts a
 * MemoryScanTask unless one is running. The task streams counts and found apps from ProcessScanner
 * to the listener off the main thread and stores the result in scannedApps. Its onPostExecute then
 * hands the listener a copy and sets scanCompleted. The scanning flag and scanCompleted together
 * decide what killScannedApps, hasScanResults and isIdle see, and clients reach the instance
 * through LocalBinder.getService.
 */
package com.calmenix.booster.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.calmenix.booster.clean.KillProcessTask;
import com.calmenix.booster.utils.memory.AppProcessInfo;
import com.calmenix.booster.utils.memory.ProcessScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class BoostService extends Service {
    /**
     * Written under lock but read without it by isScanning.
     */
    private boolean scanning = false;
    /**
     * Set only by a finished scan's onPostExecute; cleared when a new scan starts and when the
     * scanned apps are killed.
     */
    private boolean scanCompleted = false;
    private ScanListener listener;
    private Object lock = new Object();
    /**
     * Replaced by ProcessScanner's returned list in doInBackground and stays null until the first
     * scan returns.
     */
    private List<AppProcessInfo> scannedApps;

    private LocalBinder binder = new LocalBinder();
    private MemoryScanTask scanTask;

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the listener only while it is still the given one, so a screen destroyed after the
     * main page resumed leaves the main page's listener in place.
     */
    public void removeListener(ScanListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void setScanning(boolean scanning) {
        synchronized (lock) {
            this.scanning = scanning;
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Returns a copy, so callers can keep the list while a later scan or kill clears the field;
     * before any scan the copy is empty rather than null.
     */
    public List<AppProcessInfo> getScannedApps() {
        List<AppProcessInfo> infos = new ArrayList<>();
        if (scannedApps != null) {
            infos.addAll(scannedApps);
        }
        Log.d("BoostService", "getScanningInfo: -------->" + infos.size());
        return infos;
    }

    /**
     * True only after onPostExecute of a scan that did not fail has run, and until the next scan or
     * kill resets it.
     */
    public boolean hasScanResults() {
        return scanCompleted && scannedApps != null;
    }

    public void startScan() {
        Log.d("BoostService", "startScan: " + isScanning());
        // A new task starts only when none exists or the last one has finished or been cancelled,
        // so a call during a scan does nothing.
        if (scanTask == null || (scanTask != null && !scanTask.running)) {
            // Both flags are set before the task runs, so isIdle is false and hasScanResults is
            // false from this call on.
            setScanning(true);
            scanCompleted = false;
            scanTask = new MemoryScanTask();
            // Runs on its own executor rather than AsyncTask's default serial one, so it is not
            // queued behind other AsyncTasks. The executor ends its thread once the task is done.
            ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(5);
            scanTask.executeOnExecutor(executor);
            executor.shutdown();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("BoostService", "onCreate: ------------>");
    }

    @Override
    public void onDestroy() {
        Log.d("BoostService", "onDestroy: ");
        super.onDestroy();
        // Nulling scanTask does not cancel a running scan; its callbacks then find a null listener
        // and report nothing.
        listener = null;
        scanTask = null;
        if (scannedApps != null) {
            scannedApps.clear();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("BoostService", "onStartCommand: -------->");
        startScan();
        return super.onStartCommand(intent, flags, startId);
    }

    public class LocalBinder extends Binder {
        public BoostService getService() {
            return BoostService.this;
        }
    }

    public void killScannedApps() {
        // Resetting scanCompleted first makes a second call before the next successful scan do
        // nothing.
        if (scanCompleted) {
            scanCompleted = false;
            new KillProcessTask(scannedApps, getApplicationContext()).execute();
            scannedApps.clear();
        }
    }

    public boolean isIdle() {
        // Idle means no scan is running and there is nothing to kill. A completed scan with 3 apps
        // is not idle; after killScannedApps resets scanCompleted, it is idle again.
        return (!hasScanResults() || scannedApps.size() == 0) && !isScanning();
    }

    /**
     * onProgress and onAppFound are called on the scan's background thread, and onScanComplete on
     * the main thread.
     */
    public interface ScanListener {
        void onProgress(int percent);

        void onScanComplete(List<AppProcessInfo> infos);

        void onAppFound(AppProcessInfo appProcessInfo);
    }

    class MemoryScanTask extends AsyncTask<Void, AppProcessInfo, Boolean> {
        private List<AppProcessInfo> foundApps = new ArrayList<>();
        /**
         * True from onPreExecute until onPostExecute or a cancellation callback, and read by
         * startScan to allow a new task.
         */
        private boolean running = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("BoostService", "onPreExecute: start scan");
            if (foundApps != null) {
                foundApps.clear();
            }
            running = true;
            if (scannedApps != null) {
                Log.d("BoostService", "onPreExecute: clean runningApps");
                // Empties the previous scan's list before doInBackground replaces it.
                scannedApps.clear();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Log.d("BoostService", "doInBackground: scanning ");
            try {
                if (!isCancelled()) {
                    // Runs on the executor thread, so the ProcessListener callbacks below reach
                    // the ScanListener off the main thread.
                    scannedApps = ProcessScanner.getRunningProcesses(getApplicationContext(), new ProcessScanner.ProcessListener() {
                        @Override
                        public void onProcessCount(int count) {
                            if (listener != null) {
                                // The count from ProcessScanner is passed on unchanged as the
                                // progress value.
                                listener.onProgress(count);
                            }
                        }

                        @Override
                        public void onProcessFound(AppProcessInfo info) {
                            foundApps.add(info);
                            if (listener != null) {
                                listener.onAppFound(info);
                            }
                        }
                    });
                    // Falls back to the apps reported one by one when the returned list is empty
                    // but the callbacks found some.
                    if (scannedApps.size() == 0 && foundApps.size() != 0) {
                        scannedApps.addAll(foundApps);
                    }
                    Log.d("BoostService", "doInBackground: " + scannedApps.size() + foundApps.size());
                } else return false;
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            Log.d("BoostService", "onPostExecute: scan memory");
            if (listener != null) {
                // The listener gets a copy, so later clears of scannedApps do not change the list
                // it holds.
                List<AppProcessInfo> apps = new ArrayList<>();
                if (scannedApps != null) {
                    apps.addAll(scannedApps);
                }
                listener.onScanComplete(apps);
            }
            setScanning(false);
            running = false;
            // This is set after the listener is called, so hasScanResults() is still false inside
            // onScanComplete. A failed scan leaves it false.
            scanCompleted = aBoolean;
            super.onPostExecute(aBoolean);
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            // AsyncTask's onCancelled(Boolean) calls the no-argument onCancelled, so both
            // overrides run when the task is cancelled.
            super.onCancelled(aBoolean);
            setScanning(false);
            running = false;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            running = false;
        }
    }
}
