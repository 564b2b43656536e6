/*
 * Robolectric tests that drive the level screen as a user would. Each test starts the activity
 * through a controller, feeds accelerometer readings through the shadow sensor manager, taps the
 * level at fixed points and answers dialogs. Results are read from what the level draws on a
 * recording canvas, from the shared preferences and from the activities and toasts started.
 * Restarts keep the same preferences, so saved choices and one-time prompts are checked across
 * starts.
 */
package com.zaltevik.bullseyelevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BullsEyeLevelActivityTest {
	/**
	 * Added to the sensor manager before each test, so the level finds an accelerometer unless a
	 * test removes it first.
	 */
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private Context context;
	private SensorManager sensorManager;
	private SharedPreferences pref;
	private ActivityController<BullsEyeLevelActivity> controller;

	@Before
	public void addAccelerometer() {
		context = RuntimeEnvironment.getApplication();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		shadowOf(sensorManager).addSensor(accelerometer);
	}

	private BullsEyeLevelActivity start() {
		// setup runs create, start and resume. The controller is kept because level, touch and
		// restart all work on the current activity.
		controller = Robolectric.buildActivity(BullsEyeLevelActivity.class).setup();
		return controller.get();
	}

	private BullsEyeLevelActivity restart() {
		// A full teardown before a new start. Preferences persist, so restarts show what was
		// saved.
		controller.pause().stop().destroy();
		return start();
	}

	//the activity that the given one started, started as the system would
	private Activity next(Activity from) throws Exception {
		// Fails if nothing was started, because the intent is then null. The activity class is
		// rebuilt from the intent's component name.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	//the shown view with this text
	private View shown(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		// The search matches substrings without regard to case and only descends into visible
		// children, so exact text is checked below and a hidden wheel yields null.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (((TextView) view).getText().toString().equals(text)) {
				return view;
			}
		}
		return null;
	}

	private void click(Activity activity, String text) {
		shown(activity, text).performClick();
		// Idling the main looper runs posted work such as dialog clicks and activity starts before
		// the test checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private LevelView level() {
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		// The content's first child is the frame layout, and the level view was added to it first.
		return (LevelView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	private void tilt(float x, float y, float z) {
		// Only reaches the level while its listener is registered, that is, between resume and
		// pause.
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, z}).build());
	}

	private void touch(int x, int y) {
		// Only a down event is sent, which is all the level needs to react to a tap.
		controller.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void answer(int button) {
		// Always acts on the most recently created alert dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowCanvas draw() {
		// A fixed 320 by 470 canvas, so the positions in the drawn descriptions depend only on the
		// screen qualifiers and the banner.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		level().draw(canvas);
		return shadowOf(canvas);
	}

	//the X and Y angles drawn on the level
	private ShadowCanvas.TextHistoryEvent angles() {
		ShadowCanvas canvas = draw();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			// The first drawn text containing "X:" is taken as the angle line.
			if (canvas.getDrawnTextEvent(i).text.contains("X:")) {
				return canvas.getDrawnTextEvent(i);
			}
		}
		throw new AssertionError("no angles drawn");
	}

	// level reading
	@Test
	public void levelShowsTheAnglesOfEachReading() {
		start();
		tilt(3, -2, 9.3f);
		String first = angles().text;
		tilt(-1, 4, 9);
		String second = angles().text;
		// Each angle is shown with a sign or a space, two integer digits and one decimal, as in "
		// X: -09.1°".
		assertEquals(" X:  27.1\u00B0   Y: -18.0\u00B0 ", first);
		assertEquals(" X: -09.1\u00B0   Y:  36.4\u00B0 ", second);
		assertFalse(draw().getDescription().contains("mid_bar_6"));
		//standing up, the mid bar turns with the rotation
		tilt(2, 9.6f, 1);
		ShadowCanvas canvas = draw();
		assertTrue(canvas.getDescription().contains("mid_bar_6"));
		assertEquals("78°", canvas.getDrawnTextEvent(0).text);
	}

	@Test
	public void noAccelerometerIsToldToTheUser() {
		// Removed before start, so the level finds no accelerometer when it is created.
		shadowOf(sensorManager).removeSensor(accelerometer);
		start();
		assertEquals(context.getString(R.string.could_not_detect_accelerate_sensor), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sensorStopsWhileHiddenAndRunsAgain() {
		start();
		controller.pause();
		assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
		controller.resume();
		assertFalse(shadowOf(sensorManager).getListeners().isEmpty());
	}

	// lock
	@Test
	public void lockFreezesTheReadingUntilTappedAgain() {
		start();
		tilt(3, -2, 9.3f);
		String reading = angles().text;
		// The first tap locks the reading; the second unlocks it, so only the reading after that
		// changes.
		touch(96, 440);
		tilt(-1, 4, 9);
		assertEquals(reading, angles().text);
		touch(96, 440);
		tilt(-1, 4, 9);
		assertNotEquals(reading, angles().text);
	}

	// calibrate and reset
	@Test
	public void calibrationMakesTheReadingZeroAndIsKept() {
		start();
		tilt(3, -2, 9.3f);
		// The tap opens the calibrate dialog; yes makes the current tilt read as zero.
		touch(280, 72);
		answer(AlertDialog.BUTTON_POSITIVE);
		tilt(3, -2, 9.3f);
		assertEquals(" X:  00.0\u00B0   Y:  00.0\u00B0 ", angles().text);
		// Calibration must survive a restart, so the same tilt still reads zero.
		restart();
		tilt(3, -2, 9.3f);
		assertEquals(" X:  00.0\u00B0   Y:  00.0\u00B0 ", angles().text);
	}

	@Test
	public void calibrationAnsweredNoChangesNothing() {
		start();
		tilt(3, -2, 9.3f);
		String reading = angles().text;
		touch(280, 72);
		answer(AlertDialog.BUTTON_NEGATIVE);
		tilt(3, -2, 9.3f);
		assertEquals(reading, angles().text);
	}

	@Test
	public void resetBringsTheRawReadingBack() {
		start();
		tilt(3, -2, 9.3f);
		String reading = angles().text;
		touch(280, 72);
		answer(AlertDialog.BUTTON_POSITIVE);
		// This tap opens the reset dialog. A yes answer drops the calibration, so the raw reading
		// returns.
		touch(40, 72);
		answer(AlertDialog.BUTTON_POSITIVE);
		tilt(3, -2, 9.3f);
		assertEquals(reading, angles().text);
	}

	// style and theme wheels
	@Test
	public void styleWheelShowsThePickAndKeepsIt() {
		BullsEyeLevelActivity activity = start();
		// The first tap opens the style wheel; picking "Red", choice 2, previews it at once. The
		// second tap closes the wheel and stores 2.
		touch(160, 440);
		click(activity, "Red");
		assertTrue(draw().getDescription().contains("ball_red_mark"));
		touch(160, 440);
		assertEquals(null, shown(activity, "Red"));
		assertFalse(activity.styleSelecting);
		assertEquals(2, pref.getInt(BullsEyeLevelActivity.STYLE_PREF, 0));
		restart();
		String drawn = draw().getDescription();
		// After restart, both the ball mark and the bubble are drawn in the stored style.
		assertTrue(drawn.contains("ball_red_mark") && drawn.contains("bubble_red"));
	}

	@Test
	public void themeWheelShowsThePickAndKeepsIt() {
		BullsEyeLevelActivity activity = start();
		// The same flow as the style wheel, checked through the level's background drawable.
		touch(224, 440);
		click(activity, "Theme 2");
		assertEquals(R.drawable.theme_2, shadowOf(level().getBackground()).getCreatedFromResId());
		touch(224, 440);
		assertEquals(null, shown(activity, "Theme 2"));
		assertFalse(activity.themeSelecting);
		assertEquals(2, pref.getInt(BullsEyeLevelActivity.THEME_PREF, 0));
		restart();
		assertEquals(R.drawable.theme_2, shadowOf(level().getBackground()).getCreatedFromResId());
	}

	@Test
	public void themeButtonClosesTheStyleWheelKeepingItsPick() {
		BullsEyeLevelActivity activity = start();
		touch(160, 440);
		click(activity, "Blue");
		// Opening the theme wheel while the style wheel is open closes the style wheel and commits
		// its pick, "Blue", choice 3.
		touch(224, 440);
		assertEquals(null, shown(activity, "Blue"));
		assertFalse(activity.styleSelecting);
		assertTrue(activity.themeSelecting);
		assertEquals(3, pref.getInt(BullsEyeLevelActivity.STYLE_PREF, 0));
		assertTrue(shown(activity, "Theme 3") != null);
	}

	// menu, settings and user guide
	@Test
	public void menuButtonOpensTheOptionsMenu() {
		BullsEyeLevelActivity activity = start();
		touch(288, 438);
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals("Settings", menu.getItem(0).getTitle());
		assertEquals("User guide", menu.getItem(1).getTitle());
	}

	//records the rate that a sensor is registered at
	@Implements(className = "android.hardware.SystemSensorManager")
	public static class ShadowRateSensorManager extends ShadowSensorManager {
		static int rate;

		@Implementation
		protected boolean registerListener(SensorEventListener listener, Sensor sensor, int rate) {
			ShadowRateSensorManager.rate = rate;
			return super.registerListener(listener, sensor, rate);
		}
	}

	@Test
	@Config(shadows = ShadowRateSensorManager.class)
	public void settingsTakeEffectBackOnTheLevel() throws Exception {
		BullsEyeLevelActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		SettingsActivity settings = (SettingsActivity) next(activity);
		ListPreference textSize = (ListPreference) settings.findPreference("TextSizePref");
		ListPreference sensorRate = (ListPreference) settings.findPreference("SensorRatePref");
		assertEquals("[Small, Normal, Large]", Arrays.toString(textSize.getEntries()));
		assertEquals("[Normal, Fast]", Arrays.toString(sensorRate.getEntries()));
		// No rate set yet gives the fastest delay.
		assertEquals(SensorManager.SENSOR_DELAY_FASTEST, ShadowRateSensorManager.rate);
		textSize.setValue("Large");
		sensorRate.setValue("Normal");
		// Setting a preference value stores it; a pause and resume makes the level re-read the
		// text size and register the sensor at the new rate.
		controller.pause().resume();
		float large = angles().paint.getTextSize();
		assertEquals(SensorManager.SENSOR_DELAY_NORMAL, ShadowRateSensorManager.rate);
		textSize.setValue("Small");
		controller.pause().resume();
		assertTrue(angles().paint.getTextSize() < large);
	}

	@Test
	public void userGuideOpensFromTheMenuAndOkClosesIt() throws Exception {
		BullsEyeLevelActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.menu_user_guide);
		Activity guide = next(activity);
		assertTrue(guide instanceof UserGuideActivity);
		guide.findViewById(R.id.btn_guide_ok).performClick();
		assertTrue(guide.isFinishing());
	}

	// welcome and rating prompts
	@Test
	public void welcomeGreetsAtTheFirstStart() throws Exception {
		// A first start launches the welcome screen, whose button opens the market entry.
		Activity welcome = next(start());
		click(welcome, "Try My Emoticons");
		assertEquals("market://details?id=com.zaltevik.myemoticons", shadowOf(welcome).getNextStartedActivity().getDataString());
		click(welcome, "OK");
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void noMarketOrMailAppIsToldToTheUser() throws Exception {
		// With activity checks on, a start with no activity to handle the intent fails, so the
		// app's failure toast is expected.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(next(start()), "Try My Emoticons");
		assertEquals(context.getString(R.string.launch_market_fail_string), ShadowToast.getTextOfLatestToast());
		// The second start shows the rating prompt. A failed mail launch closes it without setting
		// the never-rating flag.
		Activity rating = next(restart());
		click(rating, "Email us");
		assertEquals(context.getString(R.string.launch_mail_fail_string), ShadowToast.getTextOfLatestToast());
		assertFalse(pref.getBoolean(BullsEyeLevelActivity.NEVER_RATING_PREF, false));
		assertTrue(rating.isFinishing());
	}

	@Test
	public void ratingPromptComesBackAfterLaterAndEndsWithNever() throws Exception {
		next(start());
		Activity rating = next(restart());
		assertTrue(rating instanceof RatingActivity);
		// "Later" leaves the flag unset, so the next restart prompts again. After "Never", no
		// activity is started.
		click(rating, "Later");
		rating = next(restart());
		click(rating, "Never");
		assertEquals(null, shadowOf(restart()).getNextStartedActivity());
	}

	@Test
	public void rateItOpensTheMarketAndEndsThePrompts() throws Exception {
		next(start());
		Activity rating = next(restart());
		click(rating, "Rate it");
		assertEquals("market://details?id=com.zaltevik.bullseyelevel", shadowOf(rating).getNextStartedActivity().getDataString());
		assertEquals(context.getString(R.string.thank_you_string), ShadowToast.getTextOfLatestToast());
		assertTrue(pref.getBoolean(BullsEyeLevelActivity.NEVER_RATING_PREF, false));
	}

	@Test
	public void emailUsSendsFeedbackAndEndsThePrompts() throws Exception {
		next(start());
		Activity rating = next(restart());
		click(rating, "Email us");
		Intent email = shadowOf(rating).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(context.getString(R.string.feedback_string), email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(context.getString(R.string.thank_you_string), ShadowToast.getTextOfLatestToast());
		assertTrue(pref.getBoolean(BullsEyeLevelActivity.NEVER_RATING_PREF, false));
	}

	// ad banner
	@Test
	public void adCoveringTheLevelIsRemoved() {
		BullsEyeLevelActivity activity = start();
		ViewGroup layout = (ViewGroup) level().getParent();
		View banner = layout.getChildAt(layout.getChildCount() - 1);
		assertTrue(banner instanceof AdView);
		assertTrue(activity.adAppear);
		// At the default density, the 50 dp banner is 50 pixels high. Drawing on the small canvas
		// removes the banner and draws the label in its place.
		assertEquals(50, activity.adHeight);
		assertTrue(draw().getDescription().contains("bulls_eye_label"));
		assertFalse(activity.adAppear);
		assertEquals(null, banner.getParent());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void adAboveTheLevelStaysInPlaceOfTheLabel() {
		BullsEyeLevelActivity activity = start();
		String drawn = draw().getDescription();
		assertTrue(activity.adAppear);
		// At xhdpi density 2, the 50 dp banner is 100 pixels high. The banner stays, so no label
		// is drawn.
		assertEquals(100, activity.adHeight);
		assertFalse(drawn.contains("bulls_eye_label"));
		assertTrue(drawn.contains("btn_calibrate scaled to 144 x 144 with filter true at (556,202)"));
	}

	@Test
	@Config(qualifiers = "w320dp-h490dp")
	public void adOverTheButtonsMovesThemBelowIt() {
		BullsEyeLevelActivity activity = start();
		String drawn = draw().getDescription();
		assertTrue(activity.adAppear);
		// On this screen both buttons are drawn lower, at y 312, below the banner.
		assertTrue(drawn.contains("btn_calibrate scaled to 64 x 64 with filter true at (248,312)"));
		assertTrue(drawn.contains("btn_reset scaled to 64 x 64 with filter true at (8,312)"));
	}
}
