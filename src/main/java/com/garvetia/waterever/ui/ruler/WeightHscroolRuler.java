package com.garvetia.waterever.ui.ruler;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Horizontal ruler picking a body weight in kg, 20 to 200, starting at 60.
 */
public class WeightHscroolRuler extends ScrollRuler {

    public WeightHscroolRuler(Context context) {
        this(context, null);
    }

    public WeightHscroolRuler(Context context, AttributeSet attrs) {
        super(context, attrs, false, 20, 200, 60);
    }
}
