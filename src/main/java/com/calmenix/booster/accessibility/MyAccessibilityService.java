/*
 * While BoostController's run is cleaning, drives the settings app. On the app-details screen it
 * clicks an enabled force-stop Button and marks the controller busy. On the dialog that follows it
 * clicks an OK Button and marks the choice pending. Once a choice is made or the task has ended on
 * a details page the controller opened, it presses back and posts message 103 so the controller
 * moves to the next app. Static fields carry this state between the service and the controller,
 * and onServiceConnected decides which component counts as the details screen.
 */
package com.calmenix.booster.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.calmenix.booster.utils.AppUtils;

import java.util.List;

public class MyAccessibilityService extends AccessibilityService {
    private static final String TAG = "MyAccessibilityService";
    /**
     * cleaning is set by BoostController, and while it is false every event is ignored. connected
     * follows onServiceConnected and onDestroy.
     */
    public static boolean cleaning = false,connected;
    public static ComponentName defaultDetailComponent = new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetailsTop");
    /**
     * Resource names looked up in the settings package through getPackageString, used only after
     * the app's own string arrays find nothing.
     */
    public static final String[] forceStopStrings = {"force_stop", "common_force_stop", "finish_application"};
    public static final String[] dialogOkStrings = {"dlg_ok"};
    public static final String[] okButtonIds = {"android:id/button1", "com.htc:id/button1"};
    /**
     * Set by BoostController.showPackageDetail and cleared when this service presses back, so back
     * is pressed once for each page opened.
     */
    public static boolean detailOpened = false;
    public static boolean ready = false;
    public static MyAccessibilityService instance;
    private ComponentName appDetailComponent;

