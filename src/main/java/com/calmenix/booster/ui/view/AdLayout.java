/*
 * Inflates a native ad layout into this FrameLayout and keeps references to the views inside it.
 * coverFadeAnimator is a Glide ViewPropertyAnimation.Animator that fades the view Glide hands it
 * from transparent to opaque over 500 ms. It fades the two cover background views in step when
 * both were found.
 */
package com.calmenix.booster.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.ViewPropertyAnimation;
import com.calmenix.booster.R;
import com.calmenix.booster.widget.MaterialRippleLayout;

public class AdLayout extends FrameLayout {

    private MaterialRippleLayout actionButton;
    private ImageView adIcon;
    private TextView adBody;
    private TextView adTitle;
    private LinearLayout adLayout;
    private ImageView adImage;
    private TextView adCallToAction;
    private View coverBgMiddle;
    private View coverBgBottom;

    public AdLayout(Context context) {
        super(context);
        initViews(context);
    }

    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // With this as root, inflate attaches the layout here and returns this, so lookups through
        // view and plain findViewById search the same tree.
        View view = inflater.inflate(R.layout.include_ad_layout_main_page, this);
        adImage = (ImageView) view.findViewById(R.id.native_ad_image);
        adIcon = (ImageView) view.findViewById(R.id.native_ad_icon);
        adBody = (TextView) view.findViewById(R.id.native_ad_body);
        adCallToAction = (TextView) view.findViewById(R.id.native_ad_call_to_action);
        actionButton = (MaterialRippleLayout) view.findViewById(R.id.ad_action_btn);
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        adTitle = (TextView) findViewById(R.id.native_ad_title);

        // findViewById returns null when the layout lacks these ids; the animator checks both
        // before touching them.
        coverBgMiddle = findViewById(R.id.ad_cover_bg_middle);
        coverBgBottom = findViewById(R.id.ad_cover_bg_bottom);
    }

    private ViewPropertyAnimation.Animator coverFadeAnimator = new ViewPropertyAnimation.Animator() {
        @Override
        public void animate(final View v) {
            // Everything is hidden before the animator starts so none of it shows at full opacity
            // before the first frame.
            v.setAlpha(0.0f);
            if (coverBgBottom != null && coverBgMiddle != null) {
                coverBgBottom.setAlpha(0.0f);
                coverBgMiddle.setAlpha(0.0f);
            }

            final ValueAnimator fadeInAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
            fadeInAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value runs from 0 to 1 and is applied to all three views on
                    // each frame, so they always share the same alpha.
                    float val = (Float) animation.getAnimatedValue();
                    v.setAlpha(val);
                    if (coverBgBottom != null && coverBgMiddle != null) {
                        coverBgBottom.setAlpha(val);
                        coverBgMiddle.setAlpha(val);
                    }
                }
            });
            fadeInAnim.setDuration(500);
            fadeInAnim.start();
        }
    };
}
