/*
 * Shows the preference screen from R.xml.setting and stores the password preference in encoded
 * form.
 */
package com.melranix.copipe;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Setting extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);

		// PasswordLock compares with Password.decode of "password", so it keeps Password.encode of what is typed
		findPreference("password").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				PreferenceManager.getDefaultSharedPreferences(Setting.this).edit()
					.putString("password", Password.encode((String)newValue)).commit();
				// Returning false stops the framework from saving the typed value over the encoded
				// one just written.
				return false;
			}
		});
	}
}
