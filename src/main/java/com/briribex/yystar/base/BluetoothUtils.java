/*
 * Pairing helper: it looks up the device by address, presets its PIN and asks the system to bond,
 * reporting only whether bonding began.
 */
package com.briribex.yystar.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BluetoothUtils {

	/**
	 * Sets the PIN on the remote device and starts bonding. True when bonding started.
	 */
	public static boolean pair(BluetoothAdapter adapter, String address, String pin) {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		// getBytes() encodes the PIN in the platform default charset.
		device.setPin(pin.getBytes());
		return device.createBond();
	}
}
