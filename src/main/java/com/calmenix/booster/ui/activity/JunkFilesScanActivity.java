/*
 * Runs the junk scan screen: on creation it registers for sticky JunkEntry events, builds the
 * grouped list from JunkDataManager, and binds CleanerService and BoostService, whose connections
 * start the file scan and the process scan. Results from the event bus, the cleaner callbacks and
 * the boost callback are all posted as numbered messages to uiHandler, which adds to the running
 * size, fills in group sizes and calls tryFinishScan. Once the system cache, file and process
 * flags are all set, tryFinishScan totals the selection and shows the clean button. Pressing it
 * stores the clean time and whether every group was checked. It then runs a countdown and color
 * animation that empties the list, opens JunkCleanResultActivity and finishes this screen.
 */
package com.calmenix.booster.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.jaeger.library.StatusBarUtil;
import com.calmenix.booster.R;
import com.calmenix.booster.analytics.AnalyticsTracker;
import com.calmenix.booster.analytics.FacebookLogger;
import com.calmenix.booster.junk.JunkEntry;
import com.calmenix.booster.model.JunkGroup;
import com.calmenix.booster.model.JunkInfo;
import com.calmenix.booster.service.BoostService;
import com.calmenix.booster.service.CleanerService;
import com.calmenix.booster.ui.adapter.JunkFilesFlexibleAdapter;
import com.calmenix.booster.ui.anim.SlideInRightAnimator;
import com.calmenix.booster.utils.MemorySizeFormatter;
import com.calmenix.booster.utils.JunkDataManager;
import com.calmenix.booster.utils.PreferenceHelper;
import com.calmenix.booster.utils.FormattedMemory;
import com.calmenix.booster.utils.memory.AppProcessInfo;
import com.calmenix.booster.widget.FloatShadowButton;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 介绍: Junk类型的应用扫描界面和清理界面
 */
