/*
 * A debug screen that previews one AdMob native app-install ad in each of the full-screen ad
 * layouts listed in layoutIds. Picking a spinner entry clears the container and starts a new ad
 * load, and the load callback inflates the chosen layout into that container and binds the ad's
 * headline, body, call to action, icon and first image to it. The field nativeAd holds the one
 * live ad: each newly loaded ad destroys the one before it, and onDestroy releases the last.
 */
package com.calmenix.booster.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.calmenix.booster.R;
import com.calmenix.booster.utils.ads.AdHelper;
import com.calmenix.booster.utils.ads.AdmobLoadListener;

import java.util.List;

public class TestAdLayoutActivity extends AppCompatActivity {

    private ArrayAdapter layoutAdapter;
    private NativeAppInstallAdView adContainer;
    private NativeAd nativeAd;
    /**
     * Indexed by spinner position, so the entries of R.array.layout_array must match this array in
     * order, and there can be no more entries than these nine layouts.
     */
    private static final int[] layoutIds = new int[]{
            R.layout.ad_full_boost_result_screen,
            R.layout.ad_style_full_screen_1,
            R.layout.ad_style_full_screen_2,
            R.layout.ad_junk_clean_full_screen,
            R.layout.ad_style_full_screen_4,
            R.layout.ad_style_full_screen_5,
            R.layout.ad_style_full_screen_6,
            R.layout.ad_style_full_screen_7,
            R.layout.ad_style_full_screen_8,

    };

    /**
     * The index is captured by the listener, so the layout used is the one selected when the load
     * started, even if the selection has changed by the time the ad arrives.
     */
    private void loadAd(final int index) {
        AdHelper.loadAdmobAd(this, true, true, "ca-app-pub-0000000000000000/0000000000", new AdmobLoadListener() {
            @Override
            public void onAdFailed() {
            }

            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                // Releases the ad that is shown now before the field is replaced, so only one
                // native ad is held at a time.
                AdHelper.destroyAd(TestAdLayoutActivity.this.nativeAd);
                TestAdLayoutActivity.this.nativeAd = nativeAd;
                // The cast expects the loader to return an app-install ad, because the container
                // is a NativeAppInstallAdView.
                populateAdView((NativeAppInstallAd) nativeAd, adContainer, index);
            }
        });
    }

    private void populateAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adContainer, int layoutIdIndex) {
        // Inflates into the container field and attaches the new layout to it, so the returned
        // view is the container itself and the lookups below search the whole container.
        View inflate = View.inflate(this, layoutIds[layoutIdIndex], this.adContainer);
        ImageView adIcon = (ImageView) inflate.findViewById(R.id.ad_icon);
        ImageView image1 = (ImageView) inflate.findViewById(R.id.image1);
        ImageView image2 = (ImageView) inflate.findViewById(R.id.image2);
        adContainer.setHeadlineView(adContainer.findViewById(R.id.title));
        adContainer.setBodyView(adContainer.findViewById(R.id.summary));
        adContainer.setCallToActionView(adContainer.findViewById(R.id.ad_open));
        adContainer.setIconView(adContainer.findViewById(R.id.ad_icon));
        // If the layout lacks either image1 or image2, image1 is bound as the image view. Only a
        // layout that has both uses image2.
        if (image1 == null || image2 == null) {
            adContainer.setImageView(adContainer.findViewById(R.id.image1));
        } else {
            adContainer.setImageView(adContainer.findViewById(R.id.image2));
        }

        ((TextView) adContainer.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adContainer.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) adContainer.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        // Glide is given the application context, so these image loads are not tied to this
        // activity's lifecycle.
        Context context = adContainer.getContext().getApplicationContext();
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        // Ads with no images keep the layout's default image. The icon below is loaded with no
        // such check.
        if (images.size() > 0) {
            Glide.with(context)
                    .load(images.get(0).getUri())
                    .into((ImageView) adContainer.getImageView());
        }
        Glide.with(context)
                .load(nativeAppInstallAd.getIcon().getUri())
                .into((ImageView) adContainer.getIconView());
        // Registers the ad with the view after all asset views are set, so clicks on them count
        // against this ad.
        adContainer.setNativeAd(nativeAppInstallAd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_ad_layout);
        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        adContainer = (NativeAppInstallAdView) findViewById(R.id.layout_container);
        layoutAdapter = ArrayAdapter.createFromResource(this, R.array.layout_array, android.R.layout.simple_spinner_item);
        layoutAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(layoutAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Removes the previous layout first, because populateAdView adds the new one to
                // the container instead of replacing it.
                if (adContainer.getChildCount() != 0) {
                    adContainer.removeAllViews();
                }
                loadAd(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Shows the spinner once its adapter and listener are in place. Setting the adapter also
        // fires the first selection, which loads an ad into layout 0.
        spinner.setVisibility(View.VISIBLE);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdHelper.destroyAd(nativeAd);
    }
}
