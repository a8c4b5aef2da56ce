/*
 * Gathers device memory figures and builds the list of running apps that a boost may kill.
 * getRunningProcesses picks a source by API level: ActivityManager below API 21, otherwise the
 * AndroidProcesses library, falling back to one run of top parsed by parseTopOutput and filtered
 * in getTopProcesses. Each kept process becomes an AppProcessInfo that is reported through
 * ProcessListener and added to the result. In the first two paths entries merge by package and are
 * sorted largest first. Total memory comes from /proc/meminfo and free memory from
 * ActivityManager, and getMemoryPercent prefers a stored percent right after a boost.
 */
package com.calmenix.booster.utils.memory;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.models.Stat;
import com.calmenix.booster.utils.PreferenceHelper;
import com.calmenix.booster.whitelist.WhitelistManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProcessScanner {

    /**
     * Works in whole MB: with 4096 MB total and 512 MB cleaned, 512/4096 is 12.5%, truncated to
     * 12, so a current 70 becomes 58. The result can go below zero when the cleaned share exceeds
     * the current percent.
     */
    public static int percentLeft(long cleanSize, int mCurrentPercent) {
        int totalM = (int) (getTotalMemory() / 1024 / 1024);
        int cleanMb = (int) (cleanSize / 1024 / 1024);
        int percentCleanMem = (int) (((float) cleanMb / totalM) * 100);
        return mCurrentPercent - percentCleanMem;
    }

    /**
     * Parses only the first line of /proc/meminfo, the MemTotal row, whose second
     * whitespace-separated field is in kB, and scales it to bytes. Any failure leaves the total at
     * 0, so callers get 0 bytes.
     */
    public static long getTotalMemory() {
        long totalMemory = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String line = br.readLine();
            String[] partsLine = line.split("\\s+");
            totalMemory = Integer.valueOf(partsLine[1]);
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalMemory * 1024;
    }
    
    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem; // UnitBytes
    }

    /**
     * Treats the process name as a package name. It returns null for a null name or when the
     * lookup throws, for example for a process name with a ":suffix" that is not itself a package.
     */
    public static ApplicationInfo findApplicationInfo(String processName, PackageManager pm) {
        if (processName == null) {
            return null;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(processName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            return null;
        }
       return packageInfo.applicationInfo;
    }

    /**
     * In the API 21 and higher path and in the older path, onProcessCount comes before the
     * onProcessFound calls; in the top fallback each onProcessFound comes first and onProcessCount
     * arrives last with the final list size.
     */
    public interface ProcessListener {
        void onProcessCount(int count);
        void onProcessFound(AppProcessInfo processInfo);
    }

    /**
     * Uses the top columns by position: 0 pid, 2 CPU with a percent sign, 3 priority, 4 nice
     * value, 6 memory with a unit suffix, 8 user, 9 process name. Only rows whose name resolves to
     * an installed, non-system package become entries.
     */
    public static List<AppProcessInfo> getTopProcesses (Context context, ProcessListener listener) {
        PackageManager pm = context.getPackageManager();
        List<AppProcessInfo> list = new ArrayList<>();
        Log.d("MemoryMonitor", "doInBackground: ");
        List<String[]> topInfos = parseTopOutput(runTopCommand());
        int size = topInfos.size();
        for (int i=0; i < size; i++) {
            String[] s = topInfos.get(i);
            if (s[0] == null) {
                continue;
            }
            // skip processes of system users
            if (s[8].equals("root") || s[8].equals("radio") || s[8].equals("system") || s[8].equals("shell")) {
                continue;
            }
            ApplicationInfo applicationInfo = null;
            try {
                // The process name in column 9 is looked up directly as a package name.
                applicationInfo = pm.getApplicationInfo(s[9], 0);
                if (applicationInfo == null) {
                    continue;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // add the cpu usage to a matching entry already in the list
                for (int j=0; j < list.size(); j++) {
                    // Matches on either the same user or the same process name and stops at the
                    // first match. A reading of "0%" still adds 2 to that entry.
                    if (list.get(j).userName.equals(s[8]) || list.get(j).processName.equals(s[9])) {
                        String cpu = s[2].replace("%", "");
                        if (cpu.equals("0")) {
                            list.get(j).cpuUsage += 2;
                            Log.d("MemoryMonitor", "doInBackground: list.get(j      ).cpu" + list.get(j).cpuUsage);
                        } else {
                            list.get(j).cpuUsage += Integer.valueOf(s[2].replace("%", ""));
                            Log.d("MemoryMonitor", "doInBackground: list.get(j).cpu" + list.get(j).cpuUsage);

                        }

                        Log.d("MemoryMonitor", "doInBackground: list.get(j).cpu" + list.get(j).cpuUsage + "name" + list.get(j).appName);
                        break;
                    }
                }
                // Names unknown to PackageManager never become entries of their own.
                continue;
            }
            Log.d("MemoryMonitor", "getRunningProcessInfo: " + applicationInfo.packageName);
            // Drops this app itself, a fixed package prefix, anything under "com.android." and any
            // app flagged as system.
            if(applicationInfo.processName.contains("com.abclauncher.") || applicationInfo.processName.equals(context.getPackageName()) ||
                    applicationInfo.processName.contains("com.android.") || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                continue;
            }

            AppProcessInfo item = new AppProcessInfo();
            item.processName = s[9];
            item.pid = Integer.parseInt(s[0]);
            // Only NameNotFoundException is caught in this loop, so a non-numeric CPU column makes
            // Integer.valueOf throw out of the whole method.
            item.cpuUsage = Integer.valueOf(s[2].replace("%", ""));
            item.priority = s[3];
            item.niceValue = s[4];
            long stringSize = 0;
            // Converts the memory column by suffix: "45M" gives 45 × 1000 × 1024 = 46,080,000
            // bytes, "K" multiplies by 1000, and a value with none of M, K or G stays 0.
            if (s[6].indexOf("M") != -1) {
                stringSize = Long.parseLong(s[6].replace("M", "")) * 1000 * 1024;
            } else if (s[6].indexOf("K") != -1){
                stringSize = Long.parseLong(s[6].replace("K", "")) * 1000;
            } else if (s[6].indexOf("G") != -1){
                stringSize = Long.parseLong(s[6].replace("G", "")) * 1000 * 1024 * 1024;
            }
            item.memorySize = stringSize;
            item.userName = s[8];
            item.appName = applicationInfo.loadLabel(pm).toString();
            item.packageName = applicationInfo.packageName;
            // The listener hears about every candidate, including duplicates that the check below
            // keeps out of the list.
            if (listener != null) {
                listener.onProcessFound(item);
            }
            boolean skip = false;
            // Keeps the first row for each package; an entry with a null package is never added.
            for (AppProcessInfo info : list) {
                if (item.packageName == null || item.packageName.equals(info.packageName)) {
                    skip = true;
                    break;
                }
            }
            if (!skip) {
                list.add(item);
            }
        }
        if (listener != null) {
            listener.onProcessCount(list.size());
        }
        return list;
    }

    /**
     * Splits on runs of newlines. Rows count only after the first line containing "PID", must have
     * exactly 10 space-separated fields, and must not name a binary under /system/bin/. An empty
     * input yields an empty list.
     */
    public static List<String[]> parseTopOutput(String out) {
        List<String[]> items = new ArrayList<>();
        String[] lines = out.split("[\n]+");
        boolean isContentLine = false;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.indexOf("PID") == -1) {
                // lines before the header are skipped
                if (isContentLine == true) {
                    String[] values = line.trim().split("[ ]+");
                    if (values.length == 10 && !values[9].startsWith("/system/bin/")) {
                        items.add(values);
                    }
                }
            } else {
                isContentLine = true;
            }
        }
        return items;
    }

    /**
     * Null or empty names are ignored; the ActivityManager comes from the application context.
     */
    public static void killProcess(String packageName, Context context) {
         if (packageName != null && !packageName.isEmpty()) {
             ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
             am.killBackgroundProcesses(packageName);
         }
    }

    /**
     * Runs top for a single iteration and returns its whole output. Each line gets " \n" appended,
     * and the trailing space is later removed by trim. Any failure returns the empty string, which
     * parses to no rows.
     */
    public static String runTopCommand() {
        String outData = "";
        try {
            Process process = Runtime.getRuntime().exec("/system/bin/top" + " -n 1");
            BufferedReader inStreamReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 8192);
            StringBuilder result = new StringBuilder();
            for(String inline = null; (inline = inStreamReader.readLine()) != null;){
                result.append(inline + " \n");
            }
            inStreamReader.close();
            process.destroy();
            Log.d("MemoryMonitor", "runCommandTopN1: " + result.toString());
            return result.toString();
        } catch (Exception e) {
            Log.d("MemoryMonitor", "runCommandTopN1: ");
            return outData;
        }
    }

    /**
     * Derives used bytes from the percent: 50% of 4,294,967,296 bytes is 2,147,483,648, which
     * formats as "2.00GB / 4.00GB".
     */
    public static String getMemoryUsageText(Context context) {
        long total = getTotalMemory();
        long used = getMemoryPercent(context) * total / 100;
        return MemoryFormatter.formatSize(used) + " / " + MemoryFormatter.formatSize(total);
    }

    /**
     * Converts to the application context first. Launcher packages are added to the whitelist so
     * the home screen is never listed. The result starts as a MergingProcessList, so processes of
     * one package add up in a single entry.
     */
    public static List<AppProcessInfo> getRunningProcesses(Context context, ProcessListener listener) {
        context = context.getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<AppProcessInfo> result = new MergingProcessList();
        List<String> whitelist = WhitelistManager.getInstance(context).getWhitelist();
        List<String> hostLauncherPkgs = getHomeLauncherPackages(context);
        if (hostLauncherPkgs != null && hostLauncherPkgs.size() != 0) {
            whitelist.addAll(hostLauncherPkgs);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> processes =
                    activityManager.getRunningAppProcesses();
            if (listener != null) {
                listener.onProcessCount(processes.size());
            }

            for (ActivityManager.RunningAppProcessInfo process : processes) {
                try {
                    // Whitelisted names, "system" and anything containing "com.android." are
                    // skipped before any package lookup.
                    if (!whitelist.contains(process.processName)
                            && !process.processName.equals("system")
                            && !process.processName.contains("com.android.")) {
                        ApplicationInfo applicationInfo = findApplicationInfo(process.processName, packageManager);
                        if (applicationInfo != null && !context.getPackageName().equals(applicationInfo.packageName)) {
                            String appName = String.valueOf(applicationInfo.loadLabel(packageManager));
                            // getTotalPrivateDirty reports kB, so multiplying by 1024 stores
                            // bytes, matching the units of the memory helpers above.
                            long memorySize = activityManager.getProcessMemoryInfo(new int[]{process.pid})[0].getTotalPrivateDirty() * 1024;
                            AppProcessInfo info = new AppProcessInfo();
                            info.appName = appName;
                            info.memorySize = memorySize;
                            info.packageName = process.processName;
                            info.systemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
                            if (listener != null) {
                                listener.onProcessFound(info);
                            }
                            // hasBootPermission is set only when the package holds
                            // RECEIVE_BOOT_COMPLETED; otherwise it stays false.
                            if (context.getPackageManager().checkPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED, process.processName) == PackageManager.PERMISSION_GRANTED) {
                                info.hasBootPermission = true;
                            }
                            // add merges into an existing entry with the same package, summing
                            // memory.
                            result.add(info);
                        }
                    }
                } catch (Exception e) {
                }
            }
            // Sorts by descending memory through AppProcessInfo.compareTo.
            Collections.sort(result);
        } else {
            long scanStart = System.currentTimeMillis();
            // The library lists app processes on newer systems; an empty result switches to the
            // top fallback below.
            List<AndroidAppProcess> list = com.jaredrummler.android.processes.AndroidProcesses.getRunningAppProcesses();
            if (list.size() != 0) {
                Log.d("MemoryMonitor", "getRunningProcessList: " + Build.VERSION.SDK_INT + ": " + list.size());
                if (listener != null) {
                    listener.onProcessCount(list.size());
                }
                long parseStart = System.currentTimeMillis();

                for (AndroidAppProcess androidAppProcess : list) {
                    try {
                        // Cutting at ":" maps "com.example:remote" to "com.example", so secondary
                        // processes merge with the main one.
                        String[] nameParts = androidAppProcess.name.split(":");
                        String packageName = nameParts[0];
                        Stat stat = androidAppProcess.stat();
                        String state = String.valueOf(stat.state());
                        int pid = stat.getPid();
                        // Rows whose state is "R" are skipped too, as are whitelisted and
                        // framework names.
                        if (!(whitelist.contains(packageName) || packageName.equals("system") || packageName.equals(context.getPackageName()) || packageName.equals("com.android.phone") || packageName.equals("com.android.systemui") || packageName.contains("com.android.") || state.equals("R") || packageName.equals("com.android.launcher3"))) {
                            // getPackageInfo throws for an unknown package, and the catch below
                            // then skips that process.
                            PackageInfo packageInfo = androidAppProcess.getPackageInfo(context, 0);
                            String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                            long memorySize = activityManager.getProcessMemoryInfo(new int[]{pid})[0].getTotalPrivateDirty() * 1024;
                            AppProcessInfo info = new AppProcessInfo();
                            info.appName = appName;
                            info.memorySize = memorySize;
                            Log.d("MemoryMonitor", "getRunningProcessList: " + packageInfo.applicationInfo + ", flag" + (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM));
                            info.systemApp = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
                            info.packageName = packageName;
                            if (listener != null) {
                                listener.onProcessFound(info);
                            }
                            if (context.getPackageManager().checkPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED, packageName) == PackageManager.PERMISSION_GRANTED) {
                                info.hasBootPermission = true;
                            }
                            result.add(info);
                        }
                    } catch (Exception e) {
                        // A process that is gone or whose package is unknown is skipped, as below API 21.
                    }
                }
                // Both timings are whole seconds from integer division, so short runs log 0.
                Log.d("MemoryMonitor", "BoostService getRunningProcessList: scanTime: " + ((parseStart - scanStart) / 1000));
                Log.d("MemoryMonitor", "BoostService getRunningProcessList: parseTime: " + ((System.currentTimeMillis() - parseStart) / 1000));
                Collections.sort(result);
            } else {
                // The fallback returns a plain list already deduplicated by package but left in
                // top's row order, not sorted by memory.
                result = getTopProcesses(context, listener);
            }
        }
        return result;
    }

    /**
     * Right after a boost the stored cleaned percent is returned as is. Otherwise, with 1536 MB
     * available of 4096 MB, (2560/4096) × 100 = 62.5, truncated to 62.
     */
    public static int getMemoryPercent(Context context) {
        int percent;
        if (PreferenceHelper.isBoostRecent(context)) {
            percent = PreferenceHelper.getCleanedMemoryPercent(context);
        } else {
            int freenMemory = (int) (getAvailMemory(context) / 1024 / 1024);
            int totalMemory = (int) (getTotalMemory() / 1024 / 1024);
            Log.d("MemoryMonitor", "getCurrentMemoryPercent: avail: " + freenMemory + ", totalMemory: " + totalMemory);
            percent = (int) (((float)(totalMemory - freenMemory) / totalMemory) * 100);
        }
        return percent;
    }

    /**
     * Returns the package of every activity that answers the HOME intent. Any failure returns the
     * list gathered so far, so the caller never gets null.
     */
    private static List<String> getHomeLauncherPackages(Context context) {
        List<String> homePackages = new ArrayList<String>();
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo ri : resolveInfos) {
                homePackages.add(ri.activityInfo.packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
        }
        return homePackages;
    }
}
