/*
 * Loads native ads from two ad networks and puts the Google ones on screen. Facebook loads go
 * through loadFacebookAd or loadFacebookAdSimple, which check the returned assets and hand a
 * FacebookNativeAdBean to a FacebookAdListener; getPlacementId picks which Facebook placement to
 * use from the SIM country. Google loads go through loadAdmobAd, which reports to an
 * AdmobLoadListener. The caller then passes the loaded ad to inflateAdView, passes the returned
 * view to bindAdView, and calls destroyAd when the ad is no longer shown. Every method is static,
 * and the only shared state is the fixed country set.
 */
package com.calmenix.booster.utils.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.ImpressionListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.calmenix.booster.R;
import com.calmenix.booster.utils.CommonUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdHelper {

    /**
     * Picks a layout by the runtime subtype of the ad, so the view it returns already holds the
     * matching NativeAdView subclass that bindAdView casts to. It returns null when either
     * argument is null or when the ad is neither an app-install nor a content ad.
     */
    public static View inflateAdView(Activity activity, NativeAd nativeAd){
        View view = null;
        if(activity == null || nativeAd == null){
            return view;
        }
        LayoutInflater inflater = activity.getLayoutInflater();

        if (nativeAd instanceof NativeAppInstallAd) {
            // The view is inflated with no parent, so the caller must attach it to a container
            // itself.
            view = inflater.inflate(R.layout.ad_app_install, null);
        } else if (nativeAd instanceof NativeContentAd) {
            view = inflater.inflate(R.layout.ad_content, null);
        }
        return view;
    }


    // country codes that get the primary placement
    public static final Set<String> allowedCountries = new HashSet<>();

    static {
        allowedCountries.addAll(Arrays.asList("au", "us", "ca", "nz", "jp", "nl", "se", "kr",
                "de", "gb", "fr", "hk", "sg"));
    }


    /**
     * The SIM country code is looked up in allowedCountries. The lookup is an exact,
     * case-sensitive match against lowercase codes: "us" gets the primary placement, while "in",
     * "US" or null (which HashSet.contains simply reports as absent) get the default one.
     */
    public static String getPlacementId(Context activity) {
        String countryCode = CommonUtils.getSimCountryCode(activity);

        String placementId;
        if (allowedCountries.contains(countryCode)) {
            placementId = "YOUR_FACEBOOK_PLACEMENT_ID_PRIMARY";
        } else {
            placementId = "YOUR_FACEBOOK_PLACEMENT_ID_DEFAULT";
        }
        return placementId;
    }

    /**
     * Starts an asynchronous Facebook native ad load, and every result arrives through listener. A
     * click is forwarded to listener and also starts a fresh load through loadFacebookAdSimple
     * with the same placement and listener, so the same listener later receives onAdLoaded or
     * onAdFailed again for the replacement ad.
     */
    public static void loadFacebookAd(final Context context, final String placementId, final FacebookAdListener listener) {
        final com.facebook.ads.NativeAd nativeAd = new com.facebook.ads.NativeAd(context, placementId);
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                Log.d("AdHelper", "ad view onCropError:" + error.getErrorMessage());
                if (listener != null) {
                    listener.onAdFailed();
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("AdHelper", "ad view onAdLoaded");

                // Only the ad object created above is accepted; a callback for any other ad is
                // ignored, and in that case listener hears nothing.
                if (ad == nativeAd) {
                    String adTitle = nativeAd.getAdTitle();
                    com.facebook.ads.NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();

                    com.facebook.ads.NativeAd.Image adIconImage = nativeAd.getAdIcon();

                    String socialContext = nativeAd.getAdSocialContext();

                    nativeAd.getAdCallToAction();

                    String body = nativeAd.getAdBody();

                    FacebookNativeAdBean fbAdBean = new FacebookNativeAdBean();

                    // A result counts as usable only when the title, cover image and icon are all
                    // present; body and social context may be null. If any of the three is
                    // missing, listener gets onAdFailed instead of a bean.
                    if(adTitle != null && adCoverImage != null && adIconImage != null){

                        fbAdBean.title = adTitle;
                        fbAdBean.coverImgUrl = adCoverImage.getUrl();
                        fbAdBean.iconForAdUrl = adIconImage.getUrl();
                        fbAdBean.body = body;
                        fbAdBean.socialContext = socialContext;
                        // The bean keeps the SDK ad object so that the caller can still register
                        // views with it or destroy it.
                        fbAdBean.nativeAd = nativeAd;

                        listener.onAdLoaded(fbAdBean);
                    } else {
                        listener.onAdFailed();
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("AdHelper", "ad view onAdClicked");
                if (listener != null) {
                    listener.onAdClicked(ad);
                    // The replacement load uses the simple variant, whose click handler only
                    // forwards the click, so a click on the replacement ad never triggers another
                    // reload.
                    loadFacebookAdSimple(context, placementId, listener);
                }
            }
        });

        nativeAd.setImpressionListener(new ImpressionListener() {
            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("AdHelper", "on ad impression");
            }
        });

        // Both listeners must be set before this call so that no early callback is missed.
        nativeAd.loadAd();
    }

    /**
     * Registers a loaded-callback only for the formats whose flag is true, so a format left
     * disabled is never delivered to listener. The application context is used so that the loader
     * does not hold on to an activity.
     */
    public static void loadAdmobAd(Context context, boolean isAppInstallAdEnabled,
                                   boolean isContentAdEnabled, String placementId, final AdmobLoadListener listener) {
        AdLoader.Builder builder = new AdLoader.Builder(context.getApplicationContext(), placementId);
        if (isAppInstallAdEnabled) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    Log.d("AdHelper", "onAppInstallAdLoaded: ");
                    listener.onAdLoaded(ad);
                }
            });
        }
        if (isContentAdEnabled) {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd ad) {
                    Log.d("AdHelper", "onContentAdLoaded: ");
                    listener.onAdLoaded(ad);
                }
            });
        }

        // With URLs returned for image assets, the images arrive as URIs rather than drawables,
        // which is why bindAppInstallAd and bindContentAd fetch them with Glide.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setReturnUrlsForImageAssets(true).build();
        builder.withNativeAdOptions(adOptions);

        // Any load failure is logged with its integer error code and turned into onAdFailed. A
        // success reaches listener only through the per-format callbacks above.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("AdHelper", "onAdFailedToLoad: " + errorCode);
                listener.onAdFailed();
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * The container with id admob_native_ad_container must be the NativeAdView subclass that
     * matches the ad type, as produced by inflateAdView for the same ad; otherwise the cast throws
     * ClassCastException.
     */
    public static void bindAdView(View adView, NativeAd nativeAd) {
        if(adView == null || nativeAd == null){
            return;
        }
        NativeAdView adContainer = (NativeAdView)adView.findViewById(R.id.admob_native_ad_container);
        if (nativeAd instanceof NativeAppInstallAd) {
            NativeAppInstallAd installAd = (NativeAppInstallAd) nativeAd;
            NativeAppInstallAdView actualAdView = (NativeAppInstallAdView)adContainer;
            bindAppInstallAd(installAd, actualAdView);
        }


        if (nativeAd instanceof NativeContentAd) {
            NativeContentAd contentAd = (NativeContentAd) nativeAd;
            NativeContentAdView actualAdView = (NativeContentAdView)adContainer;
            bindContentAd(contentAd, actualAdView);
        }
    }




    /**
     * Releases the SDK resources of either ad subtype. A null ad, or an ad of another subtype, is
     * ignored.
     */
    public static void destroyAd(NativeAd nativeAd){
        if(nativeAd != null){
            if(nativeAd instanceof NativeAppInstallAd){
                NativeAppInstallAd appInstallAd = (NativeAppInstallAd)nativeAd;
                appInstallAd.destroy();

            } else if(nativeAd instanceof NativeContentAd){
                NativeContentAd contentAd = (NativeContentAd)nativeAd;
                contentAd.destroy();
            }
        }
    }


    /**
     * The asset views are registered first, so the getters below return them; the text fields are
     * then filled and setNativeAd is called last. Glide uses the application context, so image
     * loads follow the application's lifecycle rather than that of an activity.
     */
    public static void bindAppInstallAd(NativeAppInstallAd appInstallAd, NativeAppInstallAdView adView){
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setImageView(adView.findViewById(R.id.ad_iv));

        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        Context context = adView.getContext().getApplicationContext();
        List<NativeAd.Image> imgs = appInstallAd.getImages();
        // Only the first image is shown, and an empty list leaves the image view untouched. The
        // icon, unlike the images, is loaded without any check.
        if (imgs.size() > 0) {
            //binding the resource to the view
            Glide.with(context).load(imgs.get(0).getUri()).into((ImageView) adView.getImageView());
        }

        Glide.with(context).load(appInstallAd.getIcon().getUri()).into((ImageView) adView.getIconView());
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(appInstallAd);
    }

    /**
     * Follows the same order as bindAppInstallAd, except that the logo is optional here.
     */
    public static void bindContentAd(NativeContentAd contentAd, NativeContentAdView adView){
        adView.setHeadlineView(adView.findViewById(R.id.ad_title_tv));
        adView.setImageView(adView.findViewById(R.id.ad_cover_iv));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_cta_tv));
        adView.setLogoView(adView.findViewById(R.id.ad_icon));

        ((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(contentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
        List<NativeAd.Image> imgs = contentAd.getImages();
        Context context = adView.getContext().getApplicationContext();
        if (imgs.size() > 0) {
            Glide.with(context).load(imgs.get(0).getUri()).into((ImageView) adView.getImageView());

        }

        if(contentAd.getLogo() == null){
            // INVISIBLE rather than GONE keeps the logo's space, so the layout does not shift when
            // an ad has no logo.
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            Glide.with(context).load(contentAd.getLogo().getUri()).into((ImageView)adView.getLogoView());

            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(contentAd);
    }


    /**
     * Same flow as loadFacebookAd with two differences: the title may be null, since only the
     * cover and icon images are required, and a click is only forwarded without starting a new
     * load.
     */
    public static void loadFacebookAdSimple(final Context context, String placementId, final FacebookAdListener listener) {
        final com.facebook.ads.NativeAd nativeAd = new com.facebook.ads.NativeAd(context, placementId);
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                Log.d("AdHelper", "ad view onCropError:" + error.getErrorMessage());
                if (listener != null) {
                    listener.onAdFailed();
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("AdHelper", "ad view onAdLoaded");

                if (ad == nativeAd) {
                    String adTitle = nativeAd.getAdTitle();
                    com.facebook.ads.NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();

                    com.facebook.ads.NativeAd.Image adIconImage = nativeAd.getAdIcon();

                    String socialContext = nativeAd.getAdSocialContext();

                    nativeAd.getAdCallToAction();

                    String body = nativeAd.getAdBody();

                    FacebookNativeAdBean fbAdBean = new FacebookNativeAdBean();

                    // The early return keeps getUrl from being called on a missing image.
                    if (adCoverImage == null || adIconImage == null) {
                        listener.onAdFailed();
                        return;
                    }
                    fbAdBean.title = adTitle;
                    fbAdBean.coverImgUrl = adCoverImage.getUrl();
                    fbAdBean.iconForAdUrl = adIconImage.getUrl();
                    fbAdBean.body = body;
                    fbAdBean.socialContext = socialContext;
                    fbAdBean.nativeAd = nativeAd;

                    listener.onAdLoaded(fbAdBean);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("AdHelper", "ad view onAdClicked");
                if (listener != null) {
                    listener.onAdClicked(ad);
                }
            }
        });

        nativeAd.setImpressionListener(new ImpressionListener() {
            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("AdHelper", "on ad impression");
            }
        });

        nativeAd.loadAd();
    }
}
