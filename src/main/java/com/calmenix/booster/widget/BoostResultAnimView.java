/*
 * Plays a chained fly-in of a rocket, three stars and the memory texts, or a shorter variant that
 * ends on the reach-to-best text. playCleanAnimation runs a 1000 ms set. When that set ends it
 * starts startFirstAnimation (800 ms), and when that one ends it starts startSecondAnimation (800
 * ms). The caller's listener is attached only to that last set, so its onAnimationEnd comes about
 * 2600 ms plus startDelay after the call. Each stage starts every translation at the value the
 * stage before it left, so the hand-off shows no jump. playResultAnimation is a separate
 * single-set path that attaches the caller's listener directly.
 */
package com.calmenix.booster.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmenix.booster.R;
import com.calmenix.booster.utils.FormattedMemory;
import com.calmenix.booster.utils.CommonUtils;
import com.calmenix.booster.utils.MemorySizeFormatter;

public class BoostResultAnimView extends FrameLayout {

    /**
     * 清除结果文字控件
     */
    private TextView cleanResultText;

    /**
     * The three stars share the same PropertyValuesHolders within each stage, so they move as one
     * group.
     */
    private ImageView starOne;

    private ImageView starTwo;

    private ImageView starThree;

    private ImageView rocketImage;

    private TextView releaseText;

    private TextView reachToBestText;

    private RelativeLayout memoryTextContainer;

    public BoostResultAnimView(Context context) {
        super(context);
        initViews();
    }

