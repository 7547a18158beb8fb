/*
 * Adapter base in which every row may swipe until a subclass overrides getSwipEnableByPosition.
 */
package com.garvetia.waterever.ui.swipemenulistview;

import android.widget.BaseAdapter;

/**
 * 侧滑item,子item是否可滑动抽象类
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {
    public boolean getSwipEnableByPosition(int position){
        return true;
    }
}
