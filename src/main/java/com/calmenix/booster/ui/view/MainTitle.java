/*
 * A title bar built from XML attributes. It holds a title text, optional left and right ripple
 * buttons with icons, and a red dot whose visibility follows a stored boolean preference. initView
 * reads the styled attributes, inflates the bar and applies any values that were given. The public
 * setters then change the icons, the listeners and the text at runtime.
 */
package com.calmenix.booster.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmenix.booster.R;
import com.calmenix.booster.utils.PreferenceHelper;

public class MainTitle extends RelativeLayout {
    private TextView titleText;
    private String title;
    private ImageView leftIcon,rightIcon;
    private Drawable leftButtonDrawable, rightButtonDrawable;
    private RippleView leftButton,rightButton;
    private ImageView redPoint;

    /**
     * Only the constructors that take attributes inflate the layout. With this one every child
     * field stays null, so the other methods need the bar to be created from XML.
     */
    public MainTitle(Context context) {
        super(context);
    }

    public MainTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public MainTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    private void initView(Context context,AttributeSet attrs){
        TypedArray array=context.obtainStyledAttributes(attrs, R.styleable.MainTitle);
        title=array.getString(R.styleable.MainTitle_android_title);
        leftButtonDrawable=array.getDrawable(R.styleable.MainTitle_startIcon);
        rightButtonDrawable=array.getDrawable(R.styleable.MainTitle_endIcon);
        // The TypedArray is recycled once all three values are read, since it must not be used
        // after recycle.
        array.recycle();
        inflate(getContext(), R.layout.include_main_title,this);
        leftIcon= (ImageView) findViewById(R.id.main_title_left_icon);
        rightIcon= (ImageView) findViewById(R.id.main_title_right_icon);
        leftButton= (RippleView) findViewById(R.id.main_title_left_button);
        rightButton= (RippleView) findViewById(R.id.main_title_right_button);
        titleText= (TextView) findViewById(R.id.main_title_text);
        redPoint= (ImageView) findViewById(R.id.red_point);
        // A missing or empty title attribute leaves the text from the layout unchanged.
        if (title!=null&&!title.equals("")){
            titleText.setText(title);
        }
        // A button is made visible only when an icon is supplied. Without an icon it keeps the
        // visibility set in the inflated layout.
        if (rightButtonDrawable!=null){
            setRightButtonIcon(rightButtonDrawable);
        }
        if (leftButtonDrawable!=null){
            setLeftButtonIcon(leftButtonDrawable);
        }
        updateRedPoint();
    }

    /**
     * Reads the "RED_POINT_KEY" preference, with false as the default, so the dot is GONE until
     * that flag has been stored as true. Call this again after the flag changes, because nothing
     * else refreshes the dot.
     */
    public void updateRedPoint(){
        if (PreferenceHelper.getBooleanOrDefault(getContext(), "RED_POINT_KEY",false)){
            redPoint.setVisibility(VISIBLE);
        }else{
            redPoint.setVisibility(GONE);
        }
    }
    public void hideRightButton(){
        rightButton.setVisibility(GONE);
    }
    public void showRightButton(){
        rightButton.setVisibility(VISIBLE);
    }
    public void hideLeftButton(){
        leftButton.setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("MainTitle", "onTouchEvent: ");
        return super.onTouchEvent(event);
    }

    /**
     * Setting an icon also shows the button, so a button hidden earlier comes back.
     */
    public void setLeftButtonIcon(Drawable drawable){
        leftIcon.setImageDrawable(drawable);
        leftButton.setVisibility(VISIBLE);
    }
    /**
     * The listener fires when the ripple finishes, not on a plain click.
     */
    public void setLeftButtonOnclickListener(RippleView.OnRippleCompleteListener listener){
        leftButton.setOnRippleCompleteListener(listener);
    }
    public void setRightButtonIcon(Drawable drawable){
        rightIcon.setImageDrawable(drawable);
        rightButton.setVisibility(VISIBLE);
    }
    public void setRightButtonOnclickListener(RippleView.OnRippleCompleteListener listener){
        rightButton.setOnRippleCompleteListener(listener);
    }
    public void setTitle(int resId){
        titleText.setText(resId);
    }
    public void setTitle(String text){
        titleText.setText(text);
    }
}
