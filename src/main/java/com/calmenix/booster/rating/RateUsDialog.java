/*
 * Rate-us dialog with three buttons: like logs an event to both analytics services and opens the
 * app's store page, dislike logs and opens the feedback screen, and close only dismisses; every
 * button dismisses the dialog.
 */
package com.calmenix.booster.rating;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.calmenix.booster.R;
import com.calmenix.booster.analytics.AnalyticsTracker;
import com.calmenix.booster.analytics.FacebookLogger;
import com.calmenix.booster.ui.activity.settings.FeedbackActivity;
import com.calmenix.booster.utils.CommonUtils;
import com.calmenix.booster.utils.PreferenceHelper;

public class RateUsDialog extends Dialog implements View.OnClickListener{

    /**
     * Kept to start activities; FLAG_ACTIVITY_NEW_TASK is set on each intent so this works when
     * the context is not an activity.
     */
    private Context context;

    public RateUsDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate_us_layout);
        findViewById(R.id.like_it).setOnClickListener(this);
        findViewById(R.id.dislike).setOnClickListener(this);
        findViewById(R.id.close_dialog).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id; unknown ids do nothing.
        switch (v.getId()) {
            case R.id.like_it:
                FacebookLogger.INSTANCE.logEvent("rate_us_like_click");
                AnalyticsTracker.trackEvent("rate_us_category","rate_us_like_click");
                openStore();
                dismiss();
                break;
            case R.id.dislike:
                FacebookLogger.INSTANCE.logEvent("rate_us_dislike_click");
                AnalyticsTracker.trackEvent("rate_us_category","rate_us_dislike_click");
                // A failure to start the feedback screen is ignored and the dialog still closes.
                try {
                    Intent intent = new Intent(context, FeedbackActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception ignored) {
                }
                dismiss();
                break;
            case R.id.close_dialog:
                dismiss();
                break;
            default:
                break;

        }
    }

    /**
     * First tries the store URL in the Play Store app by fixing the package; if that start throws,
     * for example when that app is absent, it opens the same URL with any handler, and only then
     * calls PreferenceHelper.isShowRateUs.
     */
    private void openStore() {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(CommonUtils.getPlayStoreUrl(context.getApplicationContext())));
            rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            rateIntent.setPackage("com.android.vending");
            context.startActivity(rateIntent);
        } catch (Exception e) {
            Uri address = Uri.parse(CommonUtils.getPlayStoreUrl(context.getApplicationContext()));
            Intent open_outside_browser = new Intent(Intent.ACTION_VIEW);
            open_outside_browser.setData(address);
            open_outside_browser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no handler exists either, the exception is swallowed and nothing is shown.
            try {
                context.startActivity(open_outside_browser);
                PreferenceHelper.isShowRateUs(getContext().getApplicationContext());
            } catch (Exception ignored) {
            }
        }
    }
}
