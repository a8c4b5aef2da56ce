/*
 * Builds its three rows in code, each a horizontal row with a weighted label, a value text and a
 * 20 dp check. It keeps parallel arrays of rows, values and checks indexed by the ROW_ constants.
 * reset puts every row back into the dimmed pending state; it runs at construction and in
 * showScanItems. The show*Item calls are independent of each other: each animates only its own
 * row, so a caller that wants them in sequence starts the next one from the previous listener's
 * end.
 */
package com.calmenix.booster.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenix.booster.R;

/**
 * Checklist of the home screen's optimize-all: releasable memory, running processes and boot
 * apps. Each row has a label, a value and a check mark. showScanItems shows the rows, either
 * pending (dimmed, no check) or already done; each show*Item then fills in its value and plays the
 * row's animation, calling the given listener's start and end, and the check appears at the end.
 */
public class OptimizeListContainer extends LinearLayout {

    private static final int ROW_MEMORY = 0;
    private static final int ROW_PROCESS = 1;
    private static final int ROW_BOOT = 2;
    /**
     * Alpha of a row not yet done, and also the start value of its light-up animation, so the fade
     * begins where reset left the row.
     */
    private static final float PENDING_ALPHA = 0.4f;

    /**
     * Filled by addRow in the constructor; indexes 0, 1 and 2 follow ROW_MEMORY, ROW_PROCESS and
     * ROW_BOOT.
     */
    private final View[] rows = new View[3];
    private final TextView[] values = new TextView[3];
    private final ImageView[] checks = new ImageView[3];

    public OptimizeListContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addRow(ROW_MEMORY, R.string.optimize_item_memory);
        addRow(ROW_PROCESS, R.string.optimize_item_process);
        addRow(ROW_BOOT, R.string.optimize_item_boot);
        reset();
    }

    private void addRow(int index, int labelRes) {
        int padding = dp(12);
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(24), padding, dp(24), padding);

        TextView label = new TextView(getContext());
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        label.setText(labelRes);
        // Zero width with weight 1 lets the label take the remaining space, which pushes the value
        // and the check to the right edge.
        row.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        TextView value = new TextView(getContext());
        value.setTextColor(Color.WHITE);
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.addView(value, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ImageView check = new ImageView(getContext());
        check.setImageResource(R.drawable.ic_check_white);
        LayoutParams checkParams = new LayoutParams(dp(20), dp(20));
        checkParams.leftMargin = dp(12);
        row.addView(check, checkParams);

        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rows[index] = row;
        values[index] = value;
        checks[index] = check;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel; for example, 12 dp at density 2.625 is 31.5, plus 0.5 gives
        // 32.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Shows the list with every row pending, or with every row already checked when done.
     */
    public void showScanItems(boolean done) {
        // Resetting first clears the values and checks of an earlier run before the rows are shown
        // again.
        reset();
        setVisibility(VISIBLE);
        if (done) {
            completeItems();
        }
    }

    public void showMemoryItem(String memory, Animator.AnimatorListener listener) {
        showItem(ROW_MEMORY, memory, listener);
    }

    public void showProcessItem(int count, Animator.AnimatorListener listener) {
        // Counts are shown as plain decimal text; the memory row takes a ready-made string.
        showItem(ROW_PROCESS, String.valueOf(count), listener);
    }

    public void showBootItem(int count, Animator.AnimatorListener listener) {
        showItem(ROW_BOOT, String.valueOf(count), listener);
    }

    /**
     * The row lights up from the pending alpha with a short pulse; the check pops in at its end,
     * before the caller's listener hears the end.
     */
    private void showItem(final int index, String value, Animator.AnimatorListener listener) {
        values[index].setText(value);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(rows[index],
                PropertyValuesHolder.ofFloat("alpha", PENDING_ALPHA, 1f),
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.08f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.08f, 1f));
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // showCheck also fixes the row at full alpha. The check is then shrunk to nothing
                // and scaled back to 1 over 200 ms, so it is still growing when the caller's end
                // callback runs.
                showCheck(index);
                checks[index].setScaleX(0f);
                checks[index].setScaleY(0f);
                checks[index].animate().scaleX(1f).scaleY(1f).setDuration(200).start();
            }
        });
        animator.addListener(listener);
        animator.start();
    }

    private void showCheck(int index) {
        rows[index].setAlpha(1f);
        checks[index].setVisibility(VISIBLE);
    }

    /**
     * Marks every row done.
     */
    public void completeItems() {
        // Sets the finished look directly, without animation, on all three rows.
        for (int i = 0; i < rows.length; i++) {
            showCheck(i);
        }
    }

    /**
     * Back to pending rows without values or checks.
     */
    public void reset() {
        for (int i = 0; i < rows.length; i++) {
            rows[i].setAlpha(PENDING_ALPHA);
            // Values are cleared so that a reused list never shows the figures of an earlier scan.
            values[i].setText("");
            // INVISIBLE rather than GONE keeps the check's 20 dp slot, so the value text does not
            // shift when the check appears.
            checks[i].setVisibility(INVISIBLE);
        }
    }
}
