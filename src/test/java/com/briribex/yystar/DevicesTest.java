/*
 * Tests of DevicesActivity's device list. They check which discovered devices become rows and in
 * what order, and how search, pull-down, end of discovery and Bluetooth-on refresh the list. They
 * also cover pairing an unpaired row, linking a paired one through its dialogs, offering the last
 * linked device, the demo entry through the title, and the double-Back exit. Rows are read through
 * the adapter with the TListView header subtracted, and each broadcast is followed by idle so the
 * screen's receiver has run.
 */
package com.briribex.yystar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.briribex.yystar.activity.DevicesActivity;
import com.briribex.yystar.activity.ModeActivity;
import com.briribex.yystar.application.AppConfig;
import com.briribex.yystar.struts.ItemDevice;
import com.briribex.yystar.stub.StartApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** The device list. */
public class DevicesTest extends AppTest {
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	/**
	 * Gives the device a name for its row; passing null leaves it unnamed.
	 */
	private BluetoothDevice device(String address, String name) {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}

	private static void found(Activity activity, BluetoothDevice device) {
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle();
	}

	private static ListView list(Activity activity) {
		return activity.findViewById(R.id.list);
	}

	private static View row(Activity activity, int position) {
		ListView list = list(activity);
		// TListView's header occupies the adapter's first position, so row positions are offset by
		// the header count.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	private static String rowText(Activity activity, int position) {
		View row = row(activity, position);
		return ((TextView) row.findViewById(R.id.chat_msg)).getText() + " " + ((TextView) row.findViewById(R.id.chat_state)).getText();
	}

