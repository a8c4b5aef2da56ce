/*
 * Inflates view_setting_menu into itself and uses one click handler for the two menu entries and
 * for the whole overlay. Any click, whether on an entry or elsewhere, ends by hiding the overlay.
 */
package com.calmenix.booster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.calmenix.booster.R;
import com.calmenix.booster.ui.activity.settings.SettingsActivity;
import com.calmenix.booster.ui.activity.settings.SmartLockerSettingsActivity;

/**
 * Overlay menu of the home title's right button. An entry opens its settings screen and closes
 * the menu; a tap anywhere outside the entries only closes it.
 */
public class SettingMenuView extends FrameLayout implements View.OnClickListener {

    public SettingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_setting_menu, this);
        findViewById(R.id.setting_menu_settings).setOnClickListener(this);
        findViewById(R.id.setting_menu_smart_locker).setOnClickListener(this);
        // A click on the overlay itself carries the view's own id and falls to the default branch,
        // which only closes the menu.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_menu_settings:
                SettingsActivity.start(getContext());
                break;
            case R.id.setting_menu_smart_locker:
                SmartLockerSettingsActivity.start(getContext());
                break;
            default:
                break;
        }
        // GONE also frees the overlay's space in the parent's layout until it is shown again.
        setVisibility(GONE);
    }
}
