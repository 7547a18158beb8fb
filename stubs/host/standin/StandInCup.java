// Stand-in for the cup (a device that cannot be had here), on Robolectric's Bluetooth shadows.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN for the smart cup (a device can't be had): a BLE peripheral on Robolectric's Bluetooth
 * shadows. It advertises its name and MAC once a second to whoever scans, serves the 6e400001
 * service (write 6e400002, notify 6e400003 with its 0x2902 descriptor), records every frame the
 * app writes and answers 0x06 (sensor report 0x07), 0x01 (its drink records as 0x03, then 0x02),
 * 0x0A (resource version 0x0C) and 0x21 (SID 0x22). Frames are 20 bytes: 55, checksum (sum of
 * the other bytes), 00 00, command, params, FF. All of it runs on the main looper: advance it (e.g. shadowOf(getMainLooper()).idleFor) to let
 * the cup advertise and answer.
 */
public class StandInCup {

	static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final String name;
	private final String mac;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
	private final List<long[]> records = new ArrayList<long[]>();
	private BluetoothDevice device;
	private volatile BluetoothGatt newGatt;
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic notifyChar;
	private int temperature = 45;
	private int battery = 100;
	private int unit = 1;
	private final int resId = 1, soft = 1, hard = 1;

	public StandInCup(String name, String mac) {
		this.name = name;
		this.mac = mac;
	}

	/**
	 * Turns the phone's Bluetooth LE on, puts the cup on the default adapter and starts advertising.
	 */
	public StandInCup install() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(mac);
		ShadowBluetoothDevice sd = shadowOf(device);
		sd.setName(name);
		sd.setType(BluetoothDevice.DEVICE_TYPE_LE);
		sd.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt g) {
				serve(g);
			}
		});
		main.post(new Runnable() {
			@Override
			public void run() {
				advertise();
				main.postDelayed(this, 1000);
			}
		});
		return this;
	}

	/**
	 * Sends one advertisement to every LE scan running now. If the app answers it with a GATT
	 * connection (the app connects on a thread of its own), the link is completed before this returns.
	 */
	public void advertise() {
		List<BluetoothAdapter.LeScanCallback> scans =
				new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
		byte[] n = name.getBytes();
		byte[] record = new byte[n.length + 5];
		record[0] = 2; record[1] = 0x01; record[2] = 0x06;
		record[3] = (byte) (n.length + 1); record[4] = 0x09;
		System.arraycopy(n, 0, record, 5, n.length);
		for (BluetoothAdapter.LeScanCallback scan : scans) {
			Set<Thread> before = threads();
			scan.onLeScan(device, -60, record);
			for (Thread t : threads()) {
				if (!before.contains(t)) {
					try {
						t.join(5000);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
		}
		BluetoothGatt g = newGatt;
		if (g != null) {
			newGatt = null;
			app.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		}
	}

	/** Drops the link as if the cup went out of range. */
	public void dropLink() {
		if (gatt != null && !shadowOf(gatt).isClosed()) {
			BluetoothGatt g = gatt;
			gatt = null;
			app.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		}
	}

	public void setTemperature(int celsius) {
		temperature = celsius;
	}

	public void setBattery(int percent) {
		battery = percent;
	}

	/** A drink the cup holds until the app fetches its history (0x01). */
	public synchronized void addDrinkRecord(long time, int ml) {
		records.add(new long[]{time, ml});
	}

	/** Every frame the app wrote to the cup, oldest first. */
	public List<byte[]> frames() {
		synchronized (frames) {
			return new ArrayList<byte[]>(frames);
		}
	}

	private void serve(BluetoothGatt g) {
		// Runs inside connectGatt, before the app holds the gatt: set it up only, connect later.
		ShadowBluetoothGatt sg = shadowOf(g);
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(write);
		service.addCharacteristic(notify);
		sg.addDiscoverableService(service);
		sg.allowCharacteristicNotification(notify);
		final BluetoothGattCallback original = sg.getGattCallback();
		sg.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				original.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				original.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				original.onDescriptorWrite(g, d, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				original.onCharacteristicWrite(g, c, status);
				received(g, c.getValue().clone());
			}
		});
		app = original;
		notifyChar = notify;
		gatt = g;
		newGatt = g;
	}

	private void received(final BluetoothGatt g, byte[] in) {
		frames.add(in);
		final List<byte[]> out = new ArrayList<byte[]>();
		switch (in[4]) {
			case 0x01:
				synchronized (this) {
					Calendar cal = Calendar.getInstance();
					for (long[] r : records) {
						cal.setTimeInMillis(r[0]);
						int year = cal.get(Calendar.YEAR);
						out.add(frame(0x03, (int) (r[1] >> 8), (int) r[1], year >> 8, year, cal.get(Calendar.MONTH) + 1,
								cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
								cal.get(Calendar.SECOND)));
					}
					records.clear();
				}
				out.add(frame(0x02));
				break;
			case 0x06:
				out.add(frame(0x07, 0, 0, temperature, 0, 0, 0, 0, battery, 0, unit));
				break;
			case 0x0A:
				out.add(frame(0x0C, resId >> 8, resId, soft, hard));
				break;
			case 0x21:
				int[] sid = new int[12];
				String hex = mac.replace(":", "");
				for (int i = 0; i < 12; i++) {
					sid[i] = hex.charAt(i);
				}
				out.add(frame(0x22, sid));
				break;
			case 0x3D:
				unit = in[5];
				break;
			default:
				break;
		}
		if (!out.isEmpty()) {
			main.post(new Runnable() {
				@Override
				public void run() {
					for (byte[] f : out) {
						send(g, f);
					}
				}
			});
		}
	}

	private void send(BluetoothGatt g, byte[] f) {
		if (shadowOf(g).isClosed()) {
			return;
		}
		notifyChar.setValue(f);
		app.onCharacteristicChanged(g, notifyChar);
	}

	static byte[] frame(int cmd, int... params) {
		byte[] f = new byte[20];
		Arrays.fill(f, (byte) 0xFF);
		f[0] = 0x55;
		f[2] = 0;
		f[3] = 0;
		f[4] = (byte) cmd;
		for (int i = 0; i < params.length; i++) {
			f[5 + i] = (byte) params[i];
		}
		int sum = 0;
		for (int i = 0; i < 20; i++) {
			if (i != 1) {
				sum += f[i];
			}
		}
		f[1] = (byte) sum;
		return f;
	}

	private static Set<Thread> threads() {
		Thread[] all = new Thread[Thread.activeCount() + 16];
		int n = Thread.enumerate(all);
		return new HashSet<Thread>(Arrays.asList(all).subList(0, n));
	}
}
