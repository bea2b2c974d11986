package com.dalrano.oiltycoon;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings that MainActivity hands to GameHolder.updatePrefs when the game resumes.
 */
public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
