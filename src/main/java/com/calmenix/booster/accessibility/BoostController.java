/*
 * Runs a "deep clean" over a list of apps through a singleton that shows a full-screen overlay
 * with animations. For each non-system app it opens that app's settings details page so
 * MyAccessibilityService can act on it. Control goes startBoost, then showPopup, then the end of
 * the preparing animation, then startNextTask(true). After that, each task's clean animation and
 * message 103 from the handler move the run to the next app. When the index passes the end,
 * finishBoost calls the callback and hides the overlay 500 ms later. The busy, choicePending and
 * taskStarted flags and the service's static cleaning and detailOpened fields are the state the
 * two classes share.
 */
package com.calmenix.booster.accessibility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.calmenix.booster.accessibility.view.NewDeepCleanView;
import com.calmenix.booster.accessibility.view.PopupContentView;
import com.calmenix.booster.utils.AppUtils;
import com.calmenix.booster.utils.memory.AppProcessInfo;

import java.util.ArrayList;
import java.util.List;

public class BoostController {
    private static BoostController instance;
    private PopupContentView popupView;
    private Context context;
    private NewDeepCleanView deepCleanView;
    private WindowManager windowManager;
    private BoostCallback callback;
    /**
     * active is true from startBoost until finishBoost, cancelBoost or release, and it gates
     * startNextTask and the animation ends. busy is set by the service after a force-stop click
     * and cleared at each task start and by message 101.
     */
    private boolean active = false, busy = false;
    private List<AppProcessInfo> processes = new ArrayList<>();
    /**
     * Index in processes of the app being handled. It is -1 before the first advanceIcon and after
     * completion or cancel.
     */
    private int currentIndex = -1;

    private BoostController() {
    }

    public static synchronized BoostController getInstance() {
        if (instance == null) {
            instance = new BoostController();
        }
        return instance;
    }

    /**
     * Runs on the main looper. Message 101 clears busy, 103 starts the next task, and 104 calls
     * reattachPopup when a context is set.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    busy = false;
                    Log.d(TAG, "handleMessage: end");
                    break;
                case 103:
                    Log.d(TAG, "handleMessage: start new task");
                    startNextTask(false);
                    break;
                case 104:
                    Log.d(TAG, "handleMessage:MESSAGE_REMOVE_ALERT_WINDOW "+(context==null));
                    if (context != null)
                        reattachPopup();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * choicePending becomes true once the service has clicked the dialog's OK for the current app.
     * taskStarted is true while the current app's task runs. The service reads both to decide when
     * to go back.
     */
    private boolean choicePending = false;
    private boolean taskStarted = false;
    private static final String TAG = "BoostController";

