/*
 * Runs junk scans and cleanups and reports them to one CleanListener. scanAllJunk starts the
 * system cache scan (JunkScanTask) and the overall scan (OverallScanTask), each on its own cached
 * thread pool. The cache scan's callbacks become scan progress and scan finished, and the overall
 * scan's become clean progress and clean finished. cleanSelected and cleanAllJunk start a
 * JunkCleanThread that gathers checked items from JunkDataManager's groups, resets the groups and
 * hands the items to MemorySizeFormatter. onStartCommand only starts the cache scan, and clients
 * reach the instance through LocalBinder.
 */
package com.calmenix.booster.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.calmenix.booster.callbacks.JunkScanListener;
import com.calmenix.booster.junk.JunkEntry;
import com.calmenix.booster.task.JunkScanTask;
import com.calmenix.booster.task.OverallScanTask;
import com.calmenix.booster.model.JunkGroup;
import com.calmenix.booster.model.JunkInfo;
import com.calmenix.booster.utils.JunkDataManager;
import com.calmenix.booster.utils.MemorySizeFormatter;
import com.calmenix.booster.utils.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;

public class CleanerService extends Service {
	private CleanListener listener;
	private boolean scanBusy = false;
	/**
	 * Set to true by cleanAllJunk and back to false at the end of a JunkCleanThread's run.
	 */
	private boolean cleaning = false;
	private long lastScanTime = 0;
	/**
	 * True from the start of a JunkScanTask until that task reports completion.
	 */
	private boolean cacheScanInProgress = false;
	private Method getPackageSizeInfoMethod;
	private Method freeStorageMethod;
	private boolean cleanPending = false;

	private LocalBinder binder = new LocalBinder();

	public void scanAllJunk() {
		startCacheJunkScan();
		scanJunk(null);
	}

	/**
	 * Results go to the service's CleanListener as clean progress and clean finished; the
	 * JunkScanListener argument is never called.
	 */
	public void scanJunk(JunkScanListener listener) {
		new OverallScanTask(getApplicationContext(), new JunkScanListener() {
			@Override
			public void onJunkFound(JunkInfo junkInfo, int progress) {
				if (CleanerService.this.listener != null) {
					CleanerService.this.listener.onCleanProgress(junkInfo, progress);
				}
			}

			@Override
			public void onScanComplete(ArrayList<JunkInfo> junkInfos) {
				if (CleanerService.this.listener != null) {
					CleanerService.this.listener.onCleanFinished();
				}
			}
		}).executeOnExecutor(Executors.newCachedThreadPool());
	}

	public void setListener(CleanListener listener) {
		this.listener = listener;
	}

	/**
	 * A null or empty selection makes JunkCleanThread clean types 0, 1, 2 and 3.
	 */
	public void cleanSelected(ArrayList<Integer> selected) {
		new JunkCleanThread(JunkDataManager.getInstance(CleanerService.this), selected).start();
	}

	public void cleanAllJunk() {
		cleaning = true;
		cleanSelected(null);
	}

