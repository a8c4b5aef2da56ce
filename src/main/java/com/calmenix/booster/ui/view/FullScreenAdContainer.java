/*
 * Inflates the full-screen native ad layout into itself and keeps references to its app-install
 * and content ad views. Both constructors take attributes, so this container can only be created
 * from XML.
 */
package com.calmenix.booster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.calmenix.booster.R;

public class FullScreenAdContainer extends FrameLayout {
    private NativeAppInstallAdView installAdView;
    private NativeContentAdView contentAdView;
    private boolean initialized = false;

    public FullScreenAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FullScreenAdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The static View.inflate with this as the parent attaches the layout's children to this
     * container. The two ad views are looked up by id among them.
     */
    private void initViews() {
        inflate(getContext(), R.layout.full_screen_admob_layout, this);
        installAdView = (NativeAppInstallAdView) findViewById(R.id.admob_full_screen_layout_installed_ad_container);
        contentAdView = (NativeContentAdView) findViewById(R.id.admob_full_screen_layout_content_ad_container);
    }
}
