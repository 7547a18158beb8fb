package com.garvetia.waterever.ui.ruler;

import android.content.Context;

/**
 * dp to px conversion for the charts and rulers of this package.
 */
public class DensityUtil {

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
