/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package com.garvetia.waterever.bluetooth.ble;

public class WatereverConnectionManager {

}
