package com.garvetia.waterever.ui.ruler;

import android.content.Context;

import com.garvetia.waterever.utils.GeneralUtil;

/**
 * dp to px conversion for the charts and rulers of this package.
 */
public class DensityUtil {

    public static int dip2px(Context context, int dp) {
        return GeneralUtil.dp2px(context, dp);
    }
}
