package com.garvetia.waterever.ui.wheelview;

/**
 * Source of the strings a WheelView shows, read one index at a time.
 */
public interface WheelAdapter {
    /**
     * @return 适配器中的数据项目的数量
     */
    int getItemsCount();

    /**
     * @param index 项目索引
     * @return 指定索引处的项目
     */
    String getItem(int index);

    /**
     * @return 适配器中最长的条目的最大长度如果未知，实现可能返回< 0，
     */
    int getMaximumLength();
}
