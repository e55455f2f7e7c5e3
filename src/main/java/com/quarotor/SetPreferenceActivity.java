/*
 * Hosts a PreferenceFragmentCompat that inflates R.xml.tx_preferences into the activity's content
 * area, so edits land in the default shared preferences the transmitter reads.
 */
package com.quarotor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

/** Shows and edits the transmitter's settings of R.xml.tx_preferences. */
public class SetPreferenceActivity extends AppCompatActivity {

	public static class TxPreferenceFragment extends PreferenceFragmentCompat {
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			setPreferencesFromResource(R.xml.tx_preferences, rootKey);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds the fragment only on a fresh start; after recreation the fragment manager restores
		// it.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new TxPreferenceFragment()).commit();
	}
}
