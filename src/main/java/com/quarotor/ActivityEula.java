package com.quarotor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The licence agreement. It is shown at every start until it is accepted; declining closes the
 * activity that showed it.
 */
public class ActivityEula {
	private static final String PREF_EULA_ACCEPTED = "eula_accepted";
	private final Activity mActivity;

	public ActivityEula(Activity context) {
		mActivity = context;
	}

	/** Returns true when the agreement was accepted before; else shows it and returns false. */
	public boolean show() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		if (prefs.getBoolean(PREF_EULA_ACCEPTED, false))
			return true;
		new AlertDialog.Builder(mActivity)
				.setTitle(R.string.eula_title)
				.setMessage(R.string.eula_text)
				.setCancelable(false)
				.setPositiveButton(R.string.eula_accept, (d, w) -> prefs.edit().putBoolean(PREF_EULA_ACCEPTED, true).apply())
				.setNegativeButton(R.string.eula_decline, (d, w) -> mActivity.finish())
				.show();
		return false;
	}
}
