package com.garvetia.waterever.ui.wheelview;

import com.garvetia.waterever.ui.wheel.WheelView;

/**
 * Reports a WheelView's value change with both the old and the new value.
 */
public interface OnWheelChangedListener {

    /**
     *
     * @param wheel 滑动控件
     * @param oldValue 旧值
     * @param newValue 新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