    /**
     * Matches either the exact resolved component or only the class name of the default component,
     * whatever the package. Before onServiceConnected appDetailComponent is null, and the
     * exception lands in onAccessibilityEvent's catch.
     */
    private boolean isAppDetailEvent(AccessibilityEvent event) {
        ComponentName event_cn = new ComponentName(event.getPackageName().toString(), event.getClassName().toString());
        return appDetailComponent.equals(event_cn) || defaultDetailComponent.getClassName().equals(event.getClassName().toString());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Log.d(TAG, "onAccessibilityEvent: ---->"+cleaning);
        if (!cleaning)return;
        try {
            if (event != null && event.getSource() != null) {
                if(event.getSource()==null) return;
                final BoostController controller = BoostController.getInstance();
                Log.d(TAG, "onAccessibilityEvent: className "+event.getClassName()+"pkgName:  "+event.getPackageName().toString()+", mAppDetailComponent: " + appDetailComponent.getPackageName() + ",className: " + appDetailComponent.getClassName());
                String clz = event.getClassName().toString();
                if (isAppDetailEvent(event)) {
                    Log.d(TAG, "onAccessibilityEvent: show setting");
                    List<AccessibilityNodeInfo> list = AccessibilityUtils.findForceStopNodes(getApplicationContext(), event.getSource(), forceStopStrings, "com.android.settings");
                    // Skipped while busy: a force-stop click for this app has already been made.
                    if (list != null && !list.isEmpty()&&!controller.isBusy()) {
                        Log.d(TAG, "onAccessibilityEvent: start force stop click");
                        for (int i = 0; i < list.size(); i++) {
                            AccessibilityNodeInfo child = list.get(i);
                            // Only Button nodes are clicked, so text matches on other views, such
                            // as labels, are passed over.
                            if (child.getClassName().equals("android.widget.Button")) {
                                if (child.isEnabled()) {
                                    if (!controller.isBusy()) {
                                        Log.d(TAG, "onAccessibilityEvent: perform app force stop click");
                                        child.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                                        controller.setBusy(true);
                                        child.recycle();
                                        return;
                                    }
                                } else {
                                    Log.d(TAG, "onAccessibilityEvent: close successful");
                                    controller.setTaskStarted(false);
                                    child.recycle();
                                }
                            }
                        }
                    } else {
                        // When no force-stop node is found or the controller is busy, the task is
                        // marked ended, so the back step below can run on this details page.
                        controller.setTaskStarted(false);

                    }
                } else if (clz.contains("Dialog")&&controller.isBusy()&&!controller.isChoicePending()) {
                    List<AccessibilityNodeInfo> list = AccessibilityUtils.findDialogOkNodes(getApplicationContext(), event.getSource(), dialogOkStrings, "com.android.settings");
                    // Fallback: when the dialog event carries exactly four text items, the fourth
                    // is searched for as the button label.
                    if ((list==null||list.size()==0)&&event.getText() != null && event.getText().size() == 4) {
                        String text = event.getText().get(3).toString();
                        list = event.getSource().findAccessibilityNodeInfosByText(text);
                    }
                    Log.d(TAG, "onAccessibilityEvent: get dialog nodes :"+event.getText());
                    if (list != null && !list.isEmpty()) {
                        for (int i = 0; i < list.size(); i++) {
                            AccessibilityNodeInfo child = list.get(i);
                            if (child.getClassName().equals("android.widget.Button")) {
                                Log.d(TAG, "onAccessibilityEvent: perform ok click!");
                                child.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                                controller.setChoicePending(true);
                                return;
                            }
                        }
                        // When the matches hold no Button, this app is given up: the task ends and
                        // back closes the dialog.
                        if (!controller.isChoicePending()) {
                            controller.setTaskStarted(false);
                            performGlobalAction(GLOBAL_ACTION_BACK);
                            Log.d(TAG, "onAccessibilityEvent: perform ok failed! ");
                        }
                    }else{
                        controller.setTaskStarted(false);
                        performGlobalAction(GLOBAL_ACTION_BACK);
                        Log.d(TAG, "onAccessibilityEvent GLOBAL_ACTION_BACK: no ok child find"+controller.isLastTask());
                    }
                }
              // Runs after the branches above on any details-page event that did not return. It
              // needs a page opened by the controller and either OK clicked or the task ended.
              // Clearing detailOpened keeps later events from sending back and message 103 again.
              if ((controller.isChoicePending()||!controller.isTaskStarted())&&isAppDetailEvent(event)&& detailOpened){
                    detailOpened = false;
                    controller.setTaskStarted(false);
                    performGlobalAction(GLOBAL_ACTION_BACK);
                    controller.handler.sendEmptyMessageDelayed(103,500);
                    Log.d(TAG, "onAccessibilityEvent: no choice");
                }
            } else {
                Log.d(TAG, "onAccessibilityEvent: null event or null source");
            }
        } catch (Exception e) {
            Log.d(TAG, "onAccessibilityEvent: "+e.getMessage());
        }
    }



    @Override
    public ComponentName startService(Intent service) {
        Log.d(TAG, "startService: -->");
        return super.startService(service);
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        Log.d(TAG, "onKeyEvent: -->"+(event.getAction()== 4));
        return super.onKeyEvent(event);
    }

    @Override
    public void onInterrupt() {
        Log.d(TAG, "onInterrupt: ");
    }

    /**
     * Releases the controller, which also drops the singleton, so the next getInstance makes a
     * fresh one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BoostController controller = BoostController.getInstance();
        controller.release();
        connected = false;
    }

    /**
     * Publishes this instance and removes any popup through reattachPopup. It resolves the
     * details-screen component and falls back to the default when that gives null.
     */
    @Override
    protected void onServiceConnected() {
        Log.d(TAG, "onServiceConnected: -->");
        super.onServiceConnected();
        instance = this;
        BoostController controller = BoostController.getInstance();
        controller.reattachPopup();
        connected = true;
        appDetailComponent = AppUtils.getAppSettingsComponent(getApplicationContext());
        if (appDetailComponent == null) {
            appDetailComponent = defaultDetailComponent;
        }
    }

}
