/*
 * Single-method callback that receives one integer value.
 */
package com.garvetia.waterever.ui.ruler;

public interface OnValueChangeListener1 {

	void onValueChange(int value);

}