	public void startCacheJunkScan() {
		Log.d("CleanerService", "startCacheJunkScan: " + cacheScanInProgress);
		// A scan already in progress whose recorded time is not stale is not repeated: a JunkEntry
		// is posted on EventBus instead. A stale scan that is still in progress, or any call while
		// no scan runs, starts a new scan.
		if (cacheScanInProgress && !PreferenceHelper.isSystemCacheScanStale(this)) {
			EventBus.getDefault().post(new JunkEntry(null, 100, 2));
			return;
		}
		// The time is stored before the task runs, so it marks when the scan started, not when it
		// ended.
		PreferenceHelper.setLastSystemCacheScanTime(this, System.currentTimeMillis());
		cacheScanInProgress = true;
		new JunkScanTask(getApplicationContext(), new JunkScanListener() {
			@Override
			public void onJunkFound(JunkInfo junkInfo, int progress) {
				Log.d("CleanerService", "onProgress: ");
				if (listener != null) {
					listener.onScanProgress(junkInfo, progress);
				}
			}

			@Override
			public void onScanComplete(ArrayList<JunkInfo> junkInfos) {
				Log.d("CleanerService", "onFinish: ");
				// Cleared before the listener is told, so a scan started from onScanFinished is
				// not skipped by the in-progress check.
				cacheScanInProgress = false;
				if (listener != null) {
					listener.onScanFinished();
				}
			}
		}).executeOnExecutor(Executors.newCachedThreadPool());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class LocalBinder extends Binder {
		public CleanerService getService() {
			return CleanerService.this;
		}
	}

	@Override
	public void onCreate() {
		try {
			Log.d("CleanerService", "onCreate: ");
			// Looks up PackageManager methods by reflection; when a lookup fails, its field stays
			// null and only a stack trace is printed.
			getPackageSizeInfoMethod = getPackageManager().getClass().getMethod(
					"getPackageSizeInfo", String.class, IPackageStatsObserver.class);
			freeStorageMethod = getPackageManager().getClass().getMethod(
					"freeStorageAndNotify", long.class, IPackageDataObserver.class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("CleanerService", "onDestroy: ");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("CleanerService", "onStartCommand: CleanerService");
		startCacheJunkScan();
		// With START_NOT_STICKY, the system does not recreate the service after killing it unless
		// start requests are still pending.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Collects checked junk items and deletes or clears them on its own thread, away from the
	 * caller's thread.
	 */
	class JunkCleanThread extends Thread {
		private JunkDataManager junkGroupProvider;
		private Set<Integer> selectedTypes = new HashSet<>();

		public JunkCleanThread(JunkDataManager junkGroupProvider, ArrayList<Integer> options) {
			this.junkGroupProvider = junkGroupProvider;
			// Without options, types 0, 1, 2 and 3 are selected; type 5 is cleaned only when it is
			// passed in explicitly.
			if (options == null || options.size() <= 0) {
				selectedTypes.add(0);
				selectedTypes.add(1);
				selectedTypes.add(3);
				selectedTypes.add(2);
			} else {
				selectedTypes.addAll(options);
			}
		}

		@Override
		public void run() {
			if (junkGroupProvider != null) {
				ArrayList<JunkGroup> junkGroupList = junkGroupProvider.getJunkGroups();
				ArrayList<JunkInfo> files = new ArrayList<>();
				ArrayList<JunkInfo> caches = new ArrayList<>();
				ArrayList<JunkInfo> advertisements = new ArrayList<>();
				if (junkGroupList != null && junkGroupList.size() > 0) {
					for (JunkGroup group : junkGroupList) {
						// Types 0, 1, 2, 3 and 5 take only checked items. Other types are ignored.
						if (selectedTypes.contains(group.type)) {
							switch (group.type) {
								case 0:
									if (group.items != null && group.items.size() > 0) {
										for (JunkInfo info : group.items) {
											if (info.checked) {
												caches.add(info);
											}
										}
									}
									break;
								case 1:
								case 2:
								case 3:
								case 5:
									if (group.items != null && group.items.size() > 0) {
										for (JunkInfo info : group.items) {
											if (info.checked) {
												files.add(info);
											}
										}
									}
									break;
							}
						}
					}
					// The groups are reset after the checked items are copied into the local lists
					// and before any deletion starts.
					junkGroupProvider.resetJunkGroups();
					// Files are deleted before caches are cleared, each only when at least one
					// item was collected.
					if (files.size() > 0) {
						deleteJunkFiles(files);
					}
					if (caches.size() > 0) {
						clearCacheJunk(caches);
					}
				}
				// Cleared even when no groups were found, but not when junkGroupProvider is null.
				cleaning = false;
			}
		}

		private void clearCacheJunk(ArrayList<JunkInfo> junkInfos) {
			// The collected list is not passed on: clearCache receives null.
			MemorySizeFormatter.clearCache(null);
		}

		private void deleteJunkFiles(ArrayList<JunkInfo> junkInfos) {
			MemorySizeFormatter.deleteJunk(junkInfos,null);
		}

	}

	/**
	 * Scan callbacks come from JunkScanTask and clean callbacks from OverallScanTask in scanJunk.
	 */
	public interface CleanListener {
		void onScanProgress(JunkInfo junkInfo, int progress);

		void onCleanProgress(JunkInfo junkInfo, int progress);

		void onScanFinished();

		void onCleanFinished();
	}

}
