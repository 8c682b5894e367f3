/*
 * The helpers are public and static; start() chains them, bonding the controller before
 * InitActivity is built.
 */
package com.briribex.yystar.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briribex.yystar.activity.InitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Starts the phone's part of the app under Robolectric, its host here: a bonded controller in the
 * Robolectric Bluetooth adapter with the controller stand-in on its socket, InitActivity launched,
 * the clock moved past the splash, and the screen reached printed with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	public static final String CONTROLLER_ADDRESS = "00:0E:0B:12:34:56";

	/**
	 * Puts a bonded controller of that name in the adapter, with the stand-in on its socket.
	 */
	public static ControllerStandIn bondedController(String name, int step) throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(CONTROLLER_ADDRESS);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		return new ControllerStandIn(device, step);
	}

	/**
	 * Builds, starts and resumes the activity that the intent names.
	 */
	public static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> screen =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static void printScreen(Activity activity) {
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView());
	}

	/**
	 * Walks depth first and skips a whole subtree once a view is not shown; buttons and other
	 * TextView subclasses with text are printed too.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	@Test
	public void start() throws Exception {
		bondedController("yystar controller", 1);
		Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		printScreen(open(shadowOf(init).getNextStartedActivity()));
	}
}
