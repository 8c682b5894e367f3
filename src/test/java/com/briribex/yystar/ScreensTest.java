/*
 * Robolectric tests that drive the mode, language and about screens through the inherited start,
 * click, next and later helpers, and check the screen texts and stored AppConfig values. The last
 * two tests call AppConfig directly to show how trip figures come from stored values.
 */
package com.briribex.yystar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.briribex.yystar.activity.AboutActivity;
import com.briribex.yystar.activity.DevicesActivity;
import com.briribex.yystar.activity.LanguageActivity;
import com.briribex.yystar.activity.ModeActivity;
import com.briribex.yystar.activity.PwdModifyActivity;
import com.briribex.yystar.activity.StandActivity;
import com.briribex.yystar.application.AppConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Main screen, language, about and trip figures. */
public class ScreensTest extends AppTest {

	/**
	 * Casts without a check, so an id that is not a TextView fails the test with a
	 * ClassCastException.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void modeOpensLanguageAboutAndCalibration() throws Exception {
		Activity mode = start(ModeActivity.class);
		click(mode, R.id.set_btn_about);
		next(mode, AboutActivity.class);
		click(mode, R.id.set_btn_stand);
		next(mode, StandActivity.class);
		click(mode, R.id.btn_leftbottom_view);
		next(mode, LanguageActivity.class);
		assertTrue(mode.isFinishing());
	}

	@Test
	public void languageChoiceIsStoredAppliedAndReopensDevicesWithoutOffer() throws Exception {
		bondedLastDevice();

		Activity language = start(LanguageActivity.class);
		click(language, R.id.language_layout_china);
		// The stored code is "0" for Chinese and "1" for English, and the devices title read just
		// after shows the choice applies at once.
		assertEquals("0", AppConfig.get(AppConfig.KEY_CURR_LANGUAGE));
		Activity devices = next(language, DevicesActivity.class);
		assertEquals("连接设备", text(devices, R.id.title_text));
		// No dialog appears on the devices screen, even though a bonded last device exists.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		language = start(LanguageActivity.class);
		click(language, R.id.language_layout_english);
		assertEquals("1", AppConfig.get(AppConfig.KEY_CURR_LANGUAGE));
		devices = next(language, DevicesActivity.class);
		assertEquals("Link device", text(devices, R.id.title_text));
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		language = start(LanguageActivity.class);
		click(language, R.id.leftBtn);
		next(language, ModeActivity.class);
		assertTrue(language.isFinishing());
	}

	@Test
	public void aboutMasksPasswordAndOpensPasswordChange() throws Exception {
		Activity about = start(AboutActivity.class);
		// The password keeps its first two and last two characters with "**" between, so "abcdef"
		// shows as "ab**ef".
		assertEquals("Password: 00**00", text(about, R.id.about_value_ID));
		AppConfig.put(AppConfig.KEY_CURR_PWD, "abcdef");
		AppConfig.put(AppConfig.KEY_USE_RPWD, AppConfig.FLAG_USE_PWD);
		about = start(AboutActivity.class);
		assertEquals("Password: ab**ef", text(about, R.id.about_value_ID));
		click(about, R.id.rightBtn);
		next(about, PwdModifyActivity.class);
	}

	@Test
	public void threeVersionTapsWithinTwoSecondsSwitchThePassword() {
		Activity about = start(AboutActivity.class);
		View button = about.findViewById(R.id.rightBtn);
		assertEquals(View.INVISIBLE, button.getVisibility());

		click(about, R.id.about_version_data);
		click(about, R.id.about_version_data);
		// After 2000 ms the two earlier taps no longer count, so this third tap starts a new run
		// and the password stays off.
		later(2000);
		click(about, R.id.about_version_data);
		assertFalse(AppConfig.IsUserPwd());

		// These two taps and the one just before make three within the window, which turns the
		// user password on and shows the right button.
		click(about, R.id.about_version_data);
		click(about, R.id.about_version_data);
		assertTrue(AppConfig.IsUserPwd());
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals("User password on", toast());

		// The wait clears the count first, so three fresh taps switch it off again.
		later(2000);
		for (int i = 0; i < 3; i++) {
			click(about, R.id.about_version_data);
		}
		assertFalse(AppConfig.IsUserPwd());
		assertEquals(View.INVISIBLE, button.getVisibility());
		assertEquals("User password off", toast());
	}

	@Test
	public void odometerAndRunTimeFollowTheStoredValues() {
		// getODO adds its argument to the stored odometer, so 1.5 plus 2 gives "3.5".
		AppConfig.putODO("1.5");
		assertEquals("3.5", AppConfig.getODO("2"));
		AppConfig.putStartTime(1000);
		// The second start time is ignored: 9000 minus the first, 1000, gives 8000.
		AppConfig.putStartTime(4000);
		assertEquals(8000, AppConfig.getRunTime(9000));
		AppConfig.put(AppConfig.KEY_CURR_RUNTIME, "5000");
		// A stored run time of 5000 leaves the result unchanged, still 9000 minus 1000.
		assertEquals(8000, AppConfig.putRunTime(9000));

		// reset clears both times; the "4" below is the stored 1.5 plus the 2.5 given here,
		// printed without a decimal part.
		AppConfig.reset("0");
		assertEquals("", AppConfig.get(AppConfig.KEY_CURR_STARTTIME));
		assertEquals("", AppConfig.get(AppConfig.KEY_CURR_RUNTIME));
		AppConfig.reset("2.5");
		assertEquals("4", AppConfig.getODO("0"));
		// With no start time stored, the run time equals the time passed in.
		assertEquals(9000, AppConfig.getRunTime(9000));
	}

	@Test
	public void maxAndAverageSpeedFollowTheStoredValues() {
		TextView shown = new TextView(RuntimeEnvironment.getApplication());
		assertEquals("12.0", AppConfig.getMaxS("12", shown));
		assertEquals("12", AppConfig.get(AppConfig.KEY_CURR_MAXS));
		shown.setText("20");
		// The shown 20 beats the given 15, so 20 is returned and the stored 12 stays.
		assertEquals("20.0", AppConfig.getMaxS("15", shown));
		assertEquals("12", AppConfig.get(AppConfig.KEY_CURR_MAXS));

		AppConfig.putStartTime(0);
		// 12 over 1,800,000 ms, half an hour, gives 24 per hour; over 1000 ms the fourth argument
		// "100" comes back instead, and a first argument of 1 gives an empty string.
		assertEquals("24", AppConfig.getSpeed(5, 1800000, "12", "100"));
		assertEquals("100", AppConfig.getSpeed(5, 1000, "12", "100"));
		assertEquals("", AppConfig.getSpeed(1, 1800000, "12", "100"));
	}
}
