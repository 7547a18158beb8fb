package com.garvetia.waterever.ui.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of one list row, filled by a SwipeMenuCreator. Items show left to right in the order
 * they are added; the index passed to the click listener is that order.
 */
public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
