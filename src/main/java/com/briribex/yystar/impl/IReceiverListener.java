/*
 * Implemented by whoever builds a MyReceiver; each method is called once for each matching
 * broadcast.
 */
package com.briribex.yystar.impl;

import android.bluetooth.BluetoothDevice;

/**
 * What MyReceiver hands on: a found device, the end of discovery, and Bluetooth on or off.
 */
public interface IReceiverListener {
	public void getSelfDevice(BluetoothDevice device);
	public void searchDeviceFinished();
	public void ConnectOn();
	public void ConnectOff();
}
