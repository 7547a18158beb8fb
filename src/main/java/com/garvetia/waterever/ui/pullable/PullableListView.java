package com.garvetia.waterever.ui.pullable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView for a PullToRefreshLayout: it can be pulled down when scrolled to the top and pulled up
 * when scrolled to the bottom (an empty or not yet laid out list is both).
 */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        if (getCount() == 0 || getChildCount() == 0) {
            return true;
        }
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
    }

    @Override
    public boolean canPullUp() {
        if (getCount() == 0 || getChildCount() == 0) {
            return true;
        }
        return getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
    }
}
