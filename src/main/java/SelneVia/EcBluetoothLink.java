package SelneVia;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Background thread that drops the Bluetooth socket and its streams on any connectivity change
 * broadcast; it starts itself at the end of construction.
 */
public class EcBluetoothLink extends Thread  {
	// Local Bluetooth adapter
	private BluetoothAdapter m_BluetoothAdapter = null;

	private BluetoothSocket m_BtSocket = null;
	private InputStream MyInputStream = null;
	private OutputStream MyOutputStream = null;

	private long LastRecTime = 0;
	private boolean bRun = true;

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
						// Any connectivity change closes the streams and socket and resets the
						// receive time to 0, even a change that does not involve Bluetooth.
						if(m_BtSocket != null ) {
							closeConnection();
						}

						LastRecTime = 0;
					}
				}
			};
			IntentFilter upIntentFilter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(mNChangeReceiver, upIntentFilter);
		}

		m_BluetoothAdapter = Adapter;
		// Started last, so the adapter field is already assigned when run() begins.
		start();
	}

	public void run()  throws NullPointerException{
		while(bRun) {
		}
	}

	/**
	 * Closes input, then output, then the socket. Close errors are swallowed and each field is
	 * nulled, so repeat calls do nothing.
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
