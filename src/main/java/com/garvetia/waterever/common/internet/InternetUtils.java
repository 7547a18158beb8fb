/*
 * Reports whether a network is connected, and finds a local IP address by scanning the network
 * interfaces.
 */
package com.garvetia.waterever.common.internet;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetUtils {

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives a null info, which counts as offline.
		return info != null && info.isConnected();
	}

	/** The first non-loopback address of this device, IPv4 or IPv6; "" when there is none. */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
					// The instanceof result is compared with the flag, so true picks the first
					// IPv4 address and false the first non-IPv4 one, in interface enumeration
					// order.
					if (!addr.isLoopbackAddress() && (addr instanceof Inet4Address) == useIPv4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Also returned when enumerating the interfaces throws.
		return "";
	}
}
