/*
 * Tests of what the app exchanges with the controller over a real link. They cover password
 * changes in PwdModifyActivity, the calibration flow in StandActivity with its one-second data
 * requests, and how the link thread behaves when dropped or never linked. Screens are started
 * directly or reached through ModeActivity and AboutActivity. Replies are awaited with waitFor
 * because they arrive from the link's thread.
 */
package com.briribex.yystar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briribex.yystar.activity.AboutActivity;
import com.briribex.yystar.activity.ModeActivity;
import com.briribex.yystar.activity.PwdModifyActivity;
import com.briribex.yystar.activity.StandActivity;
import com.briribex.yystar.application.AppConfig;
import com.briribex.yystar.stub.ControllerStandIn;
import com.briribex.yystar.stub.StartApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** What goes to the controller over the link. */
public class ControllerTest extends AppTest {

	/**
	 * Fills the old, new and repeat fields, presses save, and idles the looper so the screen's
	 * checks and toasts have run before the caller asserts.
	 */
	private static void enter(Activity pwd, String oldPwd, String newPwd, String again) {
		((EditText) pwd.findViewById(R.id.pwd_edit_old)).setText(oldPwd);
		((EditText) pwd.findViewById(R.id.pwd_edit_new)).setText(newPwd);
		((EditText) pwd.findViewById(R.id.pwd_edit_again)).setText(again);
		click(pwd, R.id.pwd_btn_save);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Presses OK on the most recent alert dialog and lets its click handler run.
	 */
	private static void okInDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * With the password flag stored, About's right button is expected to open the password screen,
	 * and a correct change must show up in three places: the toast, the controller and local
	 * storage.
	 */
	@Test
	public void passwordChangeFromAboutIsTakenByTheControllerAndStored() throws Exception {
		ControllerStandIn controller = linkedController(1);
		AppConfig.put(AppConfig.KEY_USE_RPWD, AppConfig.FLAG_USE_PWD);
		Activity about = start(AboutActivity.class);
		click(about, R.id.rightBtn);
		Activity pwd = next(about, PwdModifyActivity.class);

		// 123456 is the controller's password at the start, as
		// controllerKeepingItsPasswordToastsFailure also shows. The frame therefore carries 654321
		// in the even bytes and 123456 in the odd ones.
		enter(pwd, "123456", "654321", "654321");
		// The password screen finishing marks the controller's reply as handled.
		waitFor(() -> pwd.isFinishing());

		// All three checks run only after finishing, so the toast and the stored value come from
		// that reply.
		assertEquals("Password changed", toast());
		assertEquals("654321", controller.password());
		assertEquals("654321", AppConfig.getSetPwd());
	}

	/**
	 * No controller is linked here. Each malformed entry must show its own toast, and a
	 * well-formed entry must still end in the failure toast.
	 */
	@Test
	public void inputErrorsToastAndSendNothing() {
		Activity pwd = start(PwdModifyActivity.class);
		enter(pwd, "12345", "654321", "654321");
		assertEquals("The old password must have 6 digits", toast());
		enter(pwd, "123456", "6543210", "6543210");
		assertEquals("The new password must have 6 digits", toast());
		enter(pwd, "123456", "654321", "");
		assertEquals("Enter the new password again", toast());
		enter(pwd, "123456", "654321", "654322");
		assertEquals("The new passwords do not match", toast());
		// The old password differs from what the other tests use, and the screen answers with the
		// generic failure toast rather than a format message.
		enter(pwd, "111111", "654321", "654321");
		assertEquals("Password change failed", toast());

		// Three virtual seconds later there is still no timeout toast and no finishing, so no
		// command was sent and no reply timeout was armed.
		later(3000);
		assertEquals("Password change failed", toast());
		assertFalse(pwd.isFinishing());
	}

	/**
	 * Stored current password 654321 against a controller holding 123456: the change must fail,
	 * and neither side may change.
	 */
	@Test
	public void controllerKeepingItsPasswordToastsFailure() throws Exception {
		ControllerStandIn controller = linkedController(1);
		// Stored locally before the screen starts, so the screen puts this password into the
		// old-password half of the frame.
		AppConfig.put(AppConfig.KEY_CURR_PWD, "654321");
		Activity pwd = start(PwdModifyActivity.class);

		enter(pwd, "654321", "111111", "111111");
		waitFor(() -> "Password change failed".equals(toast()));

		assertFalse(pwd.isFinishing());
		// The controller keeps its password, and the stored one is not overwritten by the
		// requested 111111.
		assertEquals("123456", controller.password());
		assertEquals("654321", AppConfig.getSetPwd());
	}

	/**
	 * A bonded device that links but never answers: the screen must wait the full timeout, then
	 * toast and close.
	 */
	@Test
	public void noReplyToastsTimeoutAndCloses() throws Exception {
		// Only a bonded device is set up here, so the link comes up, as waitFor below requires,
		// but no reply ever arrives.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice silent = adapter.getRemoteDevice(StartApp.CONTROLLER_ADDRESS);
		shadowOf(adapter).setBondedDevices(Collections.singleton(silent));
		start(ModeActivity.class);
		link().setAddress(StartApp.CONTROLLER_ADDRESS);
		link().onLinkBlueTooth();
		waitFor(() -> link().IsConnect());
		Activity pwd = start(PwdModifyActivity.class);

		enter(pwd, "123456", "654321", "654321");
		// 2900 virtual ms and then 100 more pin the timeout to 3000 ms after save: the screen is
		// still open at 2900 and closing at 3000.
		later(2900);
		assertFalse(pwd.isFinishing());
		later(100);
		assertEquals("The password change timed out", toast());
		assertTrue(pwd.isFinishing());
	}

	/** Lets the reply to the request sent on resume arrive before a reading is asked for. */
	private static void settle(ControllerStandIn controller, int mileage) throws Exception {
		// The controller's mileage reaches this value once the request sent on resume has been
		// answered.
		waitFor(() -> controller.mileage() == mileage);
		// The sleep gives the link thread time to post its reply, and idle then delivers it on the
		// main looper.
		Thread.sleep(300);
		idle();
	}

	/**
	 * Presses a capture button, advances one virtual second so the request loop sends once, and
	 * waits for a label such as "Start: 1000". replaceAll then strips everything but the digits,
	 * so that label parses to 1000.
	 */
	private static int capture(Activity stand, int button, int value, String label) throws Exception {
		click(stand, button);
		later(1000);
		waitFor(() -> text(stand, value).matches(label + ": \\d+"));
		return Integer.parseInt(text(stand, value).replaceAll("\\D", ""));
	}

	/**
	 * With step 500, two captures one request apart are expected to differ by 500 and to yield
	 * Result: 100. Saving needs the dialog's OK, and restoring the default empties the stored
	 * value.
	 */
	@Test
	public void calibrationAsksEverySecondComputesSavesAndRestoresDefault() throws Exception {
		ControllerStandIn controller = linkedController(500);
		Activity mode = start(ModeActivity.class);
		click(mode, R.id.set_btn_stand);
		Activity stand = next(mode, StandActivity.class);
		click(stand, R.id.stand_btn_stand);
		assertEquals(View.VISIBLE, stand.findViewById(R.id.stand_detail_layout).getVisibility());
		settle(controller, 500);

		int start = capture(stand, R.id.stand_btn_start, R.id.stand_value_start, "Start");
		int end = capture(stand, R.id.stand_btn_end, R.id.stand_value_end, "End");
		assertEquals(500, end - start);
		// Both calibration tests fit a difference divided by five: 500 gives 100 here, and 5005
		// gives 1001 in the next test.
		assertEquals("Result: 100", text(stand, R.id.stand_value_result));

		// Pressing save only opens a confirm dialog; the value is stored after OK.
		click(stand, R.id.stand_btn_result);
		assertEquals("", AppConfig.get(AppConfig.TAG_STAND_VALUE));
		okInDialog();
		assertEquals("100", AppConfig.get(AppConfig.TAG_STAND_VALUE));

		// Restoring the default also needs OK; it clears the stored value, and the screen then
		// shows 130 as the value in use.
		click(stand, R.id.stand_btn_default);
		okInDialog();
		assertEquals("", AppConfig.get(AppConfig.TAG_STAND_VALUE));
		assertEquals("Value in use: 130", text(stand, R.id.stand_value_default));
	}

	/**
	 * Step 5005 pushes the result to 1001, one past the accepted top. Both an empty result and
	 * 1001 must be refused without a dialog, and pausing must stop the requests.
	 */
	@Test
	public void calibrationOutsideOneToThousandIsRefusedAndRequestsStopWhenLeft() throws Exception {
		ControllerStandIn controller = linkedController(5005);
		ActivityController<StandActivity> screen = Robolectric.buildActivity(StandActivity.class).setup();
		StandActivity stand = screen.get();
		// With no readings yet, the result is refused with the same range toast.
		click(stand, R.id.stand_btn_result);
		assertEquals("The calibration value must be from 1 to 1000", toast());
		settle(controller, 5005);

		capture(stand, R.id.stand_btn_start, R.id.stand_value_start, "Start");
		capture(stand, R.id.stand_btn_end, R.id.stand_value_end, "End");
		assertEquals("Result: 1001", text(stand, R.id.stand_value_result));
		// Resetting makes sure the next toast check cannot pass on the earlier, identical toast.
		ShadowToast.reset();
		click(stand, R.id.stand_btn_result);
		assertEquals("The calibration value must be from 1 to 1000", toast());
		// A refused value must not reach the confirm dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Pausing removes the request loop. Three virtual seconds, plus real time for any reply
		// already in flight, must leave the mileage unchanged.
		screen.pause();
		int mileage = controller.mileage();
		later(3000);
		Thread.sleep(200);
		assertEquals(mileage, controller.mileage());
	}

	/**
	 * A connectivity broadcast is expected to drop the link; its thread must then park in WAITING
	 * instead of looping.
	 */
	@Test
	public void connectivityChangeDropsTheLinkAndTheThreadWaits() throws Exception {
		linkedController(1);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertFalse(link().IsConnect());
		waitFor(() -> link().getState() == Thread.State.WAITING);
	}

	/**
	 * With no address ever set, the link's thread should reach WAITING as soon as the first screen
	 * has created it.
	 */
	@Test
	public void unlinkedThreadWaitsInsteadOfSpinning() throws Exception {
		start(ModeActivity.class);
		waitFor(() -> link().getState() == Thread.State.WAITING);
	}
}
