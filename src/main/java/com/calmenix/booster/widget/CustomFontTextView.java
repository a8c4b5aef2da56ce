/*
 * Sets a typeface loaded from a .ttf asset named by the customFont attribute or by setFontStyle,
 * and keeps the current typeface when the name is empty or the asset cannot be loaded.
 */
package com.calmenix.booster.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.calmenix.booster.R;

/**
 * Loads a typeface from assets at "font/<fontName>.ttf". The constructors that take an AttributeSet
 * read the font attribute.
 */
public class CustomFontTextView extends AppCompatTextView {
    private String fontName;
    /**
     * This constructor reads no attributes, so here the font comes only from setFontStyle.
     */
    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        // Delegating with textViewStyle keeps the platform's default text styling.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView,
                defStyleAttr, 0);
        fontName = typedArray.getString(R.styleable.CustomFontTextView_customFont);
        typedArray.recycle();

        applyFontFromAsset();
    }

    private void applyFontFromAsset() {
        if(fontName == null || TextUtils.isEmpty(fontName)) {
            return;
        }

        // A name of Roboto-Light resolves to font/Roboto-Light.ttf.
        String ttfFilePath = "font/" + fontName + ".ttf";

        try {
            // Any exception is swallowed, so a missing asset keeps the previous typeface.
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), ttfFilePath);
            setTypeface(font);
        } catch (Exception e) {
            //Do nothing when failed to load font
        }
    }

    /**
     * 动态设置字体
     */
    public void setFontStyle(String fontName) {
        this.fontName = fontName;
        applyFontFromAsset();
    }
}
