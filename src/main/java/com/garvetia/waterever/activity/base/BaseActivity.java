package com.garvetia.waterever.activity.base;

import android.app.Activity;

/** Base of the screens that set their own content view. */
public class BaseActivity extends Activity {
}
