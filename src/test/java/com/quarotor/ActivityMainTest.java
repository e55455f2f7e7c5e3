/*
 * Robolectric tests of the start screen: defaults written at first launch, accepting and declining
 * the agreement, the permission request and its denial, the location-off hint, the connect button
 * and the toolbar menu. acceptedStart grants the permissions, sets both location providers,
 * launches once to accept the dialog and then launches again. The second activity is what the
 * tests inspect.
 */
package com.quarotor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.MaterialToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
	/**
	 * Order matters: assertArrayEquals compares it element by element with the requested
	 * permissions.
	 */
	static final String[] PERMS = { Manifest.permission.NEARBY_WIFI_DEVICES, Manifest.permission.ACCESS_FINE_LOCATION };

	static ActivityMain launch() {
		return Robolectric.buildActivity(ActivityMain.class).setup().get();
	}

	/** Starts the app with the permissions and location given, behind the agreement accepted at a first start. */
	static ActivityMain acceptedStart(boolean locationOn) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Granting before launch means the activity has nothing to ask for.
		shadowOf(app).grantPermissions(PERMS);
		LocationManager lm = app.getSystemService(LocationManager.class);
		// Both GPS and network providers follow locationOn, so false turns location fully off.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, locationOn);
		launch();
		// Accepts the agreement shown by the first launch.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog's button handler runs from the main looper, so it must be idled before the
		// preference is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The second launch finds eula_accepted set and shows no dialog.
		return launch();
	}

	@Test
	public void firstStartWritesDefaultsAndAsksForTheAgreementUntilAccepted() {
		ActivityMain a = launch();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		// The defaults are written at launch, before the agreement is answered.
		assertEquals("192.168.4.1", prefs.getString("pref_Host", null));
		assertEquals("8888", prefs.getString("pref_Port", null));
		assertNotNull(a.getSupportActionBar());
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getBoolean("eula_accepted", false));
		// Clears the latest dialog, so the null below proves the next launch showed none.
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void declineClosesTheApp() {
		ActivityMain a = launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void grantedPermissionsWireTheConnectButton() {
		ActivityMain a = acceptedStart(true);
		Button b = a.findViewById(R.id.button_touch);
		assertEquals(a.getString(R.string.btn_connect_active), b.getText().toString());
		b.performClick();
		assertEquals("Started connecting to ap...", ShadowToast.getTextOfLatestToast());
		assertEquals(ActivityTransmitter.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void missingPermissionsAreAskedAndDenialClosesTheScreen() {
		ActivityMain a = launch();
		assertArrayEquals(PERMS, shadowOf(a).getLastRequestedPermission().requestedPermissions);
		// Answers request code 1001 with one grant and one denial, which must bring up the Wi-Fi
		// permission message.
		a.onRequestPermissionsResult(1001, PERMS, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.permission_msg_wifi), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the message finishes the activity.
		assertTrue(a.isFinishing());
	}

	@Test
	public void locationOffShowsTheHintAndTheLocationSettings() {
		ActivityMain a = acceptedStart(false);
		// Both providers are off here, so the hint and the location settings intent are expected.
		assertEquals(a.getString(R.string.enable_location_services_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void menuOpensSettingsModelAndAbout() {
		ActivityMain a = acceptedStart(true);
		MaterialToolbar toolbar = a.findViewById(R.id.toolbar);
		int[] items = { R.id.menu_app_settings, R.id.menu_model, R.id.menu_about };
		Class<?>[] screens = { SetPreferenceActivity.class, ActivityModel.class, ActivityAbout.class };
		for (int i = 0; i < items.length; i++) {
			// Each item must be handled and start exactly one activity, read back in the same
			// order.
			assertTrue(toolbar.getMenu().performIdentifierAction(items[i], 0));
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
	}
}
