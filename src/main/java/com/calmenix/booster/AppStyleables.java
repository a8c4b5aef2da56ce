package com.calmenix.booster;

/**
 * 自定义属性数组，指向 R.styleable
 */
public final class AppStyleables {

    public static final class CustomFontStyleable {
        public static final int[] MainTitle = R.styleable.MainTitle;
        public static final int[] CustomFontTextView = R.styleable.CustomFontTextView;
    }
}
