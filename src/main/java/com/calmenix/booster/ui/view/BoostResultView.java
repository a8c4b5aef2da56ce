/*
 * Fills the boost result screen from two containers of its inflated layout. The head container
 * holds at index 0 a head showing how much memory was freed; the entry container holds function
 * entries and optionally an ad view. showMemoryResult replaces the head on each call,
 * refreshFunctionEntries clears the entry container and re-adds the ignore-list and junk-clean
 * entries, and addAdView inserts an ad at the top. Because refreshing removes every child, an ad
 * added before it is lost and has to be added again.
 */
package com.calmenix.booster.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenix.booster.R;
import com.calmenix.booster.ui.activity.BoostResultActivity;
import com.calmenix.booster.ui.activity.IgnoreListActivity;
import com.calmenix.booster.ui.activity.JunkFilesScanActivity;
import com.calmenix.booster.utils.FormattedMemory;
import com.calmenix.booster.utils.MemorySizeFormatter;

public class BoostResultView extends FrameLayout {


    private LinearLayout headContainer;
    private LinearLayout adContainer;

    public BoostResultView(Context context) {
        super(context);
        initViews();
    }

    public BoostResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BoostResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.boost_result_layout, this);
        adContainer = (LinearLayout) findViewById(R.id.boost_result_container);
        headContainer = (LinearLayout) findViewById(R.id.boost_result_root_view);
    }


    //添加功能项
    private void addFunctionItem(int titleResoureId, int summaryResourceId, int btnResId, int iconResId, int iconBgColorId, OnClickListener listener, ViewGroup target) {
        // Inflated without a parent; addView below attaches it after any views already in target.
        View itemView = View.inflate(getContext(), R.layout.boost_result_item_fuction, null);
        ImageView iconView = (ImageView) itemView.findViewById(R.id.ic_function_icon);
        iconView.setImageResource(iconResId);
        // getColor turns the colour resource id into an ARGB value for a plain ColorDrawable
        // behind the icon.
        iconView.setBackground(new ColorDrawable(getContext().getResources().getColor(iconBgColorId)));
        ((TextView) itemView.findViewById(R.id.default_func_entry_title)).setText(titleResoureId);
        ((TextView) itemView.findViewById(R.id.func_desc)).setText(summaryResourceId);
        ((TextView) itemView.findViewById(R.id.boost_result_item_start_btn)).setText(btnResId);
        // The whole item and its start button run the same listener, so either tap does the same.
        itemView.findViewById(R.id.item_container).setOnClickListener(listener);
        itemView.findViewById(R.id.boost_result_item_start_btn).setOnClickListener(listener);
        target.addView(itemView);
    }

    //添加
    private void addFunctionItems(final BoostResultActivity activity) {

        //忽略列表入口
        addFunctionItem(
                R.string.ignore_list_function_entry_title,
                R.string.ignore_list_function_entry_summary,
                R.string.add,
                R.drawable.ic_guide_ignore_list,
                R.color.ignorelist_entry_icon_background, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IgnoreListActivity.startIgnoreList(getContext());
                    }
                }
                , adContainer
        );

        //垃圾清理入口
        addFunctionItem(
                R.string.clean_function_entry_title,
                R.string.clean_function_entry_summary,
                R.string.clean,
                R.drawable.ic_guide_junk_clean,
                R.color.junk_entry_icon_background,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JunkFilesScanActivity.startForJunkClean(getContext());
                        // The result activity closes once the junk scan has been launched.
                        activity.finish();
                    }
                },
                adContainer
        );
    }

    //显示加速结果
    public void showMemoryResult(long memoryRealse, BoostResultActivity activity) {
        // With two children, the view at index 0, where an earlier call put its head, is removed
        // before the new head takes that slot.
        if (headContainer.getChildCount() == 2) {
            headContainer.removeViewAt(0);
        }
        View view = View.inflate(getContext(), R.layout.boost_result_normal_item_head, null);
        headContainer.addView(view, 0);
        TextView textView = (TextView) view.findViewById(R.id.has_done_tv);
        LinearLayout memoryCon = (LinearLayout) view.findViewById(R.id.memory_text);
        TextView textMemoryTV = (TextView) view.findViewById(R.id.result_boost_mem_tv);
        // Nothing freed: the amount views are hidden but keep their space, and the done text is
        // shown instead.
        if (memoryRealse == 0) {
            memoryCon.setVisibility(View.INVISIBLE);
            textMemoryTV.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.VISIBLE);
        } else {
            // The size and unit views are looked up from this whole view, not from the new head,
            // and get the formatted number and unit as separate strings.
            FormattedMemory memory = MemorySizeFormatter.format(getContext().getApplicationContext(), memoryRealse);
            ((TextView) findViewById(R.id.result_mem_title_tv)).setText(memory.size);
            ((TextView) findViewById(R.id.memory_unit)).setText(memory.unit);
        }
    }


    public void addAdView(View view) {
        try {
            Log.d("BoostResultView", "addAdLayout: a");
            // addView throws IllegalStateException when the view already has a parent; here any
            // exception is printed and the ad is left out.
            adContainer.addView(view, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshFunctionEntries(BoostResultActivity activity) {
        if(adContainer.getChildCount()!=0){
            adContainer.removeAllViews();
        }
        addFunctionItems(activity);
    }

}
