/*
 * Single-method callback that is handed a SwipeMenu to build.
 */
package com.garvetia.waterever.ui.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
