/*
 * Robolectric base for the app tests. Before each test it shuts down and clears BaseActivity's
 * static controller link through reflection, so the next screen started creates a new one. Helpers
 * start screens, follow started intents, click views, and run the main looper either now or after
 * a virtual delay. Others read the latest toast and poll a condition while the link's own thread
 * works.
 */
package com.briribex.yystar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.briribex.yystar.activity.ModeActivity;
import com.briribex.yystar.application.AppConfig;
import com.briribex.yystar.base.BaseActivity;
import com.briribex.yystar.struts.ItemDevice;
import com.briribex.yystar.stub.ControllerStandIn;
import com.briribex.yystar.stub.StartApp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import SelneVia.EcBluetoothLink;

/**
 * Shared steps: each test gets the app's one controller link anew, as a fresh start would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void freshLink() {
		// The field is protected, so it is read by name through reflection; renaming it in
		// BaseActivity breaks every test.
		EcBluetoothLink old = ReflectionHelpers.getStaticField(BaseActivity.class, "blueToothLink");
		if (old != null) {
			old.shutdownClient(true);
		}
		// With the field null, BaseActivity.onCreate builds a fresh link in the next screen
		// started.
		ReflectionHelpers.setStaticField(BaseActivity.class, "blueToothLink", null);
	}

	protected static EcBluetoothLink link() {
		return ReflectionHelpers.getStaticField(BaseActivity.class, "blueToothLink");
	}

	/** A bonded controller with the stand-in, linked through the app's link as DevicesActivity links it. */
	protected static ControllerStandIn linkedController(int step) throws Exception {
		// A ModeActivity is started first, because BaseActivity.onCreate is what creates the link
		// used by the next lines.
		ControllerStandIn controller = StartApp.bondedController("Bike", step);
		start(ModeActivity.class);
		link().setAddress(StartApp.CONTROLLER_ADDRESS);
		link().onLinkBlueTooth();
		waitFor(() -> link().IsConnect());
		return controller;
	}

	/** The bonded controller, saved as the last device linked. */
	protected static void bondedLastDevice() throws Exception {
		StartApp.bondedController("Bike", 1);
		ItemDevice last = new ItemDevice();
		last.setName("Bike");
		last.setAddress(StartApp.CONTROLLER_ADDRESS);
		AppConfig.putLastLinkDevice(last);
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		// setup runs create, start, post-create, resume and visible, so onResume has already made
		// the screen the link's callback.
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** The screen that the activity opened, started as the app starts it. */
	protected static Activity next(Activity from, Class<?> expected) throws Exception {
		// getNextStartedActivity returns null when nothing was started, and getComponent then
		// fails the test with a null pointer.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return StartApp.open(intent);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void idle() {
		// This runs only the tasks already due; delayed posts wait for later.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void later(long millis) {
		// This advances the looper clock, so delayed posts such as the one-second request loop and
		// reply timeouts fire without real waiting.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the main looper until the link's thread has handed over what makes the condition true. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 tries 10 ms apart, about five seconds of real time, because link replies come
		// from a real thread that the looper clock cannot advance.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("condition not reached");
	}
}
