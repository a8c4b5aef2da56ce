/*
 * Finds the on-screen nodes of a settings screen's force-stop button and of its confirmation
 * dialog's OK button, so the accessibility service can click them. Each lookup tries this app's
 * own string arrays first (findNodesByArray, which remembers the last text that matched). Next it
 * tries labels resolved by resource name from another package (getPackageString). Last, only on
 * API 18 to 22, it tries a fixed view id. isAccessibilityEnabled separately reports whether this
 * app's service is listed as enabled in secure settings.
 */
package com.calmenix.booster.accessibility;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import com.calmenix.booster.R;

import java.util.List;

public class AccessibilityUtils {
    private final static String TAG = "AccessibilityUtils";

    public AccessibilityUtils() {
    }

    /**
     * Text that last matched on screen, one slot for R.array.force_stop and one for every other
     * array. It is static, so all callers share it and it lasts for the life of the process.
     */
    private static String cachedForceStopText = null;
    private static String cachedDialogOkText = null;

    /**
     * Returns the first non-empty match in this order: the app's force_stop array, then each name
     * in strings resolved in packageName's resources. It may return null or an empty list when
     * nothing matches.
     */
    public static List<AccessibilityNodeInfo> findForceStopNodes(Context context, AccessibilityNodeInfo root, String[] strings, String packageName) {
        List<AccessibilityNodeInfo> list = findNodesByArray(context, root, R.array.force_stop);
        // findNodesByArray returns either null or a non-empty list, so this test covers both of
        // its outcomes.
        if (list == null||list.size()==0) {
            for (int i = 0; i < strings.length; i++) {
                String str = getPackageString(context, strings[i], packageName);
                Log.d("AccessibilityUtils", "getForceStopNode: str=" + str);
                if (str != null) {
                    list = root.findAccessibilityNodeInfosByText(str);
                    Log.d("AccessibilityUtils", "getForceStopNode: getNodeInfo size" + list.size());
                    if (list != null && list.size() > 0) {
                        Log.d("AccessibilityUtils", "getForceStopNode getNodeInfo: " + list.get(0).getText());
                        return list;
                    }
                }
            }
            // list stays null only when no name in strings resolved to a label, because each
            // resolved label replaces list with a search result, which may be empty. For example,
            // if "force_stop" is not found in the package, list is still null and the view-id
            // search runs on API 21.
            if (list == null) {
                // findAccessibilityNodeInfosByViewId exists from API 18 (JELLY_BEAN_MR2), and this
                // fallback is limited to versions below 23 (M).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    list = root.findAccessibilityNodeInfosByViewId("com.android.settings:id/left_button");
                }
            }
        }

        return list;
    }

    /**
     * Returns true only when the global accessibility flag is 1 and the enabled-services setting
     * contains this package name as a case-insensitive substring. A missing flag leaves the value
     * at 0, so the result is false.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        int accessibilityEnabled = 0;
        boolean serviceEnabled = false;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            Log.i("AccessibilityUtils", e.getMessage());
        }
        if (accessibilityEnabled == 1) {
            String services = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (services != null)
                serviceEnabled = services.toLowerCase().contains(context.getPackageName().toLowerCase());
        }
        return serviceEnabled;
    }

    /**
     * Same lookup order as findForceStopNodes, but starting with R.array.dlg_ok and ending with the
     * dialog's positive button id android:id/button1.
     */
    public static List<AccessibilityNodeInfo> findDialogOkNodes(Context context, AccessibilityNodeInfo root, String[] strings, String packageName) {
        List<AccessibilityNodeInfo> list = findNodesByArray(context, root, R.array.dlg_ok);
        if (list == null||list.size()==0) {
            for (int i = 0; i < strings.length; i++) {
                String str = getPackageString(context, strings[i], packageName);
                Log.d("AccessibilityUtils", "getForceStopNode: str=" + str);
                if (str != null) {
                    list = root.findAccessibilityNodeInfosByText(str);
                    Log.d("AccessibilityUtils", "getForceStopNode: getNodeInfo size" + list.size());
                    if (list != null && list.size() > 0) {
                        Log.d("AccessibilityUtils", "getForceStopNode getNodeInfo: " + list.get(0).getText());
                        return list;
                    }
                }
            }
            if (list == null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    list = root.findAccessibilityNodeInfosByViewId("android:id/button1");
                }
            }
        }
        return list;
    }

    /**
     * Looks a string up by resource name in another installed package, for example "force_stop" in
     * "com.android.settings", which gives that app's label. Any failure, such as an unknown
     * package or a name with no identifier (getIdentifier returns 0, so getString throws), is
     * caught and yields null.
     */
    public static String getPackageString(Context context, String id, String packageName) {
        String result = null;
        try {
            Context packageContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            Resources packageResources = packageContext.getResources();
            result = packageResources.getString(packageResources.getIdentifier(id, "string", packageName));
            Log.d(TAG, "getForceStopString:" + result + ",");
        } catch (Exception e) {
            Log.d(TAG, "a: ");
        }
        return result;
    }

    // Caches the first text of the array found on screen and returns its nodes; null when none is found.
    public static List<AccessibilityNodeInfo> findNodesByArray(Context context,AccessibilityNodeInfo root,int stringId){
        // Every stringId other than R.array.force_stop reads and writes the dialog-OK cache slot.
        String cachedText = stringId==R.array.force_stop?cachedForceStopText:cachedDialogOkText;
        try {
            // A cached text that still matches returns at once and skips the scan of the array.
            if (cachedText!=null) {
                List<AccessibilityNodeInfo> list = root.findAccessibilityNodeInfosByText(cachedText);
                if (list!=null&&list.size()!=0)return list;
            }
            String[] strings = context.getResources().getStringArray(stringId);

            if (strings!=null){
                // Array order decides: the first entry with any match is cached and its nodes are
                // returned.
                for (int i=0;i<strings.length;i++) {
                    List<AccessibilityNodeInfo> list = root.findAccessibilityNodeInfosByText(strings[i]);
                    if (list!=null&&list.size()!=0){
                        if (stringId==R.array.force_stop)cachedForceStopText = strings[i];
                        else cachedDialogOkText = strings[i];
                        return list;
                    }
                }

            }
        }catch (Exception e){
            Log.d(TAG, "getNodeInfo: "+e.getMessage());
        }
        catch (Throwable e){
        }
        return null;
    }

}
