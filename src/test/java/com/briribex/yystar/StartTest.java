/*
 * Robolectric tests of the splash route, the protocol screen's acknowledgement and the language
 * chosen when the application starts, each checked through AppConfig or the activity launched.
 */
package com.briribex.yystar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import com.briribex.yystar.activity.DevicesActivity;
import com.briribex.yystar.activity.InitActivity;
import com.briribex.yystar.activity.ProtocolActivity;
import com.briribex.yystar.application.AppConfig;
import com.briribex.yystar.application.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** Start, route and protocol. */
public class StartTest extends AppTest {

	@Test
	public void splashOpensProtocolUntilAcknowledged() throws Exception {
		Activity init = start(InitActivity.class);
		// Nothing has started at 2900 ms; the next 100 ms reach 3000, when the protocol screen
		// opens and the splash finishes.
		later(2900);
		assertNull(shadowOf(init).getNextStartedActivity());
		later(100);
		next(init, ProtocolActivity.class);
		assertTrue(init.isFinishing());

		// Storing the key as its own value counts as acknowledged, so the same 3000 ms wait now
		// leads to the devices screen.
		AppConfig.put(AppConfig.KEY_PROTOCOLALERT, AppConfig.KEY_PROTOCOLALERT);
		Activity again = start(InitActivity.class);
		later(3000);
		next(again, DevicesActivity.class);
	}

	@Test
	public void neverShowStoresAcknowledgementAndSubmitOpensDevices() throws Exception {
		Activity protocol = start(ProtocolActivity.class);
		CheckBox never = protocol.findViewById(R.id.nevershow);
		// Each click toggles the stored acknowledgement.
		never.performClick();
		assertTrue(AppConfig.IsProtocolAlert());
		never.performClick();
		assertFalse(AppConfig.IsProtocolAlert());
		click(protocol, R.id.submitbtn);
		next(protocol, DevicesActivity.class);
	}

	@Test
	public void storedLanguageWinsElseChineseStaysAndOthersBecomeEnglish() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		RuntimeEnvironment.setQualifiers("zh-rTW");
		// onCreate runs again after each qualifier change so the language is chosen anew: Taiwan
		// Chinese keeps "zh", French falls back to English, and a stored "0" overrides both with
		// Locale.CHINA.
		app.onCreate();
		assertEquals("zh", locale(app).getLanguage());
		RuntimeEnvironment.setQualifiers("fr-rFR");
		app.onCreate();
		assertEquals(Locale.ENGLISH, locale(app));
		AppConfig.put(AppConfig.KEY_CURR_LANGUAGE, "0");
		app.onCreate();
		assertEquals(Locale.CHINA, locale(app));
		assertEquals("连接设备", app.getString(R.string.title_link_device));
	}

	private static Locale locale(MyApplication app) {
		return app.getResources().getConfiguration().locale;
	}
}
