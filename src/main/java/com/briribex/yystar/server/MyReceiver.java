/*
 * A broadcast receiver that turns three Bluetooth actions into listener calls: a found device, the
 * end of discovery, and adapter state changes, of which only on and off are passed on. It filters
 * nothing itself, so which actions arrive depends on the IntentFilter of the screen that registers
 * it.
 */
package com.briribex.yystar.server;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briribex.yystar.impl.IReceiverListener;

/**
 * Hands the Bluetooth broadcasts the device list registers for on to its listener.
 */
public class MyReceiver extends BroadcastReceiver {
	private IReceiverListener listener;

	public MyReceiver(IReceiverListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			listener.getSelfDevice(device);
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			listener.searchDeviceFinished();
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			// With ERROR as the default, a missing extra matches neither branch; in-between states
			// such as turning on or turning off are also ignored.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			if (state == BluetoothAdapter.STATE_ON) {
				listener.ConnectOn();
			} else if (state == BluetoothAdapter.STATE_OFF) {
				listener.ConnectOff();
			}
		}
	}
}
