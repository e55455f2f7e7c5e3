/*
 * Main screen of the app. On creation it writes default preferences, creates an ActivityEula and
 * calls show, lays out edge-to-edge with a toolbar, then runs the Wi-Fi permission check. The
 * connect button is wired only when ensureWifiPermissions returns true. When that method had to
 * request permissions it returns false, and onRequestPermissionsResult repeats the check and the
 * wiring once every permission is granted. Tapping the button opens ActivityTransmitter, and the
 * options menu opens settings, the model trims or the about screen.
 */
package com.quarotor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.List;

public class ActivityMain extends AppCompatActivity implements View.OnClickListener {
	public static final int unknownPikoder = 0;
	public static final int PiKoderSSC    = 1;
    public static final int UART2PPM      = 2;

    /**
     * This is the result code that onActivityResult logs; it ignores any other result code.
     */
    public static final int	CONNECT_AND_CONTROL = 10;
    public static final int	CONTROL = 11;

	public final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
	public final int MY_PERMISSIONS_REQUEST_NEARBY_WIFI_DEVICES  = 2;

	private static final String TAG = "ActivityMain";
	Button btnActConnect;
	/**
	 * Request code passed to requestPermissions. onRequestPermissionsResult acts only on results
	 * that carry it.
	 */
	private static final int REQ_WIFI = 1001;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// With readAgain false, the defaults from tx_preferences are written only if they were
		// never applied before, so values the user changed are kept.
		PreferenceManager.setDefaultValues(this, R.xml.tx_preferences, false);
		//noinspection ResultOfMethodCallIgnored
		new ActivityEula(this).show();
		// Enable edge-to-edge and apply padding to the root layout
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		setContentView(R.layout.activity_main);
		// Manually apply padding to the root container using WindowInsetsCompat
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout), new OnApplyWindowInsetsListener() {
			// Returning CONSUMED keeps child views from receiving these insets, so they rely on
			// the root's padding.
			@NonNull
			@Override
			public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insets) {
				// Apply the insets as padding to the root layout
				int leftPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars()).left;
				int topPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
				int rightPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars()).right;
				int bottomPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;

				// Set padding for the root view
				view.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
				// Return the new window insets with consumed edges
				return WindowInsetsCompat.CONSUMED;
			}
		});
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		MaterialToolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            	getSupportActionBar().setLogo(R.mipmap.ic_launcher);
            	getSupportActionBar().setDisplayUseLogoEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
		// Wiring is skipped while permissions are being requested. Location services being off
		// does not block it, because the check still returns true in that case.
		if (ensureWifiPermissions()) {
			btnActConnect = findViewById(R.id.button_touch);
			btnActConnect.bringToFront();
			// bringToFront and a Z translation of 8 keep the button drawn above overlapping
			// siblings.
			btnActConnect.setTranslationZ(8);
			btnActConnect.setText(R.string.btn_connect_active);
			btnActConnect.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_touch) {
        	Toast.makeText(getApplicationContext(), "Started connecting to ap...", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, ActivityTransmitter.class));
        }
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_app_settings:
				// Uses request code 0. Whatever comes back reaches onActivityResult, which only
				// logs it when the result code equals CONNECT_AND_CONTROL.
				startActivityForResult(new Intent(this, SetPreferenceActivity.class), 0);
				return true;
			case R.id.menu_model:
				startActivity(new Intent(this, ActivityModel.class));
				return true;
			case R.id.menu_about:
				startActivity(new Intent(this, ActivityAbout.class));
				return true;
			default:
				return false;
		}
	}
	// =========== all app premission checks ===========
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQ_WIFI) {
			boolean all = true;
			// Every entry must be granted. An empty array, as when the request is interrupted,
			// leaves all true and falls through to the re-check, which requests again if anything
			// is still missing.
			for (int r : grantResults) all &= r == PackageManager.PERMISSION_GRANTED;
			if (!all) {
				// Any denial ends the activity once the dialog's OK button is pressed.
				new AlertDialog.Builder(this)
						.setTitle(R.string.permission_title)
						.setMessage(R.string.permission_msg_wifi)
						.setPositiveButton(android.R.string.ok, (d, w) -> finish())
						.show();
			} else {
				// re-check location services now
				if (ensureWifiPermissions()) {
					btnActConnect = findViewById(R.id.button_touch);
					btnActConnect.bringToFront();
					btnActConnect.setTranslationZ(8);
					btnActConnect.setText(R.string.btn_connect_active);
					btnActConnect.setOnClickListener(this);
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == CONNECT_AND_CONTROL) {
			Log.v(TAG, "onActivityResult (" + requestCode + ") rc: " + resultCode);
		}
	}
	private boolean has(String p) {
		return ContextCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED;
	}

	private boolean isLocationServicesEnabled() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A missing LocationManager or an exception from the provider query counts as disabled, so
		// the caller then sends the user to the settings.
		if (lm == null) return false;
		try {
			return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
					|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			return false;
		}
	}

	/** Build the right permission list for this device/app. */
	private String[] requiredWifiPerms() {
		ArrayList<String> perms = new ArrayList<>();
		// API 33 and up need NEARBY_WIFI_DEVICES plus fine location, API 23 to 32 need fine
		// location only, and older versions get an empty array.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			perms.add(Manifest.permission.NEARBY_WIFI_DEVICES);
			perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		return perms.toArray(new String[0]);
	}

	/** Ask for runtime perms if missing; then check Location services. Returns true if ready. */
	private boolean ensureWifiPermissions() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true; // pre-M: fine at install

		String[] needed = requiredWifiPerms();
		List<String> missing = new ArrayList<>();
		for (String p : needed) if (!has(p)) missing.add(p);

		if (!missing.isEmpty()) {
			// Only the missing permissions are requested. The answer arrives later in
			// onRequestPermissionsResult under REQ_WIFI.
			ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQ_WIFI);
			return false; // come back after result
		}

		// Perms granted; check that Location services are on
		if (!isLocationServicesEnabled()) {
			// Send the user to settings to turn Location ON
			Toast.makeText(this, getString(R.string.enable_location_services_hint), Toast.LENGTH_LONG).show();
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
		// Returns true even after opening the location settings, so the caller wires the button
		// without waiting for the user to turn location on.
		return true;
	}
}
