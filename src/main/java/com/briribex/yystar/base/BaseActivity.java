/*
 * Common base that owns the app-wide controller link. onCreate creates the static link once and
 * inflates layoutId, and onResume makes the front screen the link's callback. OnResponse then
 * routes link results to connect and to the per-command reply hooks that subclasses override. A
 * repeating one-second request task starts on demand through onStartReqTimer and is cancelled in
 * onPause. The class also supplies one progress dialog, an OK/cancel dialog that reports back
 * through onAlertOk, and keyboard hiding.
 */
package com.briribex.yystar.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.briribex.yystar.R;
import com.briribex.yystar.application.AppConfig;
import com.briribex.yystar.struts.CommandType;

import SelneVia.EcBluetoothLink;
import SelneVia.EcCallBackInterface;

/**
 * Base of every screen: shows layoutId, wires the title bar's back button, and receives the
 * controller link's results while resumed.
 */
public class BaseActivity extends Activity implements EcCallBackInterface {
	/**
	 * The calibration value in force.
	 */
	public static int standValue = AppConfig.getStandValue();
	/**
	 * The one link to the controller for the whole app.
	 */
	protected static EcBluetoothLink blueToothLink;

	/**
	 * Subclasses assign this before calling super.onCreate, which hands it to setContentView.
	 */
	protected int layoutId;
	protected Button btnTitleBack;
	/**
	 * This is read once per activity instance, but only the first screen passes it to the link,
	 * because the link is created only once.
	 */
	protected BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * At most one progress dialog is held; showProgress closes any earlier one before showing the
	 * next.
	 */
	private ProgressDialog mProgressDialog;
	private Handler mTimerHandler = new Handler();
	/**
	 * The task reposts itself every 1000 ms whether or not the link is up. While the link is down
	 * it only reschedules, and it keeps running until onPause or the next onStartReqTimer removes
	 * it.
	 */
	private Runnable mReqTask = new Runnable() {
		@Override
		public void run() {
			if (blueToothLink.IsConnect()) {
				blueToothLink.sendMessageHandle(CommandType.Command_Mode_Search, Commands.createDataSearchCommand());
			}
			mTimerHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The link is static, so only the first screen creates it, using the application context;
		// every later screen reuses that link.
		if (blueToothLink == null) {
			blueToothLink = new EcBluetoothLink(getApplicationContext(), mBluetoothAdapter);
		}
		setContentView(layoutId);
		initTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resumed screen takes over the callback, so connect results and replies reach
		// whichever screen is in front.
		blueToothLink.setCallBack(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This stops the polling of a hidden screen; only another onStartReqTimer call starts it
		// again.
		mTimerHandler.removeCallbacks(mReqTask);
	}

	protected void initTitle() {
		btnTitleBack = (Button) findViewById(R.id.leftBtn);
		// Layouts without a leftBtn leave btnTitleBack null and get no back handler.
		if (btnTitleBack != null) {
			btnTitleBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onReturnBack();
				}
			});
		}
	}

	protected void onReturnBack() {
		finish();
	}

	/**
	 * Sends the data request every second while this screen is resumed and the link is up.
	 */
	protected void onStartReqTimer() {
		// Removing the task first keeps repeated calls from starting a second loop, which would
		// double the request rate.
		mTimerHandler.removeCallbacks(mReqTask);
		mTimerHandler.post(mReqTask);
	}

	protected void showProgress(String strMsg) {
		closeProgress();
		// The dialog is indeterminate and not cancelable, so it stays up until connect or
		// dealTimeOut closes it.
		mProgressDialog = ProgressDialog.show(this, null, strMsg, true, false);
	}

	private void closeProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * The link's result.
	 */
	public void connect(boolean bOk) {
		closeProgress();
		Toast.makeText(this, bOk ? R.string.toast_link_succ : R.string.toast_link_fail, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Hook for a command that got no reply; the base version only drops the progress dialog.
	 */
	public void dealTimeOut(CommandType type) {
		closeProgress();
	}

	/**
	 * An OK/cancel dialog; OK calls onAlertOk with nFlag.
	 */
	protected void onAlertDlg(String strMsg, final int nFlag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.alert_title_tip));
		builder.setMessage(strMsg);
		builder.setPositiveButton(getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onAlertOk(nFlag);
			}
		});
		builder.setNegativeButton(getString(R.string.alert_btn_cancel), null);
		builder.show();
	}

	/**
	 * Empty hook; a screen that uses onAlertDlg overrides this to act on the flag it passed.
	 */
	public void onAlertOk(int nFlag) {
	}

	/**
	 * Reply hooks that return an empty string; each subclass overrides the hook for the command it
	 * sends.
	 */
	public String receiverBLEDataSearch(int[] data) {
		return "";
	}

	public String receiverBleDataPwd(int[] data) {
		return "";
	}

	protected void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * A Boolean is the link's result; an int[] is a reply frame, handed on by its command byte.
	 */
	@Override
	public void OnResponse(Object result) {
		// A Boolean result is taken as the outcome of a link attempt; any other result is treated
		// as an int[] reply frame.
		if (result instanceof Boolean) {
			connect((Boolean) result);
			return;
		}
		int[] data = (int[]) result;
		// Byte 1 of a reply is the command byte, matching what Commands.createFrame writes. Frames
		// with any other command byte are dropped.
		if (data[1] == Commands.CMD_SEARCH) {
			receiverBLEDataSearch(data);
		} else if (data[1] == Commands.CMD_PWD) {
			receiverBleDataPwd(data);
		}
	}

	@Override
	public void OnError(Object method, String error) {
		// The method argument is cast back to the CommandType that was sent; the error text is not
		// used.
		dealTimeOut((CommandType) method);
	}
}
