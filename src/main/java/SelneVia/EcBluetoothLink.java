/*
 * Connects to a device by address, writes command frames, and passes each complete reply frame to
 * an EcCallBackInterface as an int array. onLinkBlueTooth builds the socket on a short-lived
 * thread and publishes the input stream under m_LinkLock, which wakes the reader loop in run.
 * closeConnection nulls the streams, so that loop goes back to waiting. sendMessageHandle and the
 * reader share LastRecTime: each send schedules a check 3 s later that reports a timeout unless
 * some frame arrived after the send. Call setAddress before onLinkBlueTooth, and setCallBack
 * before results are expected.
 */
package SelneVia;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.briribex.yystar.base.Commands;
import com.briribex.yystar.struts.CommandType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The SPP link to the controller. Its thread reads 16-byte reply frames while linked and waits while
 * unlinked; it drops the Bluetooth socket and its streams on any connectivity change broadcast, and
 * starts itself at the end of construction. Results reach the callback on the main thread.
 */
public class EcBluetoothLink extends Thread  {
	/**
	 * Standard Serial Port Profile service UUID, looked up on the remote device when the RFCOMM
	 * socket is created.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final long REPLY_TIMEOUT = 3000;

	// Local Bluetooth adapter
	private BluetoothAdapter m_BluetoothAdapter = null;

	private BluetoothSocket m_BtSocket = null;
	private InputStream MyInputStream = null;
	private OutputStream MyOutputStream = null;

	/**
	 * Uptime of the last full frame; a connectivity change resets it to 0, so every pending
	 * timeout check then finds it older than its send and reports.
	 */
	private volatile long LastRecTime = 0;
	private volatile boolean bRun = true;
	private String m_Address;
	private volatile EcCallBackInterface m_CallBack;
	private final Handler m_MainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Guards the hand-off of MyInputStream to the reader thread and the wait/notify around it.
	 */
	private final Object m_LinkLock = new Object();

    private static ConnectivityManager conManager;
    private BroadcastReceiver mNChangeReceiver;

	public EcBluetoothLink(Context context, BluetoothAdapter Adapter ) {
		if (conManager == null) {
			conManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		
		if (mNChangeReceiver == null) {
			mNChangeReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
						if(m_BtSocket != null ) {
							closeConnection();
						}

						LastRecTime = 0;
					}
				}
			};
			IntentFilter upIntentFilter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			context.getApplicationContext().registerReceiver(mNChangeReceiver, upIntentFilter);
		}

		m_BluetoothAdapter = Adapter;
		start();
	}

	public void setCallBack(EcCallBackInterface callBack) {
		m_CallBack = callBack;
	}

	public void setAddress(String address) {
		m_Address = address;
	}

	public boolean IsConnect() {
		// Read once, so a concurrent closeConnection cannot null the field between the null check
		// and isConnected.
		BluetoothSocket socket = m_BtSocket;
		return socket != null && socket.isConnected();
	}

	/**
	 * Connects to the set address off the UI thread and reports true or false through OnResponse.
	 */
	public void onLinkBlueTooth() {
		new Thread() {
			@Override
			public void run() {
				boolean bOk = false;
				try {
					BluetoothDevice device = m_BluetoothAdapter.getRemoteDevice(m_Address);
					m_BtSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					m_BtSocket.connect();
					MyOutputStream = m_BtSocket.getOutputStream();
					// Setting the input stream under the lock and notifying wakes the reader
					// waiting in run.
					synchronized (m_LinkLock) {
						MyInputStream = m_BtSocket.getInputStream();
						m_LinkLock.notifyAll();
					}
					bOk = true;
				} catch (Exception e) {
					// Clears a half-open socket so IsConnect reports false.
					closeConnection();
				}
				// Reaches OnResponse as a Boolean on the main thread.
				report(bOk, null);
			}
		}.start();
	}

	/**
	 * Drops the link; true also ends the reading thread.
	 */
	public void shutdownClient(boolean bExit) {
		// Closing the input stream makes a blocked read in run fail; the reader then finds the
		// field no longer matches its stream and does not close again.
		closeConnection();
		if (bExit) {
			bRun = false;
			synchronized (m_LinkLock) {
				// Wakes a reader waiting for a stream so it sees bRun false and leaves the loop.
				m_LinkLock.notifyAll();
			}
		}
	}

	/**
	 * Writes the frame; when no reply came within 3 s, OnError reports a timeout of that type.
	 */
	public void sendMessageHandle(final CommandType type, byte[] frame) {
		final long sendTime = SystemClock.uptimeMillis();
		// A failed write, including one made with no open stream, is swallowed; the check
		// scheduled below still reports it as a timeout.
		try {
			MyOutputStream.write(frame);
			MyOutputStream.flush();
		} catch (Exception e) {
		}
		m_MainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Any frame counts as the reply. Example: a frame sent at uptime 1000 with none
				// received by 4000 leads to OnError(type, "timeout").
				if (LastRecTime < sendTime) {
					report(type, "timeout");
				}
			}
		}, REPLY_TIMEOUT);
	}

	private void report(final Object result, final String error) {
		m_MainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The callback is read at delivery time; with none set, the result is dropped.
				EcCallBackInterface callBack = m_CallBack;
				if (callBack == null) {
					return;
				}
				if (error == null) {
					callBack.OnResponse(result);
				} else {
					callBack.OnError(result, error);
				}
			}
		});
	}

	public void run() {
		byte[] frame = new byte[Commands.FRAME_LENGTH];
		while (bRun) {
			InputStream in;
			synchronized (m_LinkLock) {
				in = MyInputStream;
				if (in == null) {
					try {
						// Sleeps until a stream is published or shutdownClient(true) runs;
						// continue then re-checks bRun.
						m_LinkLock.wait();
					} catch (InterruptedException e) {
						return;
					}
					continue;
				}
			}
			try {
				int nRead = 0;
				// read may return part of a frame, so this loops until the whole frame is in.
				while (nRead < Commands.FRAME_LENGTH) {
					int n = in.read(frame, nRead, Commands.FRAME_LENGTH - nRead);
					if (n < 0) {
						throw new IOException("link closed");
					}
					nRead += n;
				}
				LastRecTime = SystemClock.uptimeMillis();
				int[] data = new int[Commands.FRAME_LENGTH];
				for (int i = 0; i < Commands.FRAME_LENGTH; i++) {
					// Masks each byte to 0..255, so byte -1 becomes 255; a fresh array is made per
					// frame because frame is reused.
					data[i] = frame[i] & 0xFF;
				}
				report(data, null);
			} catch (IOException e) {
				// Closes only when no newer link has replaced the stream, so a stale read failure
				// cannot tear down a reconnect.
				if (in == MyInputStream) {
					closeConnection();
				}
			}
		}
	}

	/**
	 * Can be called repeatedly and with fields already null; close errors are ignored, and each
	 * field is nulled.
	 */
	private final void closeConnection() {
		if (MyInputStream != null) {
			try {
				MyInputStream.close();
			} catch (Exception e) {
			}
			MyInputStream = null;
		}

		if (MyOutputStream != null) {
			try {
				MyOutputStream.close();
			} catch (Exception e) {
			}
			MyOutputStream = null;
		}

		if (m_BtSocket != null) {
			try {
				m_BtSocket.close();
			} catch (Exception e) { }
			m_BtSocket = null;
		}
	}

}
