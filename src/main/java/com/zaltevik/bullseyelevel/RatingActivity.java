/*
 * Shows a rating prompt in a dialog-sized window and stores the user's choice in the default
 * shared preferences. Each of the four click handlers ends by finishing the activity. Rate-it,
 * never and email-us set the NEVER_RATING_PREF flag, though rate-it and email-us set it only once
 * the outside app has started. Later leaves the flag unset, so the prompt may appear again.
 */
package com.zaltevik.bullseyelevel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

public class RatingActivity extends Activity{
  	 private SharedPreferences                                       pref;
     private SharedPreferences.Editor                                pref_editor;
     
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// One editor is kept for the whole activity, so every handler writes through it, and
		// commit saves synchronously.
		pref        = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	pref_editor = pref.edit();


		// This must run before setContentView, which fixes the window's features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        Display display                 = getWindowManager().getDefaultDisplay();
    	int screen_width                = display.getWidth();
    	int screen_height               = display.getHeight();
    	
    	setContentView(R.layout.rating_layout);
    	
    	// Sizes the window to 85% of the display in each direction; for example, a 1080x1920
    	// screen gives a 918x1632 window.
    	getWindow().setLayout((int)(screen_width*0.85), (int)(screen_height*0.85));
    	
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
    }

	public void onRateItClick(View v) {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent go_2_market = new Intent(Intent.ACTION_VIEW, uri);
		// The flag and the thank-you toast come after startActivity, so both are skipped when no
		// store app handles the market link and the exception is caught.
		try {
		    startActivity(go_2_market);
		    pref_editor.putBoolean(BullsEyeLevelActivity.NEVER_RATING_PREF, true);
        	pref_editor.commit();
        	Toast.makeText(this, getString(R.string.thank_you_string), Toast.LENGTH_LONG).show();
		} catch (ActivityNotFoundException e) {
		    Toast.makeText(this, getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
		}
		// This runs on both the success and failure paths, so the prompt closes either way.
		finish();
	}

	/**
	 * Closes without writing the flag.
	 */
	public void onLaterClick(View v) {
        finish();
	}

	public void onNeverClick(View v) {
    	pref_editor.putBoolean(BullsEyeLevelActivity.NEVER_RATING_PREF, true);
    	pref_editor.commit();
		finish();
	}

	public void onEmailUsClick(View v) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
	    emailIntent.setData(Uri.parse("mailto:"));
	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_string));
	    String[] email_address = {"feedback@app-support.example"};
		emailIntent.putExtra(Intent.EXTRA_EMAIL, email_address);
		emailIntent.setType("message/rfc822");
		// As with rating, the flag is saved only if a mail app accepted the intent; otherwise the
		// user just sees the failure toast.
		try {
		    startActivity(emailIntent);
		    pref_editor.putBoolean(BullsEyeLevelActivity.NEVER_RATING_PREF, true);
        	pref_editor.commit();
        	Toast.makeText(this, getString(R.string.thank_you_string), Toast.LENGTH_LONG).show();
		} catch (ActivityNotFoundException e) {
		    Toast.makeText(this, getString(R.string.launch_mail_fail_string), Toast.LENGTH_LONG).show();
		}
    	finish();
	}
}
