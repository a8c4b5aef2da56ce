/*
 * Inflates the popup layout into itself and, while touchable is set, asks the BoostController to
 * reattach the popup on each touch-down it sees.
 */
package com.calmenix.booster.accessibility.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.calmenix.booster.R;
import com.calmenix.booster.accessibility.BoostController;

public class PopupContentView extends FrameLayout {


    private boolean touchable = false;

    public PopupContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PopupContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.popupwindow, this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d("PopupContentView", "onInterceptTouchEvent: ");
        // Only ACTION_DOWN triggers the reattach, so one gesture causes one call; the event is not
        // consumed here, since interception is left to the superclass and children still get the
        // touch.
        if (touchable && ev.getAction() == MotionEvent.ACTION_DOWN) {
            BoostController.getInstance().reattachPopup();
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setTouchAble(boolean touchAble){
        touchable = touchAble;
    }


}
