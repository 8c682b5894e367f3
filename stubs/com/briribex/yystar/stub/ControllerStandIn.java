/*
 * The constructor starts the daemon thread itself; a command byte other than 1 or 2 is answered
 * with only 0xAA and that byte echoed, and the mileage wraps at 24 bits.
 */
package com.briribex.yystar.stub;

import android.bluetooth.BluetoothDevice;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Stand-in for the e-bike controller, a device that cannot be had here. It sits on the Robolectric
 * Bluetooth socket that the device hands out, reads the 16-byte command frames the app writes and
 * writes 16-byte replies: a data request advances its mileage counter by the step and returns it at
 * bytes 6 to 8; a password command (new digits at 2, 4 .. 12, old at 3, 5 .. 13) takes the new
 * password only when the old digits match, and returns the password it then has at 2, 4 .. 12.
 * When the app closes its end, it closes its own.
 */
public class ControllerStandIn extends Thread {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final InputStream commands;
	private final OutputStream replies;
	private final int step;
	private volatile String password = "123456";
	private volatile int mileage;

	public ControllerStandIn(BluetoothDevice device, int step) throws IOException {
		ShadowBluetoothSocket socket = Shadow.extract(device.createRfcommSocketToServiceRecord(SPP_UUID));
		this.commands = socket.getOutputStreamSink();
		this.replies = socket.getInputStreamFeeder();
		this.step = step;
		setDaemon(true);
		start();
	}

	public String password() {
		return password;
	}

	public int mileage() {
		return mileage;
	}

	@Override
	public void run() {
		byte[] frame = new byte[16];
		try {
			while (readFrame(frame)) {
				replies.write(answer(frame));
				replies.flush();
			}
			replies.close();
		} catch (IOException e) {
			// the app dropped the link
		}
	}

	private boolean readFrame(byte[] frame) throws IOException {
		for (int n = 0; n < frame.length; ) {
			int got = commands.read(frame, n, frame.length - n);
			if (got < 0) {
				return false;
			}
			n += got;
		}
		return true;
	}

	private byte[] answer(byte[] command) {
		byte[] reply = new byte[16];
		reply[0] = (byte) 0xAA;
		reply[1] = command[1];
		if (command[1] == 1) {
			mileage = (mileage + step) & 0xFFFFFF;
			reply[6] = (byte) (mileage >> 16);
			reply[7] = (byte) (mileage >> 8);
			reply[8] = (byte) mileage;
		} else if (command[1] == 2) {
			StringBuilder oldPwd = new StringBuilder();
			StringBuilder newPwd = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				newPwd.append(command[2 + 2 * i]);
				oldPwd.append(command[3 + 2 * i]);
			}
			if (oldPwd.toString().equals(password)) {
				password = newPwd.toString();
			}
			for (int i = 0; i < 6; i++) {
				reply[2 + 2 * i] = (byte) (password.charAt(i) - '0');
			}
		}
		return reply;
	}
}
