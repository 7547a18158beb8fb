/*
 * Scans for Bluetooth LE devices and lets the user pick one to register. Startup sets up the
 * adapter, list and handler, then starts a ten-second scan whose callback feeds named devices into
 * deviceList, which backs the RecyclerView. The refresh button toggles scanning through mScanning.
 * Tapping a row stops the scan, stores the device if its MAC is new and finishes with a result.
 * Scanning is also stopped in onStop and onDestroy.
 */
package com.garvetia.waterever.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.Entity.PintoDevice;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.bluetooth.DeviceAdapter;
import com.garvetia.waterever.common.ble.BluetoothUtils;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.ui.TwoButtonDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddEquipmentActivity extends BaseActivityGarvetia {
	/**
	 * Scan length in milliseconds: 10000 ms, so each scan ends after ten seconds.
	 */
	private static final long SCAN_PERIOD = 10000;
	
	@Bind(R.id.titleName_arrow)TextView titleName;
	@Bind(R.id.rightTextview_arrow)TextView addTv;
	@Bind(R.id.device_recycler_view)RecyclerView recyclerView;
	@Bind(R.id.device_state_tv)TextView deviceStateTv;
	
	private DeviceAdapter deviceAdapter;
	private List<BluetoothDevice> deviceList;
	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning;
	private Handler mHandler;
	private BluetoothDevice mDevice = null;
	
	private static String currentPage = "MAIN";
	
	private Map<String,Integer> devRssiValues;
	
	/**
	 * Runs off the UI thread, so named devices are handed to addDevice on the UI thread, where
	 * deviceList and the adapter are touched; devices whose name is null are never listed.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback =
	        new BluetoothAdapter.LeScanCallback() {
	    @Override
	    public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
	    	if(device.getName()!=null) {
	    		runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                	addDevice(device,rssi);
	                }
	            });
	    	}
	       
	    }
	};
	@Override
	protected int initLayoutID() {
		return R.layout.add_equipment_activity;
	}
	@Override
	protected void initView() {
		ButterKnife.bind(this);
		mBluetoothAdapter =BluetoothAdapter.getDefaultAdapter();
		
		initData();
		// Runs after initData, whose populateList creates deviceList; the adapter made here
		// replaces the one set there over the same list, and it is the one addDevice notifies.
		initRecyclerView();
		// When BLE is unsupported only the message dialog is shown; otherwise enabling Bluetooth
		// is requested.
		if(!BluetoothUtils.isSupportBLE(this)){
			TwoButtonDialog dialog =new TwoButtonDialog(this,R.style.dialog);
			dialog.show();
			dialog.setDialogMsg(R.string.msg_ble_not_supported);
			return;
		}else{
			BluetoothUtils.enableBluetooth(this);
		}
	}
	@Override
	protected void initViewListener() {
	}

	@Override
	protected void initProcess() {
	}
	private void initData(){		
		titleName.setText(R.string.add_equipment);
		addTv.setText(R.string.refresh);
		addTv.setVisibility(View.VISIBLE);
		initBlePairingPage();
		
	}
	
	private void initRecyclerView(){
		recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager;

		mLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(mLayoutManager);

        deviceAdapter = new DeviceAdapter(this,deviceList);  
        recyclerView.setAdapter(deviceAdapter);
	}
	
	/**
	 * The position indexes deviceList directly, and the scan is stopped before the device is kept
	 * in mDevice.
	 */
	public void deviceClickListener(int position){
		scanLeDevice(false);
		mDevice = deviceList.get(position);
		initSuccessPage();
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void initSuccessPage(){
		PintoSQLiteService dbService = PintoSQLiteService.getInstance(this);
		PintoDevice mycup = dbService.getPintoDeviceByMac(mDevice.getAddress());
		// The MAC address is the lookup key, so a device already stored is neither saved again nor
		// made current, yet the activity still finishes with the result.
		if(mycup==null){
			mycup = new PintoDevice();
			mycup.setBleBondState(String.valueOf(mDevice.getBondState()));
			mycup.setName(mDevice.getName());
			mycup.setBleName(mDevice.getName());
			mycup.setBleMacAddr(mDevice.getAddress());
			mycup.setBleDeviceType(String.valueOf(mDevice.getType()));
			mycup.setCreateDate(new Date());
			mycup.setStatus("0");
			// The user id is set only when logged in; otherwise the record is saved without one.
			if(AppContext.isLogin(this))
				mycup.setUserId(AppContext.getLoginUserKey(this));
			dbService.saveOrUpdatePintoDevice(mycup);
			pintoApp.setCurrentDevice(mycup);
			LocalBroadcastManager.getInstance(this)
					.sendBroadcast(new Intent("garveTia.ACTION_CURRENT_DEVICE_CHANGE"));
		}
		Intent intent = new Intent(this, EquipmentManaActivity.class);
		// EQUIPMENT_CODE is the result code, so the caller sees it in onActivityResult whether or
		// not a record was added.
		setResult(EquipmentManaActivity.EQUIPMENT_CODE, intent);
		finish();
	}
	
	@SuppressLint("NewApi")
	private void initBlePairingPage(){
		currentPage = "BLE";

		mHandler = new Handler();
		// getDefaultAdapter in initView may return null, so the system BluetoothManager is tried
		// as a second source.
		if(mBluetoothAdapter==null){
			final BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
		}
		if(mBluetoothAdapter==null){
			TwoButtonDialog dialog =new TwoButtonDialog(this,R.style.dialog);
			dialog.show();
			dialog.setDialogMsg(R.string.msg_ble_not_supported);
			return;
		}
		else {
			// When Bluetooth is off the dialog offers to enable it, but populateList still runs at
			// once, finds it off and shows the not-found message without scanning.
			if(!BluetoothUtils.isBluttoothEnable()){
				TwoButtonDialog dialog =new TwoButtonDialog(this,R.style.dialog);
				dialog.show();
				dialog.setDialogMsg(R.string.msg_open_bluetooth_tips);
				dialog.setDialogOnClickListener(new TwoButtonDialog.dialogButtonClick() {
					
					@Override
					public void buttonOkClick() {
						BluetoothUtils.enableBluetooth(AddEquipmentActivity.this);
					}
					
					@Override
					public void buttonCancelClick() {
						
					}
				});
			}
			populateList();
		}
	}
	
	private void populateList(){
		// Each call starts a fresh empty list and RSSI map, dropping any earlier results.
		deviceList = new ArrayList<BluetoothDevice>();
		deviceAdapter = new DeviceAdapter(this,deviceList);
		
		devRssiValues = new HashMap<String, Integer>();

		recyclerView.setAdapter(deviceAdapter);

		if(BluetoothUtils.isBluttoothEnable()){
			scanLeDevice(true);
		}else{
			deviceStateTv.setText(R.string.msg_device_unfound);
		}
	}
	
	@SuppressLint("NewApi")
	private void addDevice(BluetoothDevice device, int rssi){
		boolean deviceFound = false;

		// Linear search by MAC; the same device seen at -60 and then -55 is listed once, while the
		// map keeps only its latest value, -55.
		for(BluetoothDevice listDev : deviceList){
			if(listDev.getAddress().equals(device.getAddress())){
				deviceFound = true;
				break;
			}
		}
		
		devRssiValues.put(device.getAddress(), rssi);
		// Only a new address adds a row and logs its details; getUuids returns only cached UUIDs
		// and may be null, hence the check.
		if(!deviceFound){
			AppContext.logDebug("addr:"+device.getAddress()+",name:"+device.getName()+",type:"+device.getType());
			ParcelUuid[] uuids = device.getUuids();
			if(uuids!=null&&uuids.length>0){
				for(int i=0;i<uuids.length;i++){
					AppContext.logDebug("LX,"+uuids[i].toString());
				}
			}
			deviceList.add(device);
			deviceAdapter.notifyDataSetChanged();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void scanLeDevice(final boolean enable) {
		
		if(enable){
			
			// After SCAN_PERIOD the scan stops and the status shows found or not found from the
			// list size. The stop of an earlier scan is dropped, so it cannot end this one.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(new Runnable() {
				@Override
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					Log.e("info", "deviceList "+String.valueOf(deviceList));
					// Status follows the list size at timeout: zero devices gives not-found, one
					// or more gives found.
					if(deviceList.size()<1){
						deviceStateTv.setText(R.string.msg_device_unfound);
					}else{
						deviceStateTv.setText(R.string.msg_device_found);
					}
				}
			}, SCAN_PERIOD);

			// The flag is set before startLeScan so refreshDeviceClick treats the scan as running.
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			deviceStateTv.setText(R.string.lbl_scanning);
		}else{
			// A manual stop sets the same status text as the timeout, based on what was found so
			// far.
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			if(deviceList.size()<1){
				deviceStateTv.setText(R.string.msg_device_unfound);
			}else{
				deviceStateTv.setText(R.string.msg_device_found);
			}
		}
		
	}
	
    @Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void onStop() {
        super.onStop();
        // Null when no adapter was found at startup, in which case no scan was started.
        if(mBluetoothAdapter==null){
			return;
		}
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }
	
	@OnClick(R.id.leftImageView_arrow)
	public void closeActivityClick(){
		finish();
	}
	
	@OnClick(R.id.rightTextview_arrow)
	public void refreshDeviceClick(){
		// A tap while idle starts a new ten-second scan; a tap during a scan stops it.
		if(!mScanning) {
			scanLeDevice(true);
        }
        else {
        	scanLeDevice(false);
        }
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same null guard as onStop; stopLeScan runs again so no scan callback stays registered
		// once the activity is gone.
		if(mBluetoothAdapter==null){
			return;
		}
		 mBluetoothAdapter.stopLeScan(mLeScanCallback);
	}
}
