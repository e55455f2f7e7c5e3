/*
 * Robolectric tests of the settings, model and about screens. They check that the settings
 * fragment holds keys the transmitter reads, that the model screen shows stored trims with 0 for a
 * channel that has none, and that the about screen shows its title and text.
 */
package com.quarotor;

import static org.junit.Assert.*;

import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void settingsScreenShowsTheTransmitterSettings() {
		SetPreferenceActivity a = Robolectric.setupActivity(SetPreferenceActivity.class);
		// The only fragment is the one SetPreferenceActivity adds on a fresh start.
		PreferenceFragmentCompat f = (PreferenceFragmentCompat) a.getSupportFragmentManager().getFragments().get(0);
		assertNotNull(f.findPreference("pref_SSID"));
		assertNotNull(f.findPreference("pref_Port"));
		assertNotNull(f.findPreference("pref_CH8Trim"));
	}

	@Test
	public void modelScreenShowsTheStoredTrims() {
		// Committed synchronously so the activity created next reads these values.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("pref_CH1Trim", -12).putInt("pref_CH8Trim", 30).commit();
		ActivityModel a = Robolectric.setupActivity(ActivityModel.class);
		assertEquals("-12", ((TextView) a.findViewById(R.id.textViewT1)).getText().toString());
		// No trim is stored for channel 2, so 0 is expected.
		assertEquals("0", ((TextView) a.findViewById(R.id.textViewT2)).getText().toString());
		assertEquals("30", ((TextView) a.findViewById(R.id.textViewT8)).getText().toString());
	}

	@Test
	public void aboutShowsNameVersionAndText() {
		ActivityAbout a = Robolectric.setupActivity(ActivityAbout.class);
		assertEquals("RC Transmitter v1.28", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
		TextView about = a.findViewById(R.id.textView2);
		assertTrue(about.getText().toString().startsWith("Steers a model"));
		assertNotNull(about.getMovementMethod());
	}
}