	private static int rows(Activity activity) {
		ListView list = list(activity);
		// The count excludes the pull header.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/**
	 * Down, move and up at the same x; only how far the up lies below the down matters to
	 * TListView.
	 */
	private static void pull(ListView list, float fromY, float toY) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 10, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, toY, 0));
		idle();
	}

	private static void chooseInDialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		idle();
	}

	/**
	 * Six found broadcasts give four rows. The bonded controller comes first as Paired, and the
	 * repeated 00:0E:0E:00:00:02 appears once. The 11:22 phone is left out, while the 00:0E:0B
	 * device and the unnamed 00:0E:0E device are both kept.
	 */
	@Test
	public void listsKnownPrefixesOnceWithPairedAndUnpairedRowsApart() throws Exception {
		StartApp.bondedController("Bike", 1);
		Activity devices = start(DevicesActivity.class);
		found(devices, device("00:0E:0E:00:00:02", "Other bike"));
		found(devices, device("00:0E:0E:00:00:02", "Other bike"));
		found(devices, device("11:22:33:44:55:66", "Phone"));
		found(devices, device("00:0E:0B:00:00:03", "Third bike"));
		found(devices, device("00:0E:0E:00:00:04", null));
		found(devices, device("00:0E:0E:00:00:04", null));

		assertEquals(4, rows(devices));
		assertEquals("Bike\n" + StartApp.CONTROLLER_ADDRESS + " Paired", rowText(devices, 0));
		assertEquals("Other bike\n00:0E:0E:00:00:02 Not paired", rowText(devices, 1));
		assertEquals("Third bike\n00:0E:0B:00:00:03 Not paired", rowText(devices, 2));
	}

	/**
	 * Opening the screen starts discovery, and the right button toggles it, with its label
	 * following the state.
	 */
	@Test
	public void searchButtonPullDiscoveryEndAndBluetoothOnRefreshTheList() throws Exception {
		StartApp.bondedController("Bike", 1);
		DevicesActivity devices = (DevicesActivity) start(DevicesActivity.class);
		Button search = devices.findViewById(R.id.rightBtn);
		assertTrue(adapter.isDiscovering());

		// Stopping sets the label to Search, and the device found while stopped is dropped by the
		// next search, leaving only the bonded row.
		search.performClick();
		assertFalse(adapter.isDiscovering());
		assertEquals("Search", search.getText().toString());
		found(devices, device("00:0E:0E:00:00:02", "Other bike"));
		// Restarting the search clears the list back to the bonded controller.
		search.performClick();
		assertTrue(adapter.isDiscovering());
		assertEquals("Stop", search.getText().toString());
		assertEquals(1, rows(devices));

		// The end of discovery resets the button without a manual press.
		devices.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		assertFalse(adapter.isDiscovering());
		assertEquals("Search", search.getText().toString());

		View header = devices.findViewById(R.id.head_contentLayout);
		// A pull of 20 px is under the 80 px threshold and starts nothing. A pull of 190 px
		// refreshes: it starts discovery, shows the header and empties the list.
		pull(list(devices), 10, 30);
		assertFalse(adapter.isDiscovering());
		pull(list(devices), 10, 200);
		assertTrue(adapter.isDiscovering());
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals(0, rows(devices));
		// A second long pull during discovery stops it and hides the header, so pulling toggles
		// just as the button does.
		pull(list(devices), 10, 200);
		assertFalse(adapter.isDiscovering());
		assertEquals(View.GONE, header.getVisibility());

		// Bluetooth turning on refills the bonded row and starts discovery again.
		devices.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		idle();
		assertEquals(1, rows(devices));
		assertTrue(adapter.isDiscovering());
	}

	@Test
	public void tappingUnpairedRowPairsWithPin1234() throws Exception {
		Activity devices = start(DevicesActivity.class);
		BluetoothDevice bike = device("00:0E:0E:00:00:02", "Other bike");
		found(devices, bike);
		// Makes createBond report success, so the row can switch to Paired.
		shadowOf(bike).setCreatedBond(true);

		// Tapping an unpaired row pairs it, and the PIN set on the device is expected to be 1234.
		row(devices, 0).findViewById(R.id.list_child).performClick();

		assertArrayEquals("1234".getBytes(), shadowOf(bike).getPin());
		assertEquals("Other bike\n00:0E:0E:00:00:02 Paired", rowText(devices, 0));
	}

	@Test
	public void linkConnectsSavesLastDeviceAndOpensMode() throws Exception {
		StartApp.bondedController("Bike", 1);
		Activity devices = start(DevicesActivity.class);
		// A stored current address is expected to be cleared when the link dialog is cancelled.
		AppConfig.put("KEY_CURR_ADDRESS", StartApp.CONTROLLER_ADDRESS);
		row(devices, 0).findViewById(R.id.list_child).performClick();
		chooseInDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("", AppConfig.get("KEY_CURR_ADDRESS"));

		row(devices, 0).findViewById(R.id.list_child).performClick();
		// OK shows a progress dialog while the link connects. On success the screen finishes and
		// opens ModeActivity, and BaseActivity.connect toasts and closes the progress. The device
		// is saved as last linked.
		chooseInDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitFor(() -> devices.isFinishing());

		next(devices, ModeActivity.class);
		assertTrue(link().IsConnect());
		assertEquals("Link succeeded", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ItemDevice last = AppConfig.getLastLinkDevice();
		assertEquals("Bike", last.getName());
		assertEquals(StartApp.CONTROLLER_ADDRESS, last.getAddress());
	}

	@Test
	public void failedLinkStaysOnTheListWithToast() throws Exception {
		BluetoothDevice bike = device(StartApp.CONTROLLER_ADDRESS, "Bike");
		shadowOf(bike).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(bike));
		// This socket is opened and closed before the screen starts, so the link attempt that
		// follows ends in failure, as the toast check expects.
		bike.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
		Activity devices = start(DevicesActivity.class);

		row(devices, 0).findViewById(R.id.list_child).performClick();
		chooseInDialog(DialogInterface.BUTTON_POSITIVE);
		// A failed link leaves the screen open, starts nothing, and leaves the link down.
		waitFor(() -> "Link failed".equals(toast()));

		assertFalse(devices.isFinishing());
		assertNull(shadowOf(devices).getNextStartedActivity());
		assertFalse(link().IsConnect());
	}

	@Test
	public void previousDeviceIsOfferedOnceAndLinkedOnPrevious() throws Exception {
		// With the bonded controller saved as last linked, each new DevicesActivity offers it in
		// one dialog.
		bondedLastDevice();

		Activity first = start(DevicesActivity.class);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		chooseInDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(first.isFinishing());

		// Cancel kept the first screen open. A second screen offers the device again, making two
		// dialogs shown in total, and OK links and moves on to ModeActivity.
		Activity devices = start(DevicesActivity.class);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		chooseInDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> devices.isFinishing());
		next(devices, ModeActivity.class);
		assertTrue(link().IsConnect());
	}

	@Test
	public void titleOpensModeInDemo() throws Exception {
		// The title opens ModeActivity with TAG_DEMO_TEST set to true and no link made.
		Activity devices = start(DevicesActivity.class);
		click(devices, R.id.title_text);
		Activity mode = next(devices, ModeActivity.class);
		assertTrue(mode.getIntent().getBooleanExtra("TAG_DEMO_TEST", false));
		assertFalse(link().IsConnect());
	}

	@Test
	public void backAsksToPressAgainWithinTwoSeconds() {
		Activity devices = start(DevicesActivity.class);
		// The first Back only toasts. After 2000 virtual ms another Back toasts again instead of
		// exiting, so the press-again window has closed by then.
		devices.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Press Back again to exit", toast());
		assertFalse(devices.isFinishing());

		later(2000);
		ShadowToast.reset();
		devices.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Press Back again to exit", toast());
		assertFalse(devices.isFinishing());
	}
}
