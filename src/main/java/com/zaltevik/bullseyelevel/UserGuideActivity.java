/*
 * Displays the user guide in a window sized to 95% of the screen in each direction, and closes
 * when its OK button is pressed.
 */
package com.zaltevik.bullseyelevel;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class UserGuideActivity extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, as the framework requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.user_guide_layout);
    	
        Display display                 = getWindowManager().getDefaultDisplay();
    	int screen_width                = display.getWidth();
    	int screen_height               = display.getHeight();
    	
    	// For example, a 720x1280 display gives a 684x1216 window.
    	getWindow().setLayout((int)(screen_width*0.95), (int)(screen_height*0.95));
    	
    	Button btn_ok = (Button)findViewById(R.id.btn_guide_ok);
    	btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
    }
}
