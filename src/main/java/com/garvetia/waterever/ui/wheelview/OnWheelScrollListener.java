package com.garvetia.waterever.ui.wheelview;

import com.garvetia.waterever.ui.wheel.WheelView;

/**
 * Two callbacks that mark the start and end of one WheelView scroll.
 */
public interface OnWheelScrollListener {

    /**
     * Сallback is invoked when wheel has started scrolling 卷轴开始滚动时会调用回调
     * @param wheel wheel view whose state has changed
     */
	void onScrollingStarted(WheelView wheel);

    /**
     * Сallback is invoked when wheel has finished scrolling 卷轴完成滚动时

     * @param wheel wheel view whose state has changed
     */
	void onScrollingFinished(WheelView wheel);
}
