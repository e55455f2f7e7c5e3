/*
 * Read-only screen that shows the eight channel trims. loadPref fills myChTrims from the default
 * shared preferences, then onCreate writes each value into its text view, with channel n going to
 * textViewTn. loadPref must run before the views are filled, or every view would show the initial
 * zero.
 */
package com.quarotor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

public class ActivityModel extends AppCompatActivity {
	private final String TAG = "ActivityModel";

	/**
	 * One slot per channel, with index 0 for CH1. The zeros act as the defaults when a key is
	 * absent.
	 */
	private int[] myChTrims = { 0,0,0,0,0,0,0,0};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
  		loadPref(getApplicationContext());
  		setContentView(R.layout.activity_model_settings);
  		TextView tv;
  		tv = findViewById(R.id.textViewT1);
  		tv.setText(String.valueOf(this.myChTrims[0]));
		tv = findViewById(R.id.textViewT2);
  		tv.setText(String.valueOf(this.myChTrims[1]));
  		tv = findViewById(R.id.textViewT3);
  		tv.setText(String.valueOf(this.myChTrims[2]));
  		tv = findViewById(R.id.textViewT4);
  		tv.setText(String.valueOf(this.myChTrims[3]));
  		tv = findViewById(R.id.textViewT5);
  		tv.setText(String.valueOf(this.myChTrims[4]));
  		tv = findViewById(R.id.textViewT6);
  		tv.setText(String.valueOf(this.myChTrims[5]));
  		tv = findViewById(R.id.textViewT7);
  		tv.setText(String.valueOf(this.myChTrims[6]));
  		tv = findViewById(R.id.textViewT8);
  		tv.setText(String.valueOf(this.myChTrims[7]));
	}

	private void loadPref(Context context)  {
		SharedPreferences mySharedPreferences = 
			PreferenceManager.getDefaultSharedPreferences(context);
	 
		// getInt throws ClassCastException if a key holds a value of another type, so these keys
		// must be stored as integers.
		myChTrims[0] =  mySharedPreferences.getInt("pref_CH1Trim", myChTrims[0]);
		myChTrims[1] =  mySharedPreferences.getInt("pref_CH2Trim", myChTrims[1]);
		myChTrims[2] =  mySharedPreferences.getInt("pref_CH3Trim", myChTrims[2]);
		myChTrims[3] =  mySharedPreferences.getInt("pref_CH4Trim", myChTrims[3]);
		myChTrims[4] =  mySharedPreferences.getInt("pref_CH5Trim", myChTrims[4]);
		myChTrims[5] =  mySharedPreferences.getInt("pref_CH6Trim", myChTrims[5]);
		myChTrims[6] =  mySharedPreferences.getInt("pref_CH7Trim", myChTrims[6]);
		myChTrims[7] =  mySharedPreferences.getInt("pref_CH8Trim", myChTrims[7]);
	}
 
}
