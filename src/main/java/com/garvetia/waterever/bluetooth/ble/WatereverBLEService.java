/*
 * Keeps a Bluetooth LE link to one cup, runs timed commands over it and stores what the cup
 * reports. connect() scans for the address and opens GATT on the first matching advertisement.
 * After service discovery the notify characteristic is subscribed and the connected job starts.
 * Commands built by CommandManager go out as bytes on the write characteristic, and notifications
 * come back through CommandManager.OnRecvData into inCommandProcessor. Main-thread handlers share
 * the connection fields: myHandler reconnects and runs the after-connect chain, jobHandler polls
 * every 10 s while connected, and hdr re-requests drink history.
 */
package com.garvetia.waterever.bluetooth.ble;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.Entity.DrinkDayCount;
import com.garvetia.waterever.Entity.DrinkTrail;
import com.garvetia.waterever.Entity.PintoDevice;
import com.garvetia.waterever.PintoApplication;
import com.garvetia.waterever.common.ble.BluetoothUtils;
import com.garvetia.waterever.common.db.PintoSQLiteService;

import java.util.Date;
import java.util.UUID;

/**
 * The annotation only tells lint that the BLE APIs called below need API level 18; it adds no
 * runtime check on older systems.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class WatereverBLEService extends Service {
	/**
	 * Action strings for the broadcasts sent by broadcastUpdate, which go through
	 * LocalBroadcastManager, so listeners must register there. ACTION_GET_DEVICE_SID is the
	 * exception: it is sent with Context.sendBroadcast.
	 */
	public final static String ACTION_DEVICE_SOC_UPDATED = "garveTia.Waterever.ACTION_SOC_UPDATED";	
	public final static String ACTION_DEVICE_CONNECT_SUCCESS = "garveTia.Waterever.ACTION_CONNECT_SUCCESS";	
	public final static String ACTION_DEVICE_CONNECT_FAIL = "garveTia.Waterever.ACTION_CONNECT_FAIL";
	public final static String ACTION_DEVICE_CONNECTING = "garveTia.Waterever.ACTION_CONNECTING";
	public final static String ACTION_NOT_FOUND_DEVICE = "garveTia.Waterever.ACTION_NOT_FOUND_DEVICE";
	public final static String ACTION_BLE_NOT_ENABLE = "garveTia.Waterever.ACTION_BLE_NOT_ENABLE";
	public final static String ACTION_DEVICE_NEED_UPGRADE = "garveTia.Waterever.ACTION_NEED_UPGRADE";
	/**
	 * Extra keys on ACTION_DEVICE_SOC_UPDATED, carrying the int water temperature and its unit
	 * from the sensor report.
	 */
	public final static String WATER_TEMPERATURE = "garveTia.Waterever.WATER_TEMPERATURE";
	public final static String WATER_TEMPERATURE_UNIT = "garveTia.Waterever.WATER_TEMPERATURE_UNIT";
	public final static String ACTION_DRINK_DATA_UPDATED = "garveTia.Waterever.ACTION_DRINK_DATA_UPDATED";
	public final static String ACTION_GET_DEVICE_SID = "garveTia.Waterver.ACTION_GET_DEVICE_SID";
	
	
	/**
	 * Standard 16-bit Bluetooth assigned numbers placed in the Bluetooth base UUID. CCCD is the
	 * client characteristic configuration descriptor, which onServicesDiscovered writes to switch
	 * on notifications.
	 */
	public final static UUID TX_POWER_UUID = UUID.fromString("00001804-0000-1000-8000-00805f9b34fb");
	public final static UUID TX_POWER_LEVEL_UUID = UUID.fromString("00002a07-0000-1000-8000-00805f9b34fb");
	public final static UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	public final static UUID FIRMWARE_REVISON_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
	public final static UUID DIS_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	/**
	 * The cup's own service. Commands are written to WRITE_CHAR_UUID and replies arrive as
	 * notifications on NOTICE_CHAR_UUID. isConnected needs the write characteristic, and the
	 * subscribe step needs the notify one.
	 */
	public final static UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public final static UUID WRITE_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public final static UUID NOTICE_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

	// Bluetooth handles
	private IBinder mBinder;
	/**
	 * disconnect() sets the manager, adapter and GATT to null. connect() fetches the manager and
	 * adapter again, and connect_step2 opens a new GATT only while mBluetoothGatt is null.
	 */
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Becomes CONNECTING in connect_step2 and CONNECTED only after notifications are requested in
	 * onServicesDiscovered. disconnect() puts it back to DISCONNECTED, and every failure path
	 * calls disconnect().
	 */
	private int mConnectState = BluetoothProfile.STATE_DISCONNECTED; // 0 = disconnected, 1 = connecting, 2 = connected
	/**
	 * Also used as the cup id on stored drink records and as the key to find the device row. It is
	 * null after disconnect().
	 */
	private String mDeviceAddress; // remember the last device we tried to connect

	private CommandManager mWatereverCmdMgr; //水杯指令管理类
	
	/**
	 * Counts jobHandler runs since the last run that found the cup connected.
	 */
	private int mJobTimes = 0; // running job times

	@Override
	public void onCreate() {
		super.onCreate();
		mBinder = new LocalBinder();
		// The callbacks are registered here, before any connect, so packets parsed by OnRecvData
		// have a receiver from the first notification on.
		mWatereverCmdMgr = new CommandManager();
		mWatereverCmdMgr.setGattCallbacks(inCommandProcessor);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppContext.logDebug("Service onStart!");
		// Each start restarts the myHandler loop from the common job at once and drops any pending
		// step, so repeated starts do not stack chains. With START_STICKY the system may recreate
		// the service with a null intent, which this method does not read.
		if (myHandler != null) {
			myHandler.removeCallbacksAndMessages(null);
			myHandler.sendEmptyMessage(JOB_PINTO_COMMON);
		} else {
			AppContext.logDebug("myHandler is null");
		}

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind when a client binds again. onRebind is not
		// overridden, so the base no-op runs.
		return true;
	}

	@Override
	public void onDestroy() {
		AppContext.logDebug("Service onDestroy!");
		// Queued steps are dropped first so that none fires after the service is gone.
		// disconnect() then closes the GATT.
		jobHandler.removeCallbacksAndMessages(null);
		myHandler.removeCallbacksAndMessages(null);
		disconnect();
		super.onDestroy();
	}

	/**
	 * Stops both job loops without touching the link. myHandler resumes only on the next
	 * onStartCommand or JOB_PINTO_CONNECTED, and jobHandler only after the next successful service
	 * discovery.
	 */
	public void removeHandler() {
		jobHandler.removeCallbacksAndMessages(null);
		myHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Returned by onBind, so clients in this process get this instance directly and call connect,
	 * isConnected and outCommandProcessor on it.
	 */
	public class LocalBinder extends Binder {
		public WatereverBLEService getService() {
			return WatereverBLEService.this;
		}
	}

	/**
	 * Starts a two-stage connect and returns once scanning is under way. true means only that a
	 * scan was started (or that startLeScan threw and was logged). false means the address is
	 * blank, or Bluetooth is unavailable or off. disconnect() runs first and wipes mDeviceAddress,
	 * so the address is stored again only after the adapter checks. The parameter keeps its own
	 * reference, so connect(mDeviceAddress) still works.
	 */
	public synchronized boolean connect(final String address) {
		boolean result = true;
		if (address == null || "".equals(address.trim()))
			return false;
		mConnectState = BluetoothProfile.STATE_DISCONNECTED;
		disconnect();
		// Reset so the timeout below can tell whether this scan saw the device.
		isDeviceScanned = false;

		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				AppContext.logError("Unable to initialize BluetoothManager.");
				broadcastUpdate(ACTION_BLE_NOT_ENABLE);
				return false;
			}
		}
		// The adapter is read again on each call because disconnect() set it to null. A disabled
		// adapter is treated the same as a missing one.
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null || mBluetoothAdapter.isEnabled() == false) {
			AppContext.logError("Unable to obtain a BluetoothAdapter.");
			broadcastUpdate(ACTION_BLE_NOT_ENABLE);
			return false;
		}
		mDeviceAddress = address;
		//try connect
		try {
			// The scan has no filter and reports every advertising device. mLeScanCallback picks
			// out the wanted address.
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} catch (Exception e1) {
			AppContext.logInfo("startLeScan exception");
		}
		// If the device has not been seen within 10 s, report failure, drop queued jobs and stop
		// scanning. The timeout of an earlier connect is dropped, so it cannot end this scan.
		mLeScanHandler.removeCallbacksAndMessages(null);
		mLeScanHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AppContext.logInfo("mLeScanHandler run");
				// When the device was seen, the scan callback has already stopped the scan, so
				// this run does nothing.
				if (!isDeviceScanned) {
					broadcastUpdate(ACTION_DEVICE_CONNECT_FAIL);
					jobHandler.removeCallbacksAndMessages(null);
					try {
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
					} catch (Exception e) {
						AppContext.logInfo("stopLeScan exception");
					}
				}
			}
		}, 10000);
		return result;
	}

	/**
	 * Created with the service on the main thread, so the scan timeout runs there.
	 */
	private Handler mLeScanHandler = new Handler();
	/**
	 * Set by a scan worker thread when the wanted address is seen, and read by the 10 s timeout.
	 */
	private boolean isDeviceScanned = false;
	private synchronized void connect_step2() {
		// Runs on the thread started from the scan callback. autoConnect is false, so the system
		// makes a direct attempt and reports through mGattCallback. Several advertisements can
		// get here before the scan stops; only the first opens a GATT.
		if (mBluetoothGatt != null)
			return;
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mDeviceAddress);
		if (device == null) {
			AppContext.logInfo("connect_step2()  Device not found.");
			disconnect();
			broadcastUpdate(ACTION_DEVICE_CONNECT_FAIL);
		} else {
			// Progress on this connection is reported to mGattCallback on a Bluetooth binder
			// thread, not on the main thread.
			mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
			AppContext.logInfo("connect_step2()  connectGatt");
			// CONNECTING makes isConnected return false and keeps the myHandler common job from
			// starting another connect until the callback settles the state.
			mConnectState = BluetoothProfile.STATE_CONNECTING;
			broadcastUpdate(ACTION_DEVICE_CONNECTING);
		}
	}
	//扫描信息...
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			(new Thread(new Runnable() {
				@Override
				public void run() {
					if (device.getAddress().equals(mDeviceAddress)) {
						isDeviceScanned = true;
						AppContext.logDebug("find device " + device.getName() + mDeviceAddress);
						try {
							// A failure to stop the scan is ignored, so connect_step2 still runs.
							mBluetoothAdapter.stopLeScan(mLeScanCallback);
						} catch (Exception e) {
						}
						connect_step2();
					}
				}
			})).start();

		}
	};

	//当连接时的回调... 
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		/*
		 * 连接在改变时的回调
		 */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// status is not read; only the new state decides the outcome.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// discoverServices only queues the discovery, and the result arrives in
				// onServicesDiscovered. A false return means the request could not be queued, and
				// it is handled as a failed connect.
				boolean result = mBluetoothGatt.discoverServices();
				if (!result) {
					mConnectState = BluetoothProfile.STATE_DISCONNECTED;
					disconnect();
					broadcastUpdate(ACTION_DEVICE_CONNECT_FAIL);
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// A drop at any stage, including a failed first attempt, tears everything down and
				// clears the address. Reconnecting is then left to the myHandler common job.
				AppContext.logInfo("Disconnected from GATT server.");
				disconnect();
				broadcastUpdate(ACTION_DEVICE_CONNECT_FAIL);
			}
		}

		/*
		 * 搜索完 所有的Services 后 会 回调的方法
		 */
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// The link counts as usable only when the RX service and its notify characteristic are
			// both present. Any other outcome is reported as ACTION_DEVICE_CONNECT_FAIL.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
				if (RxService == null) {
					mConnectState = BluetoothProfile.STATE_DISCONNECTED;
					disconnect();
					broadcastUpdate(ACTION_DEVICE_CONNECT_FAIL);
				} else {
					BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(NOTICE_CHAR_UUID);
					if (TxChar == null) {
						mConnectState = BluetoothProfile.STATE_DISCONNECTED;
						disconnect();
						broadcastUpdate(ACTION_DEVICE_CONNECT_FAIL);
					} else {
						// setCharacteristicNotification only routes notifications inside the
						// phone. The CCCD write is what asks the cup to send them, and
						// onCharacteristicChanged fires only when both steps are done.
						mBluetoothGatt.setCharacteristicNotification(TxChar, true);
						BluetoothGattDescriptor desc = TxChar.getDescriptor(CCCD);
						desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						mBluetoothGatt.writeDescriptor(desc);

						// CONNECTED is set right after the CCCD write is queued; onDescriptorWrite
						// is not overridden, so its result is never checked.
						mConnectState = BluetoothProfile.STATE_CONNECTED;
						broadcastUpdate(ACTION_DEVICE_CONNECT_SUCCESS);
						AppContext.isConnected = true; //设置连接信息为：已关联
						// The connected job starts 1.5 s later, which leaves room for the CCCD
						// write. While a GATT operation is still pending, a new write is refused
						// and writeRXCharacteristic throws.
						jobHandler.sendEmptyMessageDelayed(JOB_PINTO_CONNECTED, 1500);
					}
				}
			} else {
				mConnectState = BluetoothProfile.STATE_DISCONNECTED;
				disconnect();
				broadcastUpdate(ACTION_DEVICE_CONNECT_FAIL);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// A read of the notify characteristic is parsed the same way as a notification.
			if (status == BluetoothGatt.GATT_SUCCESS && NOTICE_CHAR_UUID.equals(characteristic.getUuid())) {
				try {
					// Parser exceptions are caught and logged, so a malformed packet does not
					// reach the Bluetooth binder thread.
					mWatereverCmdMgr.OnRecvData(characteristic.getValue());
				} catch (Exception e) {
					AppContext.logInfo("处理接收数据失败", e);
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (NOTICE_CHAR_UUID.equals(characteristic.getUuid())) {
				try {
					mWatereverCmdMgr.OnRecvData(characteristic.getValue());
				} catch (Exception e) {
					AppContext.logInfo("处理接收数据失败", e);
				}
			}
		}
	};

	/**
	 * Every command takes the same path. CommandManager.GetCommandStr builds a hex string,
	 * hexStringToBytes turns it into bytes, and writeRXCharacteristic sends them. The boolean only
	 * tells whether the write was queued, not whether the cup acted on it. Any exception,
	 * including the disconnect-and-throw cases, gives false.
	 */
	public IWatereverOutCommand outCommandProcessor = new IWatereverOutCommand() {
		@Override
		public boolean setReminderTime(String time, String type) {
			boolean result = true;
			String strcmd = mWatereverCmdMgr.GetCommandStr(CommandType.REMIDER_SET, time, type);
			byte[] sendData = mWatereverCmdMgr.hexStringToBytes(strcmd);
			try {
				writeRXCharacteristic(sendData);
				AppContext.logDebug("已向水杯请求饮水数据...");
			} catch (Exception e) {
				AppContext.logError("发送获取饮水记录命令出错", e);
				result = false;
			}
			return result;
		}

		@Override
		public boolean getDrinkHis() {
			boolean result = false;
			String strcmd = "";
			// Clearing flag marks a new history request. OnRecvDrinkHistory sets it again, and
			// OnDrinkHistroyUploadEnd retries only while it stays false.
			flag = false;
			strcmd = mWatereverCmdMgr.GetCommandStr(CommandType.GET_DRINK_HISTORY);
			byte[] sendData = mWatereverCmdMgr.hexStringToBytes(strcmd);
			try {
				writeRXCharacteristic(sendData);
				AppContext.logDebug("已向水杯请求饮水数据...");
				result = true;
			} catch (Exception e) {
				AppContext.logError("发送获取饮水记录命令出错", e);
			}
			return result;
		}

		@Override
		public boolean sendCurrentTime() {
			boolean result = false;
			String strcmd = mWatereverCmdMgr.GetCommandStr(CommandType.SEND_CLOCK);
			byte[] sendData = mWatereverCmdMgr.hexStringToBytes(strcmd);
			try {
				writeRXCharacteristic(sendData);
				result = true;
			} catch (Exception e) {
				AppContext.logError("发送时间出错", e);
			}
			return result;
		}

		@Override
		public boolean getCurrentTime() {
			boolean result = false;
			String strcmd = mWatereverCmdMgr.GetCommandStr(CommandType.GET_CLOCK);
			byte[] sendData = mWatereverCmdMgr.hexStringToBytes(strcmd);
			try {
				writeRXCharacteristic(sendData);
				result = true;
			} catch (Exception e) {
				AppContext.logError("获取杯子时间出错", e);
			}
			return result;
		}

		@Override
		public boolean getSensorData() {
			boolean result = false;
			String strcmd = mWatereverCmdMgr.GetCommandStr(CommandType.GET_SENSOR_DATA);
			byte[] sendData = mWatereverCmdMgr.hexStringToBytes(strcmd);
			try {
				writeRXCharacteristic(sendData);
				result = true;
			} catch (Exception e) {
				AppContext.logError("获取传感器状态出错", e);
			}
			return result;
		}

		@Override
		public boolean prepareDoROMUpdate() {
			boolean result = false;
			String strcmd = mWatereverCmdMgr.GetCommandStr(CommandType.UPDATE_RESOURCE);
			byte[] sendData = mWatereverCmdMgr.hexStringToBytes(strcmd);
			try {
				writeRXCharacteristic(sendData);
				result = true;
			} catch (Exception e) {
				AppContext.logError("告诉杯子准备更新资源出错", e);
			}
			return result;
		}

		@Override
		public boolean getResourceVersion(String resourceId) {
			boolean result = false;
			String strcmd = mWatereverCmdMgr.GetCommandStr(CommandType.GET_CUP_RESOURCE_VERSION);
			byte[] sendData = mWatereverCmdMgr.hexStringToBytes(strcmd);
			try {
				writeRXCharacteristic(sendData);
				result = true;
			} catch (Exception e) {
				AppContext.logError("获取指定资源的版本信息出错", e);
			}
			return result;
		}

		@Override
		public boolean cancleResourceSend() {
			boolean result = false;
			String strcmd = mWatereverCmdMgr.GetCommandStr(CommandType.INTERRUPT_RESOURCE_SEND);
			byte[] sendData = mWatereverCmdMgr.hexStringToBytes(strcmd);
			try {
				writeRXCharacteristic(sendData);
				result = true;
			} catch (Exception e) {
				AppContext.logError("取消当前的资源传送出错", e);
			}
			return result;
		}

		@Override
		public boolean getHardwareStatus() {
			boolean result = false;
			String strcmd = mWatereverCmdMgr.GetCommandStr(CommandType.GET_CUP_HARDWARE_STAT);
			AppContext.logInfo("获取杯子当前硬件状态:" + strcmd);
			byte[] sendData = mWatereverCmdMgr.hexStringToBytes(strcmd);
			try {
				writeRXCharacteristic(sendData);
				result = true;
			} catch (Exception e) {
				AppContext.logError("获取杯子当前硬件状态出错", e);
			}
			return result;
		}

		@Override
		public boolean confirmPackage() {
			boolean result = false;
			String strcmd = mWatereverCmdMgr.GetCommandStr(CommandType.ACK_PKG);
			byte[] sendData = mWatereverCmdMgr.hexStringToBytes(strcmd);
			try {
				writeRXCharacteristic(sendData);
				result = true;
			} catch (Exception e) {
				AppContext.logError("包确认出错", e);
			}
			return result;
		}

		@Override
		public boolean sendFriendRemind() {
			boolean result = false;
			String strcmd = mWatereverCmdMgr.GetCommandStr(CommandType.FRIEND_REMIND);
			byte[] sendData = mWatereverCmdMgr.hexStringToBytes(strcmd);
			try {
				writeRXCharacteristic(sendData);
				result = true;
			} catch (Exception e) {
				AppContext.logError("发送朋友提醒出错", e);
			}
			return result;
		}

		@Override
		public boolean sendDrinkRemind() {
			boolean result = false;
			String strcmd = mWatereverCmdMgr.GetCommandStr(CommandType.DRINK_REMIND);
			byte[] sendData = mWatereverCmdMgr.hexStringToBytes(strcmd);
			try {
				writeRXCharacteristic(sendData);
				result = true;
			} catch (Exception e) {
				AppContext.logError("发送自己的喝水提醒出错", e);
			}
			return result;
		}

		@Override
		public boolean renameCup(String newName) {
			boolean result = true;
			String strcmd = mWatereverCmdMgr.GetCommandStr(CommandType.RENAME_CUP, newName);
			byte[] sendData = mWatereverCmdMgr.hexStringToBytes(strcmd);
			try {
				AppContext.logDebug("准备将水杯重命名为：" + newName + "(" + strcmd + ")");
				writeRXCharacteristic(sendData);
			} catch (Exception e) {
				AppContext.logError("重新命名水杯出错", e);
				result = false;
			}
			return result;
		}

		@Override
		public boolean getHardwareVer() {
			boolean result = false;
			String strcmd = mWatereverCmdMgr.GetCommandStr(CommandType.SEND_CUP_HARDWARE_STAT);
			byte[] sendData = mWatereverCmdMgr.hexStringToBytes(strcmd);
			try {
				writeRXCharacteristic(sendData);
				result = true;
			} catch (Exception e) {
				AppContext.logError("发送杯子硬件版本出错", e);
			}
			return result;
		}
		
		@Override
		public boolean getHardwareSID() {
			boolean result = false;
			String strcmd = mWatereverCmdMgr.GetCommandStr(CommandType.GET_CUP_SID);
			byte[] sendData = mWatereverCmdMgr.hexStringToBytes(strcmd);
			try {
				writeRXCharacteristic(sendData);
				result = true;
			} catch (Exception e) {
				AppContext.logError("发送杯子硬件版本出错", e);
			}
			return result;
		}
		
		@Override
		public boolean changeTemperatureUnit(int unit) {
			boolean result = true;
			AppContext.logDebug("to change temperature unit: " + unit);
			String strcmd = mWatereverCmdMgr.GetCommandStr(CommandType.CHANGE_TEMPERATURE_UNIT, CommandManager.int2DecStr(unit));
			byte[] sendData = mWatereverCmdMgr.hexStringToBytes(strcmd);
			try {
				writeRXCharacteristic(sendData);
			} catch (Exception e) {
				AppContext.logError("发送切换温度单位出错", e);
				result = false;
			}
			return result;
		}
	};

	public IWatereverInCommand inCommandProcessor = new IWatereverInCommand() {
		//接收：水杯上传饮水数据 的 结束标志
		@Override
		public void OnDrinkHistroyUploadEnd() {
			AppContext.logInfo("饮水记录上传完毕...");
			// After getDrinkHis clears flag, an end marker with no record before it schedules
			// another request 1 s later through hdr, which raises count. Example: empty replies
			// push count to 1, 2, then 3. The fourth end marker sees count 3, sends nothing and
			// resets count to 0. So at most three retries follow one request.
			if(flag==false && (count <3))
			{
				hdr.sendEmptyMessageDelayed(0, 1000);
			}
			if(count>=3)
			{
				count =0;
			}
		}

		//接收：水杯上传饮水数据 
		@Override
		public void OnRecvDrinkHistory(int watervolume, Date drinkdate) {
			// Any record means the history request worked, so flag stops further retries and count
			// starts again from 0.
			flag = true;
			count = 0;
			// A record time later than the phone clock is pulled back to now, so a cup clock that
			// runs ahead cannot file a drink under a future day.
			if (drinkdate.after(new Date()))
				drinkdate = new Date();
			String debugInfo = "接收到饮水数据:(" + AppContext.DATE_FORMAT.format(drinkdate) + "|" + watervolume + ")";
			AppContext.logInfo("接收到饮水数据:" + watervolume + "ml," + AppContext.DATE_FORMAT.format(drinkdate));
			// Zero or negative volumes are logged above and then dropped.
			if (watervolume > 0) { 
				PintoSQLiteService mDBService = PintoSQLiteService.getInstance(WatereverBLEService.this);
				PintoApplication mPintoApp = (PintoApplication) getApplication();
				// A record with the same user, volume and formatted time is skipped, so history
				// uploaded again after a retry adds nothing. Example: two reports of 200 ml at the
				// same time store one trail, while 200 ml and 250 ml at that time store two.
				DrinkTrail objExist = mDBService.getDrinkTrail(mPintoApp.getCurrentUser().getId(), String.valueOf(watervolume), AppContext.DATE_FORMAT.format(drinkdate));
				if (objExist != null) {
					AppContext.logDebug(debugInfo + "[丢弃]");
				} else { //写入TRAIL
					AppContext.logDebug(debugInfo + "[采用]");
					DrinkTrail trail = new DrinkTrail();
					trail.setCupId(mDeviceAddress);
					trail.setDrinkTime(drinkdate);
					trail.setUserId(mPintoApp.getCurrentUser().getId());
					trail.setVolume(watervolume);
					trail.setStatus("0");
					trail.setCreateTime(new Date());
					mDBService.saveOrUpdateDrinkTrail(trail);
					//写入DAY_COUNT
					int idate = Integer.parseInt(AppContext.DATE_FORMAT_DAY_INT.format(drinkdate));
					DrinkDayCount dayCount = mDBService.getDrinkDayTrail(mPintoApp.getCurrentUser().getId(), idate);
					if (dayCount != null) {
						// Example: a day row holding 500 ml over 2 drinks, plus a new 250 ml
						// record, becomes 750 ml over 3 drinks.
						dayCount.setTotalVolume(dayCount.getTotalVolume() + watervolume);
					} else {
						dayCount = new DrinkDayCount();
						// A new day row takes the user's current goal, an integer string; with no
						// goal set it keeps 0, so the day's drink is still stored.
						String drinkObject = mPintoApp.getCurrentUser().getDrinkObject();
						if (drinkObject != null && !"".equals(drinkObject))
							dayCount.setCustomObjective(Integer.parseInt(drinkObject));
						dayCount.setDrinkDate(idate);
						dayCount.setUserId(mPintoApp.getCurrentUser().getId());
						dayCount.setTotalVolume(watervolume);
						dayCount.setCreateTime(new Date());
					}
					dayCount.setDrinkTimes(dayCount.getDrinkTimes() + 1);
					dayCount.setModifyTime(new Date());
					dayCount.setStatus("0");
					mDBService.saveOrUpdateDrinkDayTrail(dayCount);
					// Sent only when a new trail was stored, not for duplicates or zero volumes.
					broadcastUpdate(ACTION_DRINK_DATA_UPDATED); //发送广播消息：收到饮水数据
				} 
			}
		}

		@Override
		public void OnRecvCupClock(Date clock) {
			AppContext.logDebug("水杯时间：" + clock.toString());
		}

		@Override
		public void OnRecvCupSyncClockRequest() {
			AppContext.logDebug("receive waterever's syn clock request ...");
			// The cup asks for the time and gets the phone clock back at once. If the write fails,
			// sendCurrentTime only logs it.
			outCommandProcessor.sendCurrentTime();
		}

		@Override
		public void OnRecvSensorReport(int watervolume, int watertemperature, int cupstatus, int gesture, int powerstatus, int temperatureUnit) {
			String sensorReport = "水量" + watervolume + "温度" + watertemperature + "状态" + cupstatus + "手势" + gesture + "电量" + powerstatus+"温度单位"+temperatureUnit;
			AppContext.logDebug("传感器数据：" + sensorReport);
			PintoSQLiteService mDBService = PintoSQLiteService.getInstance(WatereverBLEService.this);
			PintoDevice device = mDBService.getPintoDeviceByMac(mDeviceAddress);
			if (device != null) {
				device.setStateOfCharge(powerstatus);
				mDBService.saveOrUpdatePintoDevice(device);
			}
			PintoApplication.getInstance();
			broadcastUpdate(ACTION_DEVICE_SOC_UPDATED, watertemperature, temperatureUnit);
		}

		@Override
		public void OnRecvCupHardwareStatus(int temperature, int gyroscope, int power, int gesture) {
			AppContext.logInfo("receive waterever hardware stauts ...");
			String hardwareStatus = "温度" + temperature + "陀螺仪" + gyroscope + "电池" + power + "手势" + gesture;
			AppContext.logDebug("硬件状态：" + hardwareStatus);
		}

		@Override
		public void onRecvPackageConfirm() {
		}

		@Override
		public void onRecvResourceVersion(int resourceId, int softwareV, int hardwareV) {
			String versionInfo = "资源ID:" + resourceId + "软件版本:" + softwareV + "硬件版本:" + hardwareV;
			AppContext.setCupSoftInfo(WatereverBLEService.this, resourceId, softwareV,hardwareV);
			AppContext.logDebug(versionInfo);
		}

		@Override
		public void onRecvUpdateResourceRequest(int resourceId) {
		}

		@Override
		public void onRecvHardwareSID(String sid) {
			// Unlike the other updates, this goes out through Context.sendBroadcast, so receivers
			// registered only with LocalBroadcastManager never see it. The SID is in the extra
			// "sid".
			Intent intent = new Intent(ACTION_GET_DEVICE_SID);
			intent.putExtra("sid", sid);
			sendBroadcast(intent);
		}
		
		@Override
		public void onRecvDebugInfo(String info) {
			AppContext.logDebug("水杯调试信息："+info);
			
		}
	};
	
	
	/**
	 * myHandler steps. After a connect, INIT, GET_PINTOINFO and PUSH_REMIND run 1 s apart and end
	 * in COMMON, the 10 s reconnect check. JOB_PINTO_CONNECTED is the message jobHandler gets once
	 * services are discovered.
	 */
	private final static int JOB_PINTO_COMMON = 0;
	private final static int JOB_PINTO_INIT = 1;
	private final static int JOB_PINTO_GET_PINTOINFO = 2;
	private final static int JOB_PINTO_PUSH_REMIND = 3;
	private final static int JOB_PINTO_CONNECTED = 1000;
	
	/**
	 * Runs on the main thread, and each message schedules exactly one next message. onStartCommand
	 * and the connected job clear the queue before injecting a step, so only one chain stays
	 * pending.
	 */
	private Handler myHandler = new Handler() {
		  @Override public void handleMessage(Message msg) {
		     // With BLE unsupported or Bluetooth off, whatever step arrived is replaced by a
		     // COMMON retry in 10 s, so an interrupted after-connect chain does not resume.
		     if(!BluetoothUtils.isSupportBLE(WatereverBLEService.this))
		       {
		    	 broadcastUpdate(ACTION_BLE_NOT_ENABLE);
		         myHandler.sendEmptyMessageDelayed(JOB_PINTO_COMMON, 10000);
		       }
		       else
		       {
		           if(!BluetoothUtils.isBluttoothEnable())
		           {
		        	   broadcastUpdate(ACTION_BLE_NOT_ENABLE);
		               myHandler.sendEmptyMessageDelayed(JOB_PINTO_COMMON, 10000);
		           }else{
		        	   int job_id = msg.what;
		        	   if(job_id==JOB_PINTO_INIT){
		        		   outCommandProcessor.getSensorData();
		        		   myHandler.sendEmptyMessageDelayed(JOB_PINTO_GET_PINTOINFO, 1000);
		        	   }else if(job_id==JOB_PINTO_GET_PINTOINFO){
		        		   try{
		        			   outCommandProcessor.getResourceVersion("");
		        		   }catch(Exception e)
		        		   {
		        		       
		        		   }
		        		   // JOB_PINTO_PUSH_REMIND sends the phone clock.
		        		   myHandler.sendEmptyMessageDelayed(JOB_PINTO_PUSH_REMIND, 1000);
	        		   }else if(job_id==JOB_PINTO_PUSH_REMIND){
	        			   outCommandProcessor.sendCurrentTime();
	        			   myHandler.sendEmptyMessageDelayed(JOB_PINTO_COMMON, 1000);
	        		   }else{
	        			 // The common job reconnects to the remembered address when it is neither
	        			 // connected nor connecting. disconnect() clears the address, so after a
	        			 // drop the address is first reloaded from the bound device and the connect
	        			 // happens on the following run.
	        			 if (mDeviceAddress != null && !"".equals(mDeviceAddress)) {
	        				 // While the scan runs, the state is still DISCONNECTED. So a run 10 s
	        				 // later calls connect again, which restarts the scan and cancels the
	        				 // old timeout.
	        				 if (mConnectState != BluetoothProfile.STATE_CONNECTING && !isConnected(mDeviceAddress)) {
	        					 AppContext.logDebug("myHandler not connected,begin connect " + mDeviceAddress);
	        					 connect(mDeviceAddress); 
	        				 }
	        			 } else {
	        				 try {
	        					 PintoSQLiteService mDBService = PintoSQLiteService.getInstance(WatereverBLEService.this);
	        					 // The bound device key from AppContext is looked up in the local
	        					 // database, and the MAC stored on that row becomes the address to
	        					 // connect.
	        					 String currentDeviceId = AppContext.getBoundDeviceKey(WatereverBLEService.this);
	        					 PintoDevice currentDevice = mDBService.getPintoDevice(currentDeviceId);
	        					 if (currentDevice != null) {
	        						 mDeviceAddress = currentDevice.getBleMacAddr();
	        						 AppContext.logDebug("no deivce addr ,get addr: " + mDeviceAddress);
	        					 } else {
	        						 // No bound device: report it and retry in 10 s. return skips
	        						 // the shared reschedule below, so only one message is queued.
	        						 broadcastUpdate(ACTION_NOT_FOUND_DEVICE);
	        						 myHandler.sendEmptyMessageDelayed(JOB_PINTO_COMMON, 10000);
	        						 return ;
	        					 }
	        				 } catch (Exception e) {
	        					 e.printStackTrace();
	        				 }
	        			 }
	        			 myHandler.sendEmptyMessageDelayed(JOB_PINTO_COMMON, 10000);
	        		   }
		           }
		       }

		  }
		};
		
		/**
		 * Runs the connected poll on the main thread. JOB_PINTO_CONNECTED arrives once per
		 * successful service discovery, and the message 0 it reschedules repeats every 10 s. Both
		 * kinds fall through to the poll below. Only the connected branch reschedules, so the loop
		 * stops once isConnected is false; disconnect() also clears it.
		 */
		private Handler jobHandler = new Handler() {
			  @Override public void handleMessage(Message msg) {
				  if(msg.what==JOB_PINTO_CONNECTED){
					  try {
							PintoSQLiteService mDBService = PintoSQLiteService.getInstance(WatereverBLEService.this);
							PintoDevice device = mDBService.getPintoDeviceByMac(mDeviceAddress);
							// A device whose row is not yet marked Bond gets a drink reminder on
							// connect and is then marked, so later connects skip this step.
							if (device != null && !device.getBleBondState().equals("Bond")) {
								outCommandProcessor.sendDrinkRemind();
								device.setBleBondState("Bond");
								mDBService.saveOrUpdatePintoDevice(device);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Restarts myHandler at INIT, so the after-connect chain (sensor data,
						// resource version, clock) runs once per connection before it falls back
						// to the 10 s reconnect check.
						myHandler.removeCallbacksAndMessages(null);
						myHandler.sendEmptyMessageDelayed(JOB_PINTO_INIT, 1000);
				  }
				   mJobTimes++;
				   if (isConnected(mDeviceAddress)) {
					   mJobTimes = 0;
					   outCommandProcessor.getSensorData();
					   try {
								PintoApplication mPintoApp = (PintoApplication) getApplication();
								PintoSQLiteService dbservice = PintoSQLiteService.getInstance(WatereverBLEService.this);
								// Both counts come from the local message store for the current
								// user. A non-zero count sends one reminder command to the cup,
								// not one per message.
								int myFriendRemindCount = dbservice.countMyFriendRemindMessage(mPintoApp.getCurrentUser().getId());
								int myNotificationCount = dbservice.countPSDPRemindMessage(mPintoApp.getCurrentUser().getId());
								if (myFriendRemindCount > 0) {
									AppContext.logDebug("Send 好友饮水提醒 到水杯...");
									if (outCommandProcessor.sendFriendRemind())
										dbservice.markMyMessageRead(mPintoApp.getCurrentUser().getId());
								}
								// Both kinds of reminder are marked read by the same call, only
								// after a send the cup took; a failed send is tried on the next poll.
								if (myNotificationCount > 0) {
									AppContext.logDebug("Send PSDP饮水提醒 到水杯...");
									if (outCommandProcessor.sendDrinkRemind())
										dbservice.markMyMessageRead(mPintoApp.getCurrentUser().getId());
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
			
							
							jobHandler.sendEmptyMessageDelayed(0, 10000);
					}
			  }
			};

	/**
	 * Reports a usable link, not just a GATT object. Bluetooth must be on, no connect may be in
	 * progress, the stored address must equal the one given, and the discovered services must hold
	 * the RX service with its write characteristic. getService reads only discovered services, so
	 * this is false before onServicesDiscovered. When Bluetooth is off, every call, including each
	 * 10 s poll, also sends ACTION_BLE_NOT_ENABLE.
	 */
	public boolean isConnected(String deviceAddr) {
		boolean result = false;
		if (!BluetoothUtils.isSupportBLE(this)) {
			result = false;
		} else if (!BluetoothUtils.isBluttoothEnable()) {
			broadcastUpdate(ACTION_BLE_NOT_ENABLE);
			result = false;
		} else if (mConnectState == BluetoothProfile.STATE_CONNECTING ||  mDeviceAddress == null || !mDeviceAddress.equals(deviceAddr) || mBluetoothGatt == null) {
			result = false;
		} else {
			BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
			if (RxService != null) {
				BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(WRITE_CHAR_UUID);
				if (RxChar != null)
				{
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Shortcut for the remembered address. It is false after disconnect() because the address is
	 * cleared.
	 */
	public boolean isConnected() {
		if (mDeviceAddress == null || "".equals(mDeviceAddress))
			return false;
		return isConnected(mDeviceAddress);
	}

	public void disconnect() {
		// Leaves the service idle: clears the global flag, cancels the poll loop, stops a running
		// scan and forgets the address, manager and adapter. Called again with no GATT open, it
		// only resets these fields.
		AppContext.isConnected = false;
		jobHandler.removeCallbacksAndMessages(null);
		AppContext.logInfo("i disconnect");
		mConnectState = BluetoothProfile.STATE_DISCONNECTED;
		if (mBluetoothAdapter != null) {
			try {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			} catch (Exception e) {
				AppContext.logInfo("stopLeScan exception");
			}
		}
		if (mBluetoothGatt != null) {
			try {
				mBluetoothGatt.disconnect();
				mBluetoothGatt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mBluetoothGatt = null;
		mBluetoothAdapter = null;
		mBluetoothManager = null;
		mDeviceAddress = null;
	}

	public void writeRXCharacteristic(byte[] value) throws Exception {
		// A missing service or characteristic means the link is unusable, so disconnect and throw
		// to make the command report failure. With no GATT object it disconnects and throws too,
		// and a write the stack refuses (one is still pending) throws without disconnecting.
		if (mBluetoothGatt != null) {
			BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
			if (RxService == null) {
				mConnectState = BluetoothProfile.STATE_DISCONNECTED;
				disconnect();
				throw new Exception("DEVICE DISCONNECTED");
			}
			BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(WRITE_CHAR_UUID);
			if (RxChar == null) {
				mConnectState = BluetoothProfile.STATE_DISCONNECTED;
				disconnect();
				throw new Exception("DEVICE DISCONNECTED");
			}
			// WRITE_TYPE_DEFAULT requests a write with response, so the stack holds the next write
			// until the cup acknowledges this one.
			RxChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			RxChar.setValue(value);
			if (!mBluetoothGatt.writeCharacteristic(RxChar))
				throw new Exception("WRITE REFUSED");
		} else {
			mConnectState = BluetoothProfile.STATE_DISCONNECTED;
			disconnect();
			AppContext.logInfo("DEVICE DISCONNECTED");
			throw new Exception("DEVICE DISCONNECTED");
		}
	}

	/**
	 * Local broadcasts reach only receivers in this process that registered with
	 * LocalBroadcastManager.
	 */
	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	private void broadcastUpdate(final String action,int waterTemperature,int temperatureUnit) {
		final Intent intent = new Intent(action);
		intent.putExtra(WATER_TEMPERATURE, waterTemperature);
		intent.putExtra(WATER_TEMPERATURE_UNIT, temperatureUnit);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Returns the address last given to connect or loaded by the common job, whether or not a link
	 * is up. It is null after disconnect().
	 */
	public String getConnectedDeviceAddress() {
		return mDeviceAddress;
	}
	
	/**
	 * 是否已收到饮水记录
	 */
	boolean flag = false;
	/**
	 * Counts the history retries sent by hdr. It resets to 0 when a record arrives or after the
	 * third retry.
	 */
	int count =0;
	/**
	 * handler调用的次数
	 */
	private Handler hdr = new Handler(){
		// Each message sends one more history request and counts it; msg.what is not read.
		// getDrinkHis also clears flag, so the next end marker is judged afresh.
		@Override
		public void handleMessage(android.os.Message msg) {	
				outCommandProcessor.getDrinkHis();
				count++;
		   super.handleMessage(msg);
		}
	};

}