    public BoostResultAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BoostResultAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflating with attachToRoot true adds the layout under this view and returns this view, so
     * every lookup here searches the same tree; an id missing from include_boost_result_anim
     * leaves its field null.
     */
    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View animContentView = layoutInflater.inflate(R.layout.include_boost_result_anim, this, true);
        starOne = (ImageView) animContentView.findViewById(R.id.star_1);
        starTwo = (ImageView) animContentView.findViewById(R.id.star_2);
        starThree = (ImageView) animContentView.findViewById(R.id.star_3);
        rocketImage = (ImageView) animContentView.findViewById(R.id.img_rocket);
        cleanResultText = (TextView) animContentView.findViewById(R.id.clean_result_tv);
        releaseText = (TextView) animContentView.findViewById(R.id.release_tv);
        reachToBestText = (TextView) animContentView.findViewById(R.id.reach_to_best_tv);
        memoryTextContainer = (RelativeLayout) findViewById(R.id.clean_memory_text_container);
    }

    /**
     * 开始加速
     */
    private void startFirstAnimation(final AnimatorListenerAdapter listener) {
        // Runs when playCleanAnimation's set ends; the rocket picks up at -30, where that set left
        // its translationX, and moves on to -10.
        PropertyValuesHolder rocketValueTranX = PropertyValuesHolder.ofFloat("translationX", -30f, -10f);
        ObjectAnimator rocketAnim = ObjectAnimator.ofPropertyValuesHolder(rocketImage, rocketValueTranX);
        rocketAnim.setInterpolator(new DecelerateInterpolator());
        rocketAnim.setDuration(800);

        // Rotation 20 shows the same angle as the 380 the stars ended on, and translationX resumes
        // from 10, so the stars continue without a jump.
        PropertyValuesHolder starPvhRotation = PropertyValuesHolder.ofFloat("rotation", 20f, 60f);
        PropertyValuesHolder starPvhTranX = PropertyValuesHolder.ofFloat("translationX", 10f, 0f);
        // Property names are resolved by reflection to the View setters, so a misspelt name shows
        // up only at run time.
        ObjectAnimator starOneAnim = ObjectAnimator.ofPropertyValuesHolder(starOne, starPvhRotation, starPvhTranX);
        ObjectAnimator starTwoAnim = ObjectAnimator.ofPropertyValuesHolder(starTwo, starPvhRotation, starPvhTranX);
        ObjectAnimator starThreeAnim = ObjectAnimator.ofPropertyValuesHolder(starThree, starPvhRotation, starPvhTranX);
        starOneAnim.setInterpolator(new LinearInterpolator());
        starOneAnim.setDuration(800);
        starTwoAnim.setInterpolator(new LinearInterpolator());
        starTwoAnim.setDuration(800);
        starThreeAnim.setInterpolator(new LinearInterpolator());
        starThreeAnim.setDuration(800);

        // cleanResultText was left at (-15, 10) by playCleanAnimation's releaseAnimator and now
        // settles to (-10, 0).
        PropertyValuesHolder resultPvhTranX = PropertyValuesHolder.ofFloat("translationX", -15f, -10f);
        PropertyValuesHolder resultPvhTranY = PropertyValuesHolder.ofFloat("translationY", 10f, 0f);
        ObjectAnimator resultAnimator = ObjectAnimator.ofPropertyValuesHolder(cleanResultText, resultPvhTranX, resultPvhTranY);
        resultAnimator.setDuration(800);
        resultAnimator.setInterpolator(new DecelerateInterpolator());

        // releaseText slides in from 400 px left and 100 px below, and is made visible when this
        // animator starts.
        PropertyValuesHolder releasePvhTranX = PropertyValuesHolder.ofFloat("translationX", -400f, -15f);
        PropertyValuesHolder releasePvhTranY = PropertyValuesHolder.ofFloat("translationY", 100f, 0f);
        ObjectAnimator releaseAnimator = ObjectAnimator.ofPropertyValuesHolder(releaseText, releasePvhTranX, releasePvhTranY);
        releaseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                releaseText.setVisibility(VISIBLE);
            }
        });
        releaseAnimator.setDuration(600);
        releaseAnimator.setInterpolator(new DecelerateInterpolator());

        // All six animators start together; the set ends when the longest, 800 ms, finishes, so
        // releaseText's 600 ms slide ends early and holds its end value.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(rocketAnim).with(starOneAnim)
                .with(starTwoAnim)
                .with(starThreeAnim)
                .with(releaseAnimator)
                .with(resultAnimator);
        // The caller's listener is passed along, not attached here, so it gets no callbacks from
        // this stage.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startSecondAnimation(listener);
            }
        });
        animatorSet.start();
    }

    /**
     * Final stage: rocket, cleanResultText and releaseText ease from where the previous stage left
     * them to translationX 0, and the stars turn from 60 to 70 degrees.
     */
    private void startSecondAnimation(final AnimatorListenerAdapter listener) {
        PropertyValuesHolder pvhTranX = PropertyValuesHolder.ofFloat("translationX", -10f, 0f);
        ObjectAnimator rocketAnim = ObjectAnimator.ofPropertyValuesHolder(rocketImage, pvhTranX);
        rocketAnim.setInterpolator(new LinearInterpolator());
        rocketAnim.setDuration(800);

        PropertyValuesHolder starPvhRotation = PropertyValuesHolder.ofFloat("rotation", 60f, 70f);
        ObjectAnimator starOneAnim = ObjectAnimator.ofPropertyValuesHolder(starOne, starPvhRotation);
        ObjectAnimator starTwoAnim = ObjectAnimator.ofPropertyValuesHolder(starTwo, starPvhRotation);
        ObjectAnimator starThreeAnim = ObjectAnimator.ofPropertyValuesHolder(starThree, starPvhRotation);
        starOneAnim.setInterpolator(new LinearInterpolator());
        starOneAnim.setDuration(800);
        starTwoAnim.setInterpolator(new LinearInterpolator());
        starTwoAnim.setDuration(800);
        starThreeAnim.setInterpolator(new LinearInterpolator());
        // Star three finishes after 600 ms while the set still runs for 800 ms.
        starThreeAnim.setDuration(600);

        ObjectAnimator resultAnimator = ObjectAnimator.ofFloat(cleanResultText, "translationX", -10, 0);
        resultAnimator.setDuration(800);
        resultAnimator.setInterpolator(new DecelerateInterpolator());

        PropertyValuesHolder releasePvhTranX = PropertyValuesHolder.ofFloat("translationX", -15f, 0f);
        ObjectAnimator releaseAnimator = ObjectAnimator.ofPropertyValuesHolder(releaseText, releasePvhTranX);
        releaseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                releaseText.setVisibility(VISIBLE);
            }
        });
        releaseAnimator.setDuration(400);
        releaseAnimator.setInterpolator(new DecelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(rocketAnim).with(starOneAnim)
                .with(starTwoAnim)
                .with(starThreeAnim)
                .with(releaseAnimator)
                .with(resultAnimator);
        // The caller's onAnimationEnd fires here, at the end of the whole chain.
        animatorSet.addListener(listener);
        animatorSet.start();
    }

    /**
     * memoryBytes is the total the counter counts up to; startDelay applies only to this first
     * set, and listener is handed through both follow-up stages to the last one.
     */
    public void playCleanAnimation(final long memoryBytes, long startDelay, final AnimatorListenerAdapter listener) {
        // The rocket flies in from 800 px left and 400 px below and stops at -30, the value
        // startFirstAnimation resumes from.
        PropertyValuesHolder rocketPvhTranX = PropertyValuesHolder.ofFloat("translationX", -800f, -30);
        PropertyValuesHolder rocketPvhY = PropertyValuesHolder.ofFloat("translationY", 400f, 0f);
        ObjectAnimator rocketAnimator = ObjectAnimator.ofPropertyValuesHolder(rocketImage, rocketPvhTranX, rocketPvhY);
        rocketAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rocketAnimator.setDuration(1000);

        // 20 to 380 is one full turn, ending on an angle that looks the same as 20.
        PropertyValuesHolder starPvhRotation = PropertyValuesHolder.ofFloat("rotation", 20f, 380f);
        // Stars start offset to the right by CommonUtils.dpToPx(getContext(), 40) and stop at 10,
        // where the next stage continues.
        PropertyValuesHolder starPvhTranX = PropertyValuesHolder.ofFloat("translationX", CommonUtils.dpToPx(getContext(), 40), 10);

        ObjectAnimator starOneAnim = ObjectAnimator.ofPropertyValuesHolder(starOne, starPvhRotation, starPvhTranX);
        ObjectAnimator starTwoAnim = ObjectAnimator.ofPropertyValuesHolder(starTwo, starPvhRotation, starPvhTranX);
        ObjectAnimator starThreeAnim = ObjectAnimator.ofPropertyValuesHolder(starThree, starPvhRotation, starPvhTranX);
        starOneAnim.setInterpolator(new LinearInterpolator());
        starOneAnim.setDuration(1000);
        starTwoAnim.setInterpolator(new LinearInterpolator());
        starTwoAnim.setDuration(1000);
        starThreeAnim.setInterpolator(new LinearInterpolator());
        starThreeAnim.setDuration(1000);

        // A plain 0-to-1 animator drives the memory counter: each frame scales memoryBytes by the
        // decelerated fraction, so the number rises fast, then slows, and reaches memoryBytes at
        // the end.
        ValueAnimator resultAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        resultAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // The cast truncates; for memoryBytes 150,000,000 at fraction 0.5 the text shows
                // the formatted size of 75,000,000 bytes.
                long memory = (long) (memoryBytes * fraction);
                FormattedMemory formattedMemory = MemorySizeFormatter.format(BoostResultAnimView.this.getContext().getApplicationContext(), memory);
                cleanResultText.setText(formattedMemory.toString());
            }
        });
        resultAnimator.setInterpolator(new DecelerateInterpolator());
        resultAnimator.setDuration(1000);

        PropertyValuesHolder releasePvhTranX = PropertyValuesHolder.ofFloat("translationX", -400f, -15f);
        PropertyValuesHolder releasePvhY = PropertyValuesHolder.ofFloat("translationY", 100f, 10f);
        // releaseAnimator here moves cleanResultText, from (-400, 100) to (-15, 10), the position
        // startFirstAnimation resumes from.
        ObjectAnimator releaseAnimator = ObjectAnimator.ofPropertyValuesHolder(cleanResultText, releasePvhTranX, releasePvhY);
        releaseAnimator.setDuration(1000);
        releaseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(rocketAnimator).with(starOneAnim)
                .with(starTwoAnim)
                .with(starThreeAnim)
                .with(resultAnimator)
                .with(releaseAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // This view and the rocket are made visible from the set's start callback, so a
                // caller may leave them hidden beforehand.
                setVisibility(VISIBLE);
                rocketImage.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Advances to the next stage; cancelling an AnimatorSet also calls onAnimationEnd,
                // so a cancelled stage still starts the next one.
                startFirstAnimation(listener);
            }
        });
        // The following stages start as soon as the one before ends, with no delay of their own.
        animatorSet.setStartDelay(startDelay);
        animatorSet.start();
    }

    /**
     * 火箭与星星飞入后显示“已达最佳”文字
     */
    public void playResultAnimation(long startDelay, final AnimatorListenerAdapter listener) {
        // Rocket and stars fly straight to translation 0, where playCleanAnimation stops them
        // short for its follow-up stages.
        PropertyValuesHolder rocketPvhTranX = PropertyValuesHolder.ofFloat("translationX", -800f, 0);
        PropertyValuesHolder rocketPvhY = PropertyValuesHolder.ofFloat("translationY", 400f, 0f);
        ObjectAnimator rocketAnimator = ObjectAnimator.ofPropertyValuesHolder(rocketImage, rocketPvhTranX, rocketPvhY);
        rocketAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                rocketImage.setVisibility(VISIBLE);
            }
        });
        rocketAnimator.setInterpolator(new DecelerateInterpolator());
        rocketAnimator.setDuration(1000);

        PropertyValuesHolder starPvhRotation = PropertyValuesHolder.ofFloat("rotation", 20f, 380f);
        // Stars end at translationX 0 and rotation 380, and no later step moves them.
        PropertyValuesHolder starPvhTranX = PropertyValuesHolder.ofFloat("translationX", CommonUtils.dpToPx(getContext(), 40), 0);

        ObjectAnimator starOneAnim = ObjectAnimator.ofPropertyValuesHolder(starOne, starPvhRotation, starPvhTranX);
        ObjectAnimator starTwoAnim = ObjectAnimator.ofPropertyValuesHolder(starTwo, starPvhRotation, starPvhTranX);
        ObjectAnimator starThreeAnim = ObjectAnimator.ofPropertyValuesHolder(starThree, starPvhRotation, starPvhTranX);
        starOneAnim.setInterpolator(new LinearInterpolator());
        starOneAnim.setDuration(1000);
        starTwoAnim.setInterpolator(new LinearInterpolator());
        starTwoAnim.setDuration(1000);
        starThreeAnim.setInterpolator(new LinearInterpolator());
        starThreeAnim.setDuration(1000);

        PropertyValuesHolder releasePvhTranX = PropertyValuesHolder.ofFloat("translationX", -400f, 0);
        PropertyValuesHolder releasePvhY = PropertyValuesHolder.ofFloat("translationY", 100f, 0f);
        // reachToBestText slides from (-400, 100) to its rest position over 800 ms.
        ObjectAnimator releaseAnimator = ObjectAnimator.ofPropertyValuesHolder(reachToBestText, releasePvhTranX, releasePvhY);
        releaseAnimator.setDuration(800);
        releaseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The memory text container is hidden only when this slide begins, after the 1000
                // ms fly-in, so the two texts swap at that moment.
                memoryTextContainer.setVisibility(GONE);
                reachToBestText.setVisibility(VISIBLE);
            }
        });
        releaseAnimator.setInterpolator(new DecelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        // before() queues the text slide after the group of four, giving 1000 + 800 = 1800 ms; the
        // caller's listener hears the set end at that point plus startDelay.
        animatorSet.play(rocketAnimator).with(starOneAnim)
                .with(starTwoAnim)
                .with(starThreeAnim)
                .before(releaseAnimator);
        animatorSet.addListener(listener);
        animatorSet.setStartDelay(startDelay);
        animatorSet.start();
    }

    public void setBoostText(String text) {
        // Sets releaseText, the label that startFirstAnimation slides in during
        // playCleanAnimation's chain.
        releaseText.setText(text);
    }

    public void setReachToBestText(String text) {
        // Sets the label that playResultAnimation slides in after its fly-in.
        reachToBestText.setText(text);
    }
}
