/*
 * Shows a welcome screen whose window takes 95% of the display width and only as much height as
 * its content needs. The OK button closes it. The recommend handler opens a store listing for
 * another app and leaves the welcome screen open.
 */
package com.zaltevik.bullseyelevel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

public class WelcomeActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
        Display display                 = getWindowManager().getDefaultDisplay();
    	int screen_width                = display.getWidth();
    	int screen_height               = display.getHeight();
    	
    	setContentView(R.layout.welcome_layout);
    	// Height uses WRAP_CONTENT rather than a screen fraction, so a short layout gives a short
    	// window; a width of 1080 gives 1026.
    	getWindow().setLayout((int)(screen_width*0.95), WindowManager.LayoutParams.WRAP_CONTENT);
    	
    	Button btn_ok = (Button)findViewById(R.id.btn_welcome_ok);
    	btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Public with one View argument, the signature a layout onClick attribute needs to bind to.
	 */
	public void onRecommendClick(View v) {
		Uri uri = Uri.parse("market://details?id=com.zaltevik.myemoticons");
		Intent go_2_market = new Intent(Intent.ACTION_VIEW, uri);
		try {
		    startActivity(go_2_market);
		} catch (ActivityNotFoundException e) {
		    Toast.makeText(this, getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
    }
}
