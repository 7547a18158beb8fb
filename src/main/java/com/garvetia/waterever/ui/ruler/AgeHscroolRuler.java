package com.garvetia.waterever.ui.ruler;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

/**
 * Horizontal ruler picking a birth year, 1900 to the current year, starting at 1990. The caller
 * stores the year in the user's age field, which is read as a birth year.
 */
public class AgeHscroolRuler extends ScrollRuler {

    public AgeHscroolRuler(Context context) {
        this(context, null);
    }

    public AgeHscroolRuler(Context context, AttributeSet attrs) {
        super(context, attrs, false, 1900, Calendar.getInstance().get(Calendar.YEAR), 1990);
    }
}
