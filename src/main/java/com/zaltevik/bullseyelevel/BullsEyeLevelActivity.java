/*
 * Runs the level screen. A frame layout stacks the level view, then two hidden choice wheels for
 * style and theme, then a top ad banner, so later views draw over earlier ones. Public methods
 * open and close the wheels, the menu and the banner, and the tests reach them by touching the
 * level. A wheel pick is previewed on the level view at once and committed when the wheel closes.
 * The sensor runs only between resume and pause, and the level re-reads its data on each resume.
 */
package com.zaltevik.bullseyelevel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BullsEyeLevelActivity extends Activity implements RadioGroup.OnCheckedChangeListener{
	public static final String NEVER_RATING_PREF = "NeverRatingPref";
	public static final String WELCOME_PREF = "WelcomePref";
	public static final String STYLE_PREF = "StylePref";
	public static final String THEME_PREF = "ThemePref";
	public static final String NET_ACC_1_PREF = "NetAcc1Pref";
	public static final String NET_ACC_2_PREF = "NetAcc2Pref";
	/**
	 * Dialog ids passed to onCreateDialog; any id other than 1 gets the reset message and action.
	 */
	public static final int COMFIRM_TO_CALIBRATE_DIALOG = 1;
	public static final int COMFIRM_TO_RESET_DIALOG = 2;

	/**
	 * Set from the banner's laid-out height when it loads. terminateAd does not clear it.
	 */
	public int adHeight = 0;
	/**
	 * True from the banner's load until terminateAd removes it.
	 */
	public boolean adAppear = false;
	public boolean styleSelecting = false;
	public boolean themeSelecting = false;
	private LevelView levelView;
	private FrameLayout layout;
	private AdView adView;
	private RadioGroup styleWheel;
	private RadioGroup themeWheel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = new FrameLayout(this);
		levelView = new LevelView(this);
		layout.addView(levelView);
		// The wheels read the layout field, so the layout must exist first; adding them after the
		// level view puts them above it.
		styleWheel = addWheel(R.array.style_array);
		themeWheel = addWheel(R.array.theme_array);

		//ad banner at the top of the level
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getString(R.string.ad_unit_id_string));
		// The banner's height is only known once it is laid out, so it is read on load and the
		// level is invalidated to redraw around it.
		adView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded(){
				adHeight = adView.getHeight();
				adAppear = true;
				levelView.invalidate();
			}
		});
		// The banner is added last so it sits on top, pinned to the top edge.
		layout.addView(adView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		// The ad size and unit id are set before loading, as the ads SDK requires.
		adView.loadAd(new AdRequest.Builder().build());
		setContentView(layout);

		//welcome at the first start, then ask for a rating
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The welcome flag is committed before the welcome screen starts, so every later start
		// goes to the rating branch instead. The rating prompt repeats until the never-rating flag
		// is stored.
		if(pref.getBoolean(WELCOME_PREF, false) != true){
			pref.edit().putBoolean(WELCOME_PREF, true).commit();
			startActivity(new Intent(this, WelcomeActivity.class));
		}else if(pref.getBoolean(NEVER_RATING_PREF, false) != true){
			startActivity(new Intent(this, RatingActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Data is renewed before the sensor starts, so settings changed while paused are used from
		// the first reading.
		levelView.renewData();
		levelView.startSensor();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here leaves no sensor listener registered while the screen is hidden.
		levelView.stopSensor();
	}

	//ask before calibrating or resetting
	@Override
	protected Dialog onCreateDialog(final int id) {
		// The id is final so the button listener can tell calibrate from reset. The negative
		// button has no listener, so it only dismisses the dialog.
		return new AlertDialog.Builder(this)
			.setMessage(id == COMFIRM_TO_CALIBRATE_DIALOG ? R.string.comfirm_to_calibrate_string : R.string.comfirm_to_reset_string)
			.setPositiveButton(R.string.yes_string, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					if(id == COMFIRM_TO_CALIBRATE_DIALOG){
						levelView.startCalibration();
					}else{
						levelView.resetCalibrationData();
					}
				}
			})
			.setNegativeButton(R.string.no_string, null)
			.create();
	}

	//hide the ad where it covers the level
	public void terminateAd(){
		// adHeight is kept after removal; only adAppear marks the banner as gone.
		layout.removeView(adView);
		adAppear = false;
	}

	//a wheel over the level with a choice for each name, numbered from 1
	private RadioGroup addWheel(int namesId){
		RadioGroup wheel = new RadioGroup(this);
		String[] names = getResources().getStringArray(namesId);
		for(int i = 0; i < names.length; i++){
			RadioButton choice = new RadioButton(this);
			// Ids start at 1, so the id is the style or theme number. For example, the second name
			// gets id 2, which the tests expect to be stored for "Red".
			choice.setId(i+1);
			choice.setText(names[i]);
			wheel.addView(choice);
		}
		// Translucent black behind the choices. The wheel stays gone until a selection starts.
		wheel.setBackgroundColor(Color.argb(119, 0, 0, 0));
		wheel.setVisibility(View.GONE);
		wheel.setOnCheckedChangeListener(this);
		layout.addView(wheel, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return wheel;
	}

	//show the picked style or theme at once
	public void onCheckedChanged(RadioGroup wheel, int id){
		// Any wheel other than the style wheel is treated as the theme wheel. The pick goes only
		// to the temporary field and the preview here; it is saved when the wheel closes.
		if(wheel == styleWheel){
			levelView.tempStyle = id;
			levelView.renewLevelStyle(id);
		}else{
			levelView.tempTheme = id;
			levelView.renewLevelTheme(id);
		}
	}

	//style wheel
	public void startStyleSelection(){
		styleSelecting = true;
		styleWheel.setVisibility(View.VISIBLE);
	}

	public void stopStyleSelection(){
		styleSelecting = false;
		styleWheel.setVisibility(View.GONE);
		// Hiding comes first, then the temporary pick is committed.
		levelView.commitStyleTheme();
	}

	//theme wheel
	public void startThemeSelection(){
		themeSelecting = true;
		themeWheel.setVisibility(View.VISIBLE);
	}

	public void stopThemeSelection(){
		themeSelecting = false;
		themeWheel.setVisibility(View.GONE);
		levelView.commitStyleTheme();
	}

	//menu button on the level
	public void startMenu(){
		openOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_settings){
			startActivity(new Intent(this, SettingsActivity.class));
		}else if(item.getItemId() == R.id.menu_user_guide){
			startActivity(new Intent(this, UserGuideActivity.class));
		}
		// Returns true for every item, including ones not matched above.
		return true;
	}
}
