/*
 * Lists the current user's stored devices and offers an Add action that opens
 * AddEquipmentActivity. onResume reloads the list from PintoSQLiteService each time the screen
 * becomes visible, so a device added on the other screen appears on return without a result
 * handler. The currentPager extra chooses how the screen closes: when it is non-empty, the close
 * icon, the back key and the exit animation are used together.
 */
package com.garvetia.waterever.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garvetia.waterever.Entity.PintoDevice;
import com.garvetia.waterever.PintoApplication;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.adapter.EquimentManaAdapter;
import com.garvetia.waterever.common.db.PintoSQLiteService;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理
 * 
 */
public class EquipmentManaActivity extends BaseActivityGarvetia {

	/**
	 * Request code for AddEquipmentActivity; no onActivityResult here reads it, because the reload
	 * in onResume does that work.
	 */
	public static final int EQUIPMENT_CODE = 123;
	private EquimentManaAdapter mAdapter;
	private RecyclerView mRecyclerView;
	private List<PintoDevice> mMyDeviceList = new ArrayList<PintoDevice>();
	private TextView noEquipmentTv;
	/**
	 * Normalised to "" when the extra is absent, so the equals checks below can never meet a null.
	 */
	private String currentPager;
	/**
	 * Set in initView and read in onResume to get the current user's id.
	 */
	protected PintoApplication pintoApp;
	@Override
	protected int initLayoutID() {
		return R.layout.equipment_management_activity;
	}

	@Override
	protected void initView() {
		pintoApp=(PintoApplication)getApplication();
		setTopTitle(R.string.equipment_management);
		currentPager=getIntent().getStringExtra("currentPager");
		if(currentPager==null){
			currentPager="";
		}
		if (!currentPager.equals("")) {
			setLeftIcon(R.drawable.back_close_btn_selector, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					// The exit animation must follow finish() to replace the default close
					// transition.
					if(!currentPager.equals("")){
					overridePendingTransition(0, R.anim.share_window_out);
					}
				}
			});
		} else {
			setLeftIcon(R.drawable.back_arrow_btn_selector, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		setRightLabel(R.string.add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EquipmentManaActivity.this, AddEquipmentActivity.class);
				changeActivityForResult(intent, EQUIPMENT_CODE);
			}
		});

		noEquipmentTv = (TextView) findViewById(R.id.no_equipment_tv);
		mRecyclerView = (RecyclerView) findViewById(R.id.qe_recyclerView);
	}

	@Override
	protected void initViewListener() {

	}

	@Override
	protected void initProcess() {
		
		mAdapter=new EquimentManaAdapter(this);
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		mRecyclerView.setHasFixedSize(true);
		
		
		mRecyclerView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 检查是否有设备
		PintoSQLiteService dbService = PintoSQLiteService.getInstance(this);
		// The old list is emptied before the field points to the freshly loaded one.
		if (mMyDeviceList != null)
			mMyDeviceList.clear();
		mMyDeviceList = dbService.listUserPintoDevices(pintoApp.getCurrentUser().getId());

		// A null result is handled like an empty list: the list is hidden and the no-equipment
		// text is shown.
		if (mMyDeviceList != null && mMyDeviceList.size() > 0) {
			noEquipmentTv.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.VISIBLE);
			mAdapter.setData(mMyDeviceList);
		} else {
			mRecyclerView.setVisibility(View.GONE);
			noEquipmentTv.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is taken only on ACTION_DOWN and closes the screen the same way as the left icon;
		// every other key goes to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			if(!currentPager.equals("")){
			overridePendingTransition(0, R.anim.share_window_out);
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
