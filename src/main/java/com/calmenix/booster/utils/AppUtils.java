/*
 * Static helpers over PackageManager for app icons, labels, version names, launcher apps and the
 * system settings detail screen. getLauncherApps and getLauncherAppMap both query activities
 * answering MAIN with the LAUNCHER category. The list version drops whitelisted packages and this
 * app, then sorts protectedPackages entries first, in listed order, and the rest by label. The map
 * version keeps every launcher package, keyed by package name. Icon and label lookups use the
 * application singleton, so they take no Context.
 */
package com.calmenix.booster.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;

import com.calmenix.booster.CustomApplication;
import com.calmenix.booster.R;
import com.calmenix.booster.whitelist.WhitelistManager;
import com.calmenix.booster.model.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @Description App工具，涵盖获取App名称、版本、图标以及Launcher App列表等方法
 */
public class AppUtils {

    /**
     * Packages that getLauncherApps sorts ahead of all others; a lower index gives an earlier
     * place.
     */
    private static List<String> protectedPackages = new ArrayList<>();

    static {
        protectedPackages.add("com.facebook.katana");
        protectedPackages.add("com.tencent.mobileqq");
        protectedPackages.add("com.tencent.mm");
    }

    /**
     * 获取APP Icon
     */
    public static Drawable getAppIcon(String packageName) {
        Drawable drawable;
        PackageManager pm = CustomApplication.getInstance().getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            drawable = pm.getApplicationIcon(applicationInfo);
        } catch (PackageManager.NameNotFoundException ex) {
            // An uninstalled package gets the bundled default icon instead of an exception.
            drawable = CustomApplication.getInstance().getResources().getDrawable(R.drawable.ic_default_app);
        }
        return drawable;
    }

    public static String getVersionName(Context context, String packageName) {
        // Returned when the lookup throws for any reason, including an uninstalled package.
        String versionName = "1.0";
        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            // Ignore
        }
        return versionName;
    }

    /**
     * 获取Launcher APP列表
     */
    public static List<AppInfo> getLauncherApps(Context context) {
        final List<AppInfo> apps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);

        // 获取白名单列表
        List<String> whitelist = WhitelistManager.getInstance(context).getWhitelist();
        // Copied into a set so each resolved activity costs one hash lookup.
        Set<String> whitelistSet = new HashSet<>(whitelist);

        // One entry per launcher activity, so a package with two launcher activities is listed
        // twice.
        for (ResolveInfo resolveInfo : resolveInfos) {
            AppInfo app = new AppInfo();
            app.appName = resolveInfo.activityInfo.loadLabel(context
                    .getPackageManager()).toString();
            app.packageName = resolveInfo.activityInfo.packageName;

            // Excluded packages are skipped before their icon is loaded.
            if (whitelistSet.contains(app.packageName) || app.packageName.equals(context.getPackageName())) {
                continue;
            }
            app.icon = resolveInfo.activityInfo.loadIcon(context.getPackageManager());
            apps.add(app);
        }

        Collections.sort(apps, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                AppInfo app1 = (AppInfo) o1;
                AppInfo app2 = (AppInfo) o2;
                return compareApps(app1, app2);
            }

            // Equal indexes of -1 compare by label, and equal non-negative indexes mean the same
            // package. Otherwise app1 goes after app2 when only app2 is protected or when app2 has
            // the smaller index. E.g. app1 unprotected and app2 at index 0 gives 1, while app1 at
            // 0 and app2 at 2 gives -1.
            private int compareApps(AppInfo app1, AppInfo app2) {
                int priority1 = protectedPackages.indexOf(app1.packageName);
                int priority2 = protectedPackages.indexOf(app2.packageName);
                if (priority1 == priority2) {
                    if (priority1 == -1) {
                        // String.compareTo works on character values, so upper-case labels sort
                        // before all lower-case ones.
                        return app1.appName.compareTo(app2.appName);
                    } else {
                        return 0;
                    }
                } else if (priority2 != -1
                        && (priority1 == -1 || priority1 >= priority2)) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });

        return apps;
    }

    /**
     * 获取APP名称
     */
    public static String getAppLabel(String pkg) {
        String label = null;
        PackageManager pm = CustomApplication.getInstance().getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(pkg, PackageManager.GET_GIDS);
            label = String.valueOf(applicationInfo.loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Null when the package is not installed.
        return label;
    }

    public static HashMap<String, AppInfo> getLauncherAppMap(Context context) {
        HashMap<String, AppInfo> resultMap = new HashMap<>();

        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);

        for (ResolveInfo resolveInfo : resolveInfos) {
            AppInfo app = new AppInfo();
            app.appName = resolveInfo.activityInfo.loadLabel(
                    context.getPackageManager()).toString();
            app.packageName = resolveInfo.activityInfo.packageName;
            app.icon = resolveInfo.activityInfo.loadIcon(
                    context.getPackageManager());

            // A later launcher activity of the same package replaces the earlier entry; no
            // whitelist filtering happens here.
            resultMap.put(app.packageName, app);
        }
        return resultMap;
    }


    /**
     * 获取系统设置中应用详情页的Component，查询不到时返回null
     */
    public static ComponentName getAppSettingsComponent(Context context) {
        String packName = "com.android.settings";
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Targets the details screen of the settings package itself, started as a new task, out of
        // recents and without animation.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", packName, null);
        intent.setData(uri);
        // MATCH_SYSTEM_ONLY limits matches to system apps, and only the first match is used.
        List<ResolveInfo> homes = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_SYSTEM_ONLY);
        if (homes == null || homes.size() == 0) {
            return null;
        }
        if (homes.get(0).activityInfo == null || homes.get(0).activityInfo.name == null)
            return null;

        return new ComponentName(packName, homes.get(0).activityInfo.name);
    }

}
