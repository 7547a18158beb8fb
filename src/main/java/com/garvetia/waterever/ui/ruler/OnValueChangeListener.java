/*
 * Callback that receives a label string and an integer value.
 */
package com.garvetia.waterever.ui.ruler;

public interface OnValueChangeListener {

	void onValueChange(String dateString, int value);

}
