package com.garvetia.waterever.bluetooth.controller;

/**
 * Held by DeviceAdapter; the present code only constructs it.
 */
public class BlueToothController {

	public BlueToothController() {
	}
}
