/*
 * Shows the outcome of a boost or a junk clean: which icon and which follow-up guides appear, and
 * either the freed-memory figure or a done message. The constructors inflate the layout and cache
 * its children, and callers then call showResult and setStartExtraListener on them. Both of those
 * methods assume the children were found.
 */
package com.calmenix.booster.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenix.booster.R;
import com.calmenix.booster.accessibility.AccessibilityUtils;
import com.calmenix.booster.utils.FormattedMemory;
import com.calmenix.booster.utils.MemorySizeFormatter;

public class CleanResultView extends FrameLayout {
    private TextView hasDoneText;
    private LinearLayout memoryTextLayout;
    private TextView boostMemText;
    private ImageView entryIcon;
    private LinearLayout junkCleanGuide, boostGuide, ignoreListGuide, accessibilityGuide;
    private TextView openBoostText, openIgnoreListText, openJunkCleanText;
    private FrameLayout adWrapper;

    public CleanResultView(Context context) {
        super(context);
        initViews();
    }

    public CleanResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CleanResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflating with attachToRoot set to true puts the layout's children directly inside this
     * FrameLayout, so every lookup below finds a child of this view.
     */
    private void initViews() {
        LayoutInflater inflater= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView=inflater.inflate(R.layout.boost_result_admobie_layout,this,true);
        hasDoneText= (TextView) rootView.findViewById(R.id.has_done_tv);
        memoryTextLayout= (LinearLayout) rootView.findViewById(R.id.memory_text);
        boostMemText= (TextView) rootView.findViewById(R.id.result_boost_mem_tv);
        entryIcon= (ImageView) rootView.findViewById(R.id.func_entry_icon_white);
        junkCleanGuide= (LinearLayout) rootView.findViewById(R.id.guide_junk_clean);
        boostGuide= (LinearLayout) rootView.findViewById(R.id.guide_phone_boost);
        ignoreListGuide= (LinearLayout) rootView.findViewById(R.id.guide_ignore_list);
        accessibilityGuide= (LinearLayout) rootView.findViewById(R.id.guide_accessibility);
        openBoostText= (TextView) rootView.findViewById(R.id.open_func_boost);
        openIgnoreListText= (TextView) rootView.findViewById(R.id.open_func_ignorelist);
        openJunkCleanText= (TextView) rootView.findViewById(R.id.open_func_junk_clean);
        adWrapper= (FrameLayout) rootView.findViewById(R.id.admobWrapper);
    }

    /**
     * The from value picks the branch: "from_junk_clean" means a junk clean finished, and any
     * other value, null included, is handled as a boost. The isEmpty check keeps a null from
     * reaching equals. This method only ever makes a guide visible and never hides one, so a guide
     * shown by an earlier call stays on screen.
     */
    public void showResult(long showSize,String from){
        if (!TextUtils.isEmpty(from)&&from.equals("from_junk_clean")) {
            entryIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_junk_clean_white));
            boostGuide.setVisibility(VISIBLE);
        }else{
            entryIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_boost_white));
            ignoreListGuide.setVisibility(VISIBLE);
            junkCleanGuide.setVisibility(VISIBLE);
            // The accessibility guide appears only while the accessibility check reports the
            // feature as off.
            if (!AccessibilityUtils.isAccessibilityEnabled(getContext())) {
                accessibilityGuide.setVisibility(VISIBLE);
            }
        }
        // A size of exactly zero means nothing was freed, so the figure is hidden and the done
        // text is shown instead. INVISIBLE rather than GONE keeps the space the figure takes in
        // the layout.
        if (showSize == 0) {
            memoryTextLayout.setVisibility(INVISIBLE);
            boostMemText.setVisibility(INVISIBLE);
            hasDoneText.setVisibility(View.VISIBLE);
            // For a boost the done text keeps whatever text the layout gives it, and only a junk
            // clean replaces it with the "cleaned" string.
            if (!TextUtils.isEmpty(from)&&from.equals("from_junk_clean")) {
                hasDoneText.setText(getContext().getString(R.string.has_been_cleaned));
            }
        } else {
            // The formatter splits the byte count into a number and a unit, which go into two
            // separate text views.
            FormattedMemory mem = MemorySizeFormatter.format(getContext().getApplicationContext(), showSize);
            ((TextView) findViewById(R.id.result_mem_title_tv)).setText(mem.size);
            ((TextView) findViewById(R.id.memory_unit)).setText(mem.unit);
        }

    }

    /**
     * All three "open" links share one listener, so that listener has to tell them apart from the
     * View it receives.
     */
    public void setStartExtraListener(OnClickListener listener) {
        openBoostText.setOnClickListener(listener);
        openIgnoreListText.setOnClickListener(listener);
        openJunkCleanText.setOnClickListener(listener);
    }
}
