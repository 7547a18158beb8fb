/*
 * Shows drink history in two tabs, week and month, each a fragment placed in the same content
 * frame. The screen opens on week; tapping a tab switches only when that tab is not already
 * selected. setTabSelection hides every fragment created so far, then adds the chosen one on first
 * use or shows it again, so each fragment is created at most once and kept.
 */
package com.garvetia.waterever.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.activity.fragment.HistoryMonthFragment;
import com.garvetia.waterever.activity.fragment.HistoryWeekFragment;

public class HistoryActivity extends BaseActivityGarvetia implements
		View.OnClickListener {

	private ImageView backImg;
	private TextView weekTv;
	private TextView monthTv;
	private TextView titleName;
	private FrameLayout mFrameLayout;
	private DisplayMetrics dm = null;

	/**
	 * Null until the tab is first opened, then reused so that switching back keeps the fragment
	 * and its state.
	 */
	private HistoryMonthFragment historyMonthFragment;
	private HistoryWeekFragment historyWeekFragment;
	private FragmentManager mFragmentManager;

	@Override
	protected int initLayoutID() {
		return R.layout.history_activity1;
	}

	@Override
	protected void initView() {
		backImg = (ImageView) findViewById(R.id.leftImageView_white);
		weekTv = (TextView) findViewById(R.id.week_textview);
		monthTv = (TextView) findViewById(R.id.month_textview);
		titleName = (TextView) findViewById(R.id.titleName_white);
		mFrameLayout = (FrameLayout) findViewById(R.id.fl_content);
	}

	@Override
	protected void initViewListener() {
		backImg.setOnClickListener(this);
		setListener();
	}

	@Override
	protected void initProcess() {
		initData();
	}

	private void initData() {
		mFragmentManager = getSupportFragmentManager();
		titleName.setText(R.string.history);
		weekTv.setSelected(true);
		// Index 1 is the week tab and 2 the month tab.
		setTabSelection(1);
	}

	private void setListener() {
		weekTv.setOnClickListener(this);
		monthTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.leftImageView_white:
			finish();
			break;
		case R.id.week_textview:
			// Skipping the already selected tab avoids running a transaction for the fragment
			// already on screen.
			if (!weekTv.isSelected()) {
				selectedImp(true, false);
				setTabSelection(1);
			}
			break;
		case R.id.month_textview:
			if (!monthTv.isSelected()) {
				selectedImp(false, true);
				setTabSelection(2);
			}
			break;
		}
	}

	private void setTabSelection(int index) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// Hiding first leaves only the chosen fragment visible.
		hideFragments(transaction);
		switch (index) {
		case 1:
			// Created and added on first use only; later selections just show it.
			if (historyWeekFragment == null) {
				historyWeekFragment = new HistoryWeekFragment();
				transaction.add(R.id.fl_content, historyWeekFragment);
			} else {
				transaction.show(historyWeekFragment);
			}
			break;
		case 2:
			if (historyMonthFragment == null) {
				historyMonthFragment = new HistoryMonthFragment();
				transaction.add(R.id.fl_content, historyMonthFragment);
			} else {
				transaction.show(historyMonthFragment);
			}
			break;
		}
		// Nothing changes on screen until this commit.
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (historyWeekFragment != null) {
			transaction.hide(historyWeekFragment);
		}
		if (historyMonthFragment != null) {
			transaction.hide(historyMonthFragment);
		}
	}

	private void selectedImp(boolean week, boolean month) {
		weekTv.setSelected(week);
		monthTv.setSelected(month);
	}
}
