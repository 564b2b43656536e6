/*
 * Shows the settings screen built from the preferences XML, stored in the default shared
 * preferences.
 */
package com.zaltevik.bullseyelevel;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