public class JunkFilesScanActivity extends AppCompatActivity implements View.OnClickListener, BoostService.ScanListener
        , CleanerService.CleanListener, JunkFilesFlexibleAdapter.JunkItemListener {

    private static final String TAG = "JunkFilesScanActivity";

    // 系统应用缓存扫描的进度值
    public static final String SYSTEM_CAN_SCAN_PROGRESS = "system_can_scan_progress";

    private NumberProgressBar scanProgressBar;
    private LinearLayout headerAppbar;         // header appbar
    private LinearLayout sizeContainer;        // 扫描得到的文件大小
    private FrameLayout backButton;
    private FloatShadowButton cleanButton;      // 清理按钮
    public TextView totalSizeText, sizeSuffixText;    // 0 B, KB, MB, GB等后缀
    public TextView progressMsgText;
    public TextView selectedStorageText;        // "Selected: 0B"
    private RecyclerView junkList;      // 列表显示
    private JunkFilesFlexibleAdapter junkAdapter;

    private CleanerService cleanerService;
    private BoostService boostService;

    private JunkDataManager junkDataHolder;         // Junk数据管理器,数据存放

    /**
     * Running total shown in the header while scanning; messages 4098, 4115 and 4130 add to it,
     * and the exit countdown starts from it.
     */
    private long totalJunkSize;     // JUNK文件总大小
    /**
     * Set only by updateSelectedSize and handed to JunkCleanResultActivity when the exit animation
     * ends.
     */
    private long selectedJunkSize;      // 已选择清理的JUNK文件大小

    private boolean isSystemCacheChecked = false;   // 判断系统缓存是否选中
    private boolean isProcessScanDone = false;     // 是否加载进程信息完毕

    /**
     * tryFinishScan waits for isSystemCacheDone, isScanFinished and isAppProcessDone, set by
     * messages 4099, 4131 and 4115 in whatever order they arrive; reloadJunkData clears all three.
     */
    private boolean isSystemCacheDone = false;      // 系统缓存扫描完成
    private boolean isJunkResultLoaded = false;     // Junk扫描结果页面展示完毕
    private boolean isAppProcessDone = false;
    private boolean isCleanReady = false;       // 清理界面
    private boolean isScanFinished = false;     // 扫描是否结束
    private boolean isCleaning = false;         // 是否正在清理中

    /**
     * Created by startRefreshTimer and cancelled by its own task on the third tick.
     */
    private Timer scanTimer;
    /**
     * Read from resources in initViews; the exit animation plays them in reverse, from
     * animEndColor back to mainColorStart.
     */
    private int mainColorStart;
    private int animCenterColor;
    private int animEndColor;

    /**
     * Keyed by group type; updateGroupSizes and message 4115 read finished sizes from here.
     */
    private LinkedHashMap<Integer, JunkGroup> junkGroupMap = null;
    /**
     * Backs the adapter, which is built from this list in initViews.
     */
    private ArrayList<JunkGroup> junkGroupList = null; //全部junk列表节点
    /**
     * Assigned only by startColorAnimation; initViews runs the intro animation only while this is
     * null.
     */
    private ValueAnimator colorAnimator;
    private boolean shouldAnimateColor = true;
    /**
     * Start color of the intro animation, set in onCreate before initViews reads it.
     */
    public int statusBarColor;

    /**
     * Uses a local animator, so the colorAnimator field set by the intro is left untouched. The
     * size countdown and the color change run side by side, and the listener chains the list
     * removal and the move to the result screen.
     */
    private void startExitAnimation(int initColor, int centerColor, int finalColor) {
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), initColor, centerColor, finalColor);
        final ColorDrawable bg = new ColorDrawable(initColor);
        // Both animators share this duration, so the size countdown and the color change end
        // together. For example, with getItemCount() at 6 this is (6 - 2) * 120 + 1200 = 1680 ms;
        // with getItemCount() at 2 it is 1200 ms.
        long dura = (junkAdapter.getItemCount() - 2) * 120 + 1200;
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (int) animation.getAnimatedValue();
                bg.setColor(color);
                setStatusBarColor(color);
                headerAppbar.setBackgroundDrawable(bg);
            }
        });

        // Counts the header from totalJunkSize down to zero; with 200 MB at fraction 0.25 it shows
        // (1 - 0.25) * 200 = 150 MB.
        final ValueAnimator sizeAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                long size = (long) ((1 - fraction) * totalJunkSize);

                FormattedMemory memory = MemorySizeFormatter.format(getApplicationContext(), size);
                totalSizeText.setText(memory.value);
                sizeSuffixText.setText(memory.unit);
            }
        });
        colorAnimator.setDuration(dura);
        colorAnimator.setInterpolator(new LinearInterpolator());

        sizeAnimator.setDuration(dura);
        sizeAnimator.setInterpolator(new LinearInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(sizeAnimator, colorAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // 启动清理结果界面activity
                JunkCleanResultActivity.start(JunkFilesScanActivity.this, selectedJunkSize);
                // Passing zero for both animations switches to the result screen with no
                // transition.
                overridePendingTransition(0, 0);
                // finish runs 500 ms later on uiHandler rather than straight away.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();   // 退出
                    }
                }, 500);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Starts the timed removal of list rows, so the rows go while the countdown is
                // still running.
                startRefreshTimer();    // 实现列表的动画效果
            }
        });
        animatorSet.start();

    }

    // 颜色动画,更改状态栏和actionbar颜色
    private void startColorAnimation(int initColor, int centerColor, int finalColor, long delay, long duration) {
        // Intro animation from the status bar color through the center color to the end color;
        // each frame recolors both the status bar and the header.
        colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), initColor, centerColor, finalColor);
        final ColorDrawable bg = new ColorDrawable(initColor);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (int) animation.getAnimatedValue();
                bg.setColor(color);
                setStatusBarColor(color);
                headerAppbar.setBackgroundDrawable(bg);
            }
        });
        colorAnimator.setStartDelay(delay);
        colorAnimator.setDuration(duration);
        colorAnimator.start();
    }

    /**
     * When the preferences record a full clean, this skips the scan and opens the result screen
     * with a size of 0; otherwise it opens this activity.
     */
    public static void startScanOrResult(Activity context) {
        // 如果已经全部清理过,就进入清理结果界面
        if (PreferenceHelper.isJunkFullCleaned(context.getApplicationContext())) {
            JunkCleanResultActivity.start(context.getApplicationContext(), 0L);
            context.overridePendingTransition(0, 0);
        } else {
            context.startActivity(new Intent(context, JunkFilesScanActivity.class));
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added because the given Context need not be an Activity, and
     * Android requires that flag to start an activity from a non-Activity context.
     */
    public static void startForJunkClean(Context context) {
        Intent intent = new Intent(context, JunkFilesScanActivity.class);
        intent.putExtra("clean_from", "from_junk_clean");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 选择或者取消某一类Junk文件后,更新其下面所有选项的选择状态
     *
     * @param group
     */
    private void syncChildrenWithGroup(JunkGroup group) {
        // Copies the group's checked flag onto every item; a group with null or empty items is
        // left as is.
        if (group.items != null && group.items.size() > 0) {
            for (JunkInfo item : group.items) {
                item.checked = group.checked;
            }
        }
    }

    /**
     * For each requested type, every adapter header whose type matches gets loadingState 1 and the
     * size held in junkGroupMap; the Integer is unboxed for the comparison. An empty or null list
     * changes nothing.
     */
    private void updateGroupSizes(ArrayList<Integer> groupTypes) {
        if (groupTypes == null || groupTypes.size() <= 0) {
            return;
        }

        for (Integer groupType : groupTypes) {
            for (JunkGroup group : junkAdapter.getHeaderItems()) {
                if (group.type == groupType) {
                    group.loadingState = 1;
                    group.size = junkGroupMap.get(groupType).size;
                }
            }
        }
    }

    /**
     * A group becomes checked only when all its items are checked; with items A checked and B
     * unchecked it becomes unchecked, and a null or empty group becomes checked.
     */
    private void updateGroupCheckStatus(JunkGroup group) {
        if (group == null) {
            return;
        }

        boolean check = true;
        if (group.items != null && group.items.size() > 0) {
            for (JunkInfo item : group.items) {
                if (!item.checked) {
                    check = false;
                    break;
                }
            }
        }
        Log.d(TAG, "updateGroupCheckStatus: " + check);

        group.checked = check;
    }

    /**
     * 启动Junk展示列表顶部得显示动画
     */
    private void startRefreshTimer() {
        // Ticks come at 200, 600 and 1000 ms. The first two post 8209, which removes the top row.
        // The third posts 8210, which removes one more row and clears the adapter, and then the
        // timer cancels itself.
        junkList.setItemAnimator(new SlideInRightAnimator(new AccelerateInterpolator()));
        scanTimer = new Timer();
        final int[] i = {0};
        junkAdapter.collapseAll();
        scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                i[0]++;
                if (i[0] == 3) {
                    uiHandler.obtainMessage(8210).sendToTarget();
                    scanTimer.cancel();
                } else {
                    uiHandler.obtainMessage(8209).sendToTarget();
                }
            }
        }, 200, 400);
    }

    /**
     * Looks only at the group flags, not the items; a null header list counts as all selected.
     */
    private boolean isAllJunkItemsSelected() {
        List<JunkGroup> selectedGroups = junkAdapter.getHeaderItems();
        boolean allChecked = true;
        if (selectedGroups != null) {
            for (JunkGroup group : selectedGroups) {
                if (!group.checked) {
                    allChecked = false;
                    break;
                }
            }
        }
        Log.d(TAG, "isAllJunkItemsSelected: " + allChecked);
        return allChecked;
    }

    /**
     * isSystemCacheChecked and isProcessScanDone are not reset here.
     */
    private void reloadJunkData() {
        // 清空所有Junk类型得加载以及清理状态
        isSystemCacheDone = false;
        isJunkResultLoaded = false;
        isScanFinished = false;
        isCleaning = false;
        isAppProcessDone = false;
        isCleanReady = false;

        // 清空数据管理器中所有Junk项目
        junkDataHolder.resetJunkGroups();
        junkGroupMap = junkDataHolder.getJunkGroupMap();
        junkGroupList = junkDataHolder.copyJunkGroups();
    }

    /**
     * A checked group counts its whole size; an unchecked one counts only its checked items. With
     * group A at 100 checked and group B at 50 unchecked whose items are 20 checked and 30
     * unchecked, the total is 150 and the selection is 120.
     */
    private void updateSelectedSize() {
        Log.d(TAG, "mJunkGroupList size:" + junkGroupList.size());
        long selectedSize = 0;
        long totalSize = 0;
        for (JunkGroup group : junkAdapter.getHeaderItems()) {
            totalSize += group.size;
            if (group.checked) {
                selectedSize += group.size;
                continue;
            }
            // Junk组没有被选中,需要单独计算
            if (group.items != null && group.items.size() > 0) {
                for (JunkInfo item : group.items) {
                    if (item.checked) {
                        selectedSize += item.size;
                    }
                }
            }
        }
        FormattedMemory selectedSizeMemory = MemorySizeFormatter.format(this, selectedSize);
        FormattedMemory formattedMemory = MemorySizeFormatter
                .format(this, totalSize);
        // The header now shows the sum of group sizes, replacing the running totalJunkSize figure.
        totalSizeText.setText(formattedMemory.value);
        sizeSuffixText.setText(formattedMemory.unit);

        this.selectedJunkSize = selectedSize;       // 扫描页面,选中文件的大小

        progressMsgText.setVisibility(View.GONE);
        selectedStorageText.setText(
                "Selected: " + selectedSizeMemory.toString());
        selectedStorageText.setVisibility(View.VISIBLE);
    }

    /**
     * 扫描结束时,更新主进度条,写入最后扫描时间
     */
    private void tryFinishScan() {
        // Called after each of the three completion messages; until all three flags are true it
        // only refreshes the list.
        boolean allShown = isSystemCacheDone
                && isScanFinished && isAppProcessDone;
        if (allShown) {
            updateSelectedSize();
            // Moves the "Selected" label to the size container's x position with no animation.
            selectedStorageText.animate().translationX(sizeContainer.getX()).setDuration(0).start();
            scanProgressBar.setVisibility(View.INVISIBLE);     // 设置title主进度条不可见
            PreferenceHelper.setLastJunkScanTime(JunkFilesScanActivity.this,
                    System.currentTimeMillis());
            // A zero change duration makes the following notifyDataSetChanged redraw rows without
            // the change animation.
            junkList.getItemAnimator()
                    .setChangeDuration(0);    // 不显示动画

            cleanButton.showWithBounce();
            // Whichever scan ends last, every header shows its final size.
            junkAdapter.notifyDataSetChanged();

            // Opens the first header so its items are visible once the scan ends.
            junkAdapter.expand(0);

        } else {    // 扫描尚未全部结束,刷新列表
            junkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The listener is set before scanAllJunk, so the first callback already reaches this activity;
     * onCleanProgress and onCleanFinished turn into messages 4130 and 4131.
     */
    private ServiceConnection cleanerConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            cleanerService = ((CleanerService.LocalBinder) service).getService();
            cleanerService.setListener(JunkFilesScanActivity.this);
            cleanerService.scanAllJunk();
        }

        // Android calls this only when the service connection is lost unexpectedly, not on
        // unbindService.
        public void onServiceDisconnected(ComponentName className) {
            cleanerService.setListener(null);
            cleanerService = null;
        }
    };

    /**
     * Binding starts the process scan; onScanComplete is the only BoostService callback here that
     * does any work.
     */
    private ServiceConnection boostConnection = new ServiceConnection() {//服务连接管理
        public void onServiceConnected(ComponentName className, IBinder service) {
            boostService = ((BoostService.LocalBinder) service).getService();
            boostService.setListener(JunkFilesScanActivity.this);
            boostService.startScan();
        }

        public void onServiceDisconnected(ComponentName className) {
            boostService.setListener(null);
            boostService = null;
        }
    };

    /**
     * Both typefaces are created before either is applied, so if either asset fails to load,
     * neither text view changes and the stack trace is printed.
     */
    private void loadFonts() {
        // 数字字体
        try {
            Typeface totalSizeFont = Typeface.createFromAsset(getAssets(),
                    "fonts/percent_font.ttf");
            Typeface suffix = Typeface.createFromAsset(getAssets(), "fonts/unit.ttf");
            totalSizeText.setTypeface(totalSizeFont);
            sizeSuffixText.setTypeface(suffix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(int progress) {

    }

    /**
     * When several headers share the type, the last match wins. After the group flag is recomputed
     * from its children, the totals are refreshed.
     */
    @Override
    public void onChildCheckedChange(int groupType, int position, boolean checked) {
        // 更新数据
        JunkGroup selectGroup = null;
        for (JunkGroup group : junkAdapter.getHeaderItems()) {
            // groupType is matched against group.type, not against the position in the list.
            if (group.type == groupType) {
                selectGroup = group;
            }
        }
        Log.d(TAG, "onChildCheckedChange: " + selectGroup.name);
        this.updateGroupCheckStatus(selectGroup);
        this.updateSelectedSize();

        junkAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHeaderCheckedChange(int groupType, boolean isChecked) {
        Log.d(TAG, "onHeaderCheckedChange: " + groupType + " isChecked:" + isChecked);

        // junkGroupList holds the copies in type order 0 to 4, so the type is the group's index.
        syncChildrenWithGroup(junkGroupList.get(groupType));
        this.updateSelectedSize();

        junkAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScanProgress(JunkInfo currentItem, int progress) {
    }

    @Override
    public void onAppFound(AppProcessInfo item) {
    }

    /**
     * Turns each running app into a type-4 JunkInfo whose size is the app's memory size, adds the
     * items to the process group and sets that group's total. For example, apps using 30 MB and 20
     * MB give a group size of 50 MB. Message 4115 then moves the result onto the UI.
     */
    @Override
    public void onScanComplete(List<AppProcessInfo> runningApps) {
        Log.d(TAG, "scanEnd: ");
        final long[] totalSize = {0};
        final List<JunkInfo> infoList = new ArrayList<>();
        for (AppProcessInfo item : runningApps) {
            JunkInfo junkItem = new JunkInfo(4, item.packageName);
            junkItem.name = item.appName;
            junkItem.size = item.memorySize;
            totalSize[0] += junkItem.size;
            infoList.add(junkItem);
        }
        JunkGroup updateProcessGroup = JunkDataManager.getInstance(this).getJunkGroups()
                .get(4);
        updateProcessGroup.loadingState = 1;
        // Items are appended with addAll, so whatever the group already held stays in it.
        updateProcessGroup.items.addAll(infoList);
        updateProcessGroup.size = totalSize[0];

        Log.d(TAG, "onMessageEvent: totalSize:" + totalSize[0]);
        uiHandler.obtainMessage(4115).sendToTarget();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The color is read before initViews because the intro animation starts from
        // statusBarColor.
        statusBarColor=getResources().getColor(R.color.main_color_start);
        setContentView(R.layout.activity_junk_files_scan2);
        setStatusBarColor(statusBarColor);
        initViews();
    }

    public void setStatusBarColor(int color) {
        StatusBarUtil.setColor(this,
                color);

    }

    /**
     * Listeners are detached before unbinding, so late service callbacks no longer reach this
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (boostService != null) {
            boostService.removeListener(JunkFilesScanActivity.this);
        }
        if (cleanerService != null) {
            cleanerService.setListener(null);
        }
        unbindService(cleanerConnection);
        unbindService(boostConnection);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on whatever thread the service uses, so the item goes through uiHandler before any view
     * is touched.
     */
    @Override
    public void onCleanProgress(JunkInfo currentItem, int cleaned) {
        Message msg = uiHandler.obtainMessage(4130);
        msg.obj = currentItem;
        msg.sendToTarget();
    }

    @Override
    public void onScanFinished() {

    }

    @Override
    public void onCleanFinished() {
        // Message 4131 marks the file groups (types 1, 2 and 3) as finished.
        uiHandler.obtainMessage(4131).sendToTarget();
    }

    public void initViews() {

        // Registering replays the last sticky JunkEntry at once, before reloadJunkData has set
        // junkGroupMap; a replayed type-2 event then sees a null map and does nothing.
        EventBus.getDefault().register(this);
        headerAppbar = (LinearLayout) findViewById(R.id.header_appbar);
        scanProgressBar = (NumberProgressBar) findViewById(R.id.scan_progress_bar);
        sizeContainer = (LinearLayout) findViewById(R.id.size_container_ll);
        backButton = (FrameLayout) findViewById(R.id.title_back_btn);
        backButton.setOnClickListener(this);
        junkDataHolder = JunkDataManager.getInstance(this);
        // Must come before the adapter is built, because the adapter takes junkGroupList.
        reloadJunkData();   // 重新加载Junk数据

        junkAdapter = new JunkFilesFlexibleAdapter(junkGroupList);   //Junk扫描界面得模块中所有Junk文件
        junkList = (RecyclerView) findViewById(R.id.junk_list);
        junkList.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        junkList.setAdapter(junkAdapter);
        junkList.setHasFixedSize(true);
        // Expanding a group keeps the others open and scrolls to the expanded group.
        junkAdapter.setAutoCollapseOnExpand(false)
                .setAutoScrollOnExpand(true)
                .setAnimationOnForwardScrolling(true);
        junkAdapter.addListener(this);

        totalSizeText = (TextView) findViewById(R.id.total_size);   // 总文件大小显示
        sizeSuffixText = (TextView) findViewById(R.id.size_suffix_tv);
        progressMsgText = (TextView) findViewById(R.id.progress_msg);
        selectedStorageText = (TextView) findViewById(R.id.storage_selected);

        loadFonts();

        cleanButton = (FloatShadowButton) findViewById(R.id.junk_clean_btn);
        cleanButton.setOnClickListener(this);

        // The three colors are read only in this branch, and the exit animation reuses them later.
        if (colorAnimator == null) {
            mainColorStart=getResources().getColor(R.color.main_color_start);
            animCenterColor=getResources().getColor(R.color.anim_center_color);
            animEndColor=getResources().getColor(R.color.anim_end_color);
            startColorAnimation(statusBarColor, animCenterColor, animEndColor, 0L, 3000L);
        }
        // 进行Junk扫描,并更新UI界面
        bindService(new Intent(this, CleanerService.class),
                cleanerConnection,
                Context.BIND_AUTO_CREATE);
        // Both scans start only when their connections report in, so the list first shows groups
        // still in loading state.
        bindService(new Intent(this, BoostService.class),
                boostConnection,
                Context.BIND_AUTO_CREATE);   //启动应用程序进程扫描
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.junk_clean_btn:
                // Hiding the button stops it from being pressed a second time during the exit
                // animation.
                cleanButton.setVisibility(View.GONE);
                FacebookLogger.INSTANCE
                        .logEvent("junk_scan_page_clean_btn_click");
                AnalyticsTracker.trackEvent("junk_category",
                        "junk_scan_page_clean_btn_click");

                // 是否选中了全部Junk
                final boolean fullClean = isAllJunkItemsSelected();

                // 保存最近的清理时间
                PreferenceHelper.setLastCleanTime(this,
                        System.currentTimeMillis());
                // 更新偏好设置参数
                PreferenceHelper.setJunkFullClean(this, fullClean);

                // Plays the intro colors in reverse while the size counts down to zero.
                startExitAnimation(animEndColor, animCenterColor, mainColorStart);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("junk_scan_page");
    }

    /**
     * Any exception from saving state is swallowed, so the activity goes on without saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
        }
    }

    /**
     * Created when the activity is constructed, so it runs on the main thread's looper; every
     * service and event-bus result reaches the views through here.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // One system cache item: it is added to the running total, and the progress value
                // that onMessageEvent placed in the bundle moves the bar.
                case 4098:
                    // 系统应用程序缓存扫描
                    JunkInfo junkInfo = (JunkInfo) msg.obj;
                    progressMsgText.setText(junkInfo.packageName);
                    totalJunkSize += junkInfo.size;
                    FormattedMemory formattedMemory = MemorySizeFormatter
                            .format(JunkFilesScanActivity.this, totalJunkSize);
                    totalSizeText.setText(formattedMemory.value);
                    sizeSuffixText.setText(formattedMemory.unit);

                    Bundle data = msg.getData();
                    int scanProgress = data.getInt(SYSTEM_CAN_SCAN_PROGRESS); // 获取当前进度值
                    Log.d(TAG, "handleMessage: progress:" + scanProgress);
                    scanProgressBar.setProgress(scanProgress);
                    break;
                // Type 0 is the system cache group.
                case 4099:   // Junk-系统缓存扫描完毕
                    ArrayList<Integer> cacheGroupTypes = new ArrayList<>();
                    cacheGroupTypes.add(0);

                    updateGroupSizes(cacheGroupTypes);
                    isSystemCacheDone = true;
                    tryFinishScan();
                    break;
                case 4114:
                    JunkInfo scanningInfo = (JunkInfo) msg.obj;
                    progressMsgText.setText(scanningInfo.packageName);
                    break;
                // Adds the process group's total, which onScanComplete already set, to the running
                // figure before copying that size into the adapter's type-4 header.
                case 4115:  // JUNK扫描过程中的应用程序,扫描完毕后
                    isAppProcessDone = true;

                    ArrayList<Integer> processGroupTypes = new ArrayList<>();
                    JunkGroup processGroup = junkGroupMap.get(4);
                    totalJunkSize += processGroup.size;
                    FormattedMemory memory = MemorySizeFormatter
                            .format(JunkFilesScanActivity.this, totalJunkSize);
                    totalSizeText.setText(memory.value);
                    sizeSuffixText.setText(memory.unit);
                    processGroupTypes.add(4);
                    updateGroupSizes(processGroupTypes);
                    tryFinishScan();
                    break;
                // Sent by the refresh timer on its first two ticks.
                case 8209:
                    junkAdapter.removeItem(0);
                    break;
                case 8210:
                    junkAdapter.removeItem(0);
                    junkAdapter.clear();
                    break;
                // Each item reported by onCleanProgress adds its size and shows its path.
                case 4130:     // Junk清理进度
                    JunkInfo cleanedItem = (JunkInfo) msg.obj;
                    totalJunkSize += cleanedItem.size;
                    progressMsgText.setText(cleanedItem.path);
                    FormattedMemory formattedTotal = MemorySizeFormatter.format(JunkFilesScanActivity.this,
                            totalJunkSize);
                    totalSizeText.setText(formattedTotal.value);
                    sizeSuffixText.setText(formattedTotal.unit);
                    break;
                // Marks the file scan finished and copies the sizes of groups 2, 3 and 1.
                case 4131:
                    isScanFinished = true;     // Junk扫描结束标志
                    ArrayList<Integer> fileGroupTypes = new ArrayList<>();
                    fileGroupTypes.add(2);
                    fileGroupTypes.add(3);
                    fileGroupTypes.add(1);
                    updateGroupSizes(fileGroupTypes);
                    tryFinishScan();
                    break;
                default:
                    break;
            }

            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * With POSTING the method runs on the poster's thread, so both cases only build messages for
     * uiHandler; sticky delivery also replays the latest event when this activity registers.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    public void onMessageEvent(JunkEntry event) {
        // Used for Junk Screen
        Log.d(TAG, "junk system cache ----->" + event.getJunkInfo());
        switch (event.getType()) {
            // The progress value goes into a Bundle under SYSTEM_CAN_SCAN_PROGRESS and the item
            // into msg.obj, ready for message 4098.
            case 1:
                // 系统缓存文件扫描
                JunkInfo junkInfo = event.getJunkInfo();
                int count = event.getProgress();
                Message msg = uiHandler.obtainMessage(4098);
                Bundle bundle = new Bundle();
                bundle.putInt(SYSTEM_CAN_SCAN_PROGRESS, count);
                msg.setData(bundle);
                msg.obj = junkInfo;
                msg.sendToTarget(); // 系统识别过程中的进度刷新
                break;
            case 2:
                // 更新系统缓存列表
                if (junkGroupMap != null) {
                    JunkGroup cacheGroup = junkGroupMap.get(0);
                    cacheGroup.loadingState = 1;
                    // Message 4099 is posted whatever the cache size, since isSystemCacheDone
                    // is set only by that message.
                    uiHandler.obtainMessage(4099)
                            .sendToTarget();
                }
                break;
            default:
                break;
        }
    }
}
