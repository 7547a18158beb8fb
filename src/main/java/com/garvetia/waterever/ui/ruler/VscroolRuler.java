package com.garvetia.waterever.ui.ruler;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Vertical ruler picking a body height in cm, 60 to 249 (the range the personal data wheel also
 * offers), starting at 170.
 */
public class VscroolRuler extends ScrollRuler {

    public VscroolRuler(Context context) {
        this(context, null);
    }

    public VscroolRuler(Context context, AttributeSet attrs) {
        super(context, attrs, true, 60, 249, 170);
    }
}
