package com.garvetia.waterever.common.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Bluetooth checks shared by the home screen, the pairing screen and the cup service.
 */
public class BluetoothUtils {

	/**
	 * Request code of the "turn Bluetooth on" prompt; MainActivity tells its answer by it.
	 */
	public static final int REQUEST_ENABLE_BT = 1;

	/**
	 * True when the phone has Bluetooth Low Energy.
	 */
	public static boolean isSupportBLE(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * True when the phone has a Bluetooth adapter and it is on.
	 */
	public static boolean isBluttoothEnable() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * Asks the user to turn Bluetooth on, unless it is on already. The answer comes back in the
	 * activity's onActivityResult.
	 */
	public static void enableBluetooth(Activity activity) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && !adapter.isEnabled()) {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			activity.startActivityForResult(intent, REQUEST_ENABLE_BT);
		}
	}
}