    /**
     * Opens the system app-details page for the package as a new task with no animation and
     * outside recents. It sets detailOpened so the service presses back from that page once.
     * overridePendingTransition applies only when the context is an Activity.
     */
    private void showPackageDetail(String packageName) {
        Log.d(TAG, "onAccessibilityEvent showPackageDetail: " + packageName);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", packageName, null));
        context.startActivity(intent);
        MyAccessibilityService.detailOpened = true;
        if (context instanceof Activity) {
            Log.d(TAG, "onAccessibilityEvent showPackageDetail: no start anim -->");
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * Increments first and then shows the icon with a 1-based position, so -1 becomes 0 and the
     * first icon is shown as 1. Past the end nothing is shown, but the index still moves, and
     * startNextTask uses that to detect completion.
     */
    private void advanceIcon() {
        Log.d(TAG, "pendingBoost: " + currentIndex);
        currentIndex++;
        if (currentIndex < processes.size()) {
            Drawable icon = AppUtils.getAppIcon(processes.get(currentIndex).packageName);
            deepCleanView.showAppIcon(icon, currentIndex + 1);
        }
    }

    /**
     * For a system app no details page was opened, so the animation end itself posts 103 after 100
     * ms. Because advanceIcon runs before that message arrives, the next task works on the next
     * app: at index 0, message 103 is posted, the index becomes 1, and 100 ms later the task for
     * index 1 starts.
     */
    private void playBoostAnim() {
        final AppProcessInfo current = processes.get(currentIndex);
        Log.d(TAG, "updatePopupBoostAnim: " + current.packageName);
        deepCleanView.startCleanAnim(current.systemApp, new NewDeepCleanView.AnimationEndListener() {
            @Override
            public void onFinished() {
                // After a cancel or release the boost is over, and a released instance has no list.
                if (!active) return;
                if (current.systemApp) {
                    taskStarted = false;
                    handler.sendEmptyMessageDelayed(103, 100);
                }
                advanceIcon();
                Log.d(TAG, "onAnimEnd: window manager clean app icon anim end" + currentIndex);
            }
        });
    }

    /**
     * Creates the overlay view and window manager lazily from the application context. It adds the
     * view, which addView skips if it is already attached, and wires the cancel button. processes
     * must be filled first, because the preparing animation takes its size, and that animation's
     * end starts the first task.
     */
    private void showPopup() {
        if (context == null) return;
        if (deepCleanView == null)
            deepCleanView = new NewDeepCleanView(context.getApplicationContext());
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        WindowManager.LayoutParams layoutParams = WindowUtils.createLayoutParams();
        WindowUtils.addView(windowManager, deepCleanView, layoutParams);
        deepCleanView.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelBoost();
            }
        });
        deepCleanView.startPreparingAnim(processes.size(), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "onAnimationEnd: preparing window manager UFO anim end");
                startNextTask(true);
            }
        });
    }

    /**
     * A null or empty list returns after clearing, with no overlay and active left unchanged. The
     * list is copied before showPopup because the preparing animation reads its size.
     */
    public void startBoost(List<AppProcessInfo> appsToClean, Context activity, BoostCallback callback) {
        this.callback = callback;
        context = activity;
        if (processes != null)
            processes.clear();
        if (appsToClean == null || appsToClean.size() == 0) {
            return;
        }
        processes.addAll(appsToClean);
        showPopup();
        MyAccessibilityService.cleaning = true;
        active = true;
    }

    public void setBusy(boolean b) {
        busy = b;
    }

    /**
     * Removes the overlay and clears the list, view and callback. The context, the windowManager
     * field and active are kept, and the window manager is fetched again here.
     */
    public void hideView() {
        Log.d(TAG, "hideBoostAnimView: ");
        if (context == null) return;
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowUtils.removeView(windowManager, deepCleanView);
        processes.clear();
        deepCleanView = null;
        callback = null;
    }

    public boolean isTaskStarted() {
        return taskStarted;
    }

    /**
     * When firstly is true the index goes from -1 to 0. If the run is no longer active, the method
     * turns off the service's cleaning and hides the overlay instead. For example, with 3 apps the
     * index reaches 3 after the third animation end, and the else branch finishes the run.
     */
    public void startNextTask(boolean firstly) {
        if (!active) {
            MyAccessibilityService.cleaning = false;
            hideView();
            return;
        }
        if (firstly) {
            currentIndex = -1;
            advanceIcon();
        }
        busy = false;
        choicePending = false;
        Log.d(TAG, "onAccessibilityEvent startNextStopTask: " + firstly + currentIndex);
        if (currentIndex < processes.size()) {
            taskStarted = true;
            Log.d(TAG, "onAccessibilityEvent handleMessage: " + processes.get(currentIndex) + ", now service is connect: " + MyAccessibilityService.connected);
            // A system app gets no details page; only its animation plays.
            if (!processes.get(currentIndex).systemApp)
                showPackageDetail(processes.get(currentIndex).packageName);
            playBoostAnim();
        } else {
            currentIndex = -1;
            Log.d(TAG, "handleMessage: deep clean complete");
            MyAccessibilityService.cleaning = false;
            finishBoost();
        }

    }

    public void setChoicePending(boolean choicePending) {
        this.choicePending = choicePending;
    }

    public boolean isChoicePending() {
        return choicePending;
    }

    public void setTaskStarted(boolean taskStarted) {
        this.taskStarted = taskStarted;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * With an empty list the index -1 equals size - 1, so this also returns true.
     */
    public boolean isLastTask() {
        return currentIndex == processes.size() - 1;
    }

    /**
     * The callback runs first and the overlay is hidden 500 ms later. Setting active to false
     * makes any later message 103 hide the overlay instead of starting a task.
     */
    public void finishBoost() {
        if (callback != null)
            callback.onFinished();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideView();
            }
        },500);
        active = false;
    }

    /**
     * Stops a running boost, removes its overlay and drops every reference, including the
     * singleton. processes becomes null, so this instance can't be started again; getInstance
     * makes a new one. Its pending messages and animation ends then find it inactive.
     */
    public void release() {
        active = false;
        context = null;
        callback = null;
        WindowUtils.removeView(windowManager, deepCleanView);
        deepCleanView = null;
        windowManager = null;
        popupView = null;
        if (processes != null) {
            processes.clear();
            processes = null;
        }
        instance = null;
    }

    /**
     * Does nothing when popupView or windowManager is null. Otherwise it makes popupView
     * non-touchable and removes it from the window.
     */
    public void reattachPopup() {
        if (popupView == null || windowManager == null) return;
        popupView.setTouchAble(false);
        WindowUtils.removeView(windowManager, popupView);
    }

    public void cancelBoost() {
        active= false;
        // The service stops pressing buttons now, not only when the next task would have started.
        MyAccessibilityService.cleaning = false;
        // Apps before the current index count as handled. At index 2, apps 0 and 1 are reported,
        // and at -1, before any task, the list is empty.
        List<AppProcessInfo> killed = new ArrayList<>();
        for (int i=0;i<currentIndex;i++){
            killed.add(processes.get(i));
        }
        currentIndex = -1;
        // hideView clears processes and callback, so the killed list and callback are taken first.
        BoostCallback cancelCallback = callback;
        hideView();
        if (cancelCallback!=null)cancelCallback.onCancelled(killed);
    }

    /**
     * onFinished is called after the last task, and onCancelled is called with the apps handled
     * before the cancel.
     */
    public interface BoostCallback {
        void onFinished();

        void onCancelled(List<AppProcessInfo> killedApps);
    }

}
