package com.garvetia.waterever.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garvetia.waterever.PintoApplication;

/**
 * Fragment counterpart of BaseActivityGarvetia: subclasses build rootView in onCreateView, and
 * initProcess runs once the view exists.
 */
public abstract class BaseFragment extends Fragment {

	protected View rootView;
	protected PintoApplication pintoApp;
	protected Context mContext;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		pintoApp = PintoApplication.getInstance();
		initProcess();
	}

	public void changeActivity(Intent intent) {
		startActivity(intent);
	}

	protected abstract void initProcess();
}
