package com.garvetia.waterever.ui.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a row's swipe menu: a titled cell of a given width and background.
 */
public class SwipeMenuItem {
    private Context mContext;
    Drawable background;
    int width;
    String title;
    int titleSize;
    int titleColor;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * Width in px.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(int resId) {
        title = mContext.getString(resId);
    }

    /**
     * Size in sp.
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
