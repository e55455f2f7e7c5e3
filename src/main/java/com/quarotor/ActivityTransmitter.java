/*
 * Runs the radio-control transmitter screen, which builds eight sliders, joins a Wi-Fi access
 * point and streams each channel's position as a three-byte frame over TCP. onCreate reads the
 * trims, host, port, SSID and passphrase from the default shared preferences and then starts the
 * join. On API 29 and up, a network request's callback opens the link once the network appears; on
 * older versions the link opens straight after the Wi-Fi configuration is enabled. The link thread
 * owns the socket and relays the receiver's text lines as broadcasts. The UI thread queues frames
 * for a single sender thread, and the volatile socket and stopped fields are shared between these
 * threads.
 */
package com.quarotor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The transmitter: joins the receiver's access point, opens a TCP link to the receiver and sends it
 * the position of each channel as the serial servo controller's frame FF, channel, position.
 */
public class ActivityTransmitter extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "ActivityTransmitter";
	/** 255 is the frame's sync byte, so a position goes from 0 to 254. */
	static final int MAX_POSITION = 254;

	/**
	 * Trim per channel: index 0 holds pref_CH1Trim. It is added to the slider's progress before
	 * clamping.
	 */
	private final int[] myChTrims = new int[8];
	private final SeekBar[] sliders = new SeekBar[8];
	/**
	 * One thread keeps frames in the order sendChannel queued them and keeps socket writes off the
	 * UI thread.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	private TextView status;
	private String host;
	private int port;
	private ConnectivityManager cm;
	private ConnectivityManager.NetworkCallback networkCallback;
	/**
	 * Written by the link thread and read on the UI thread in sendChannel and onDestroy; volatile
	 * makes the write visible across threads.
	 */
	private volatile Socket socket;
	/**
	 * Set only in onDestroy. It stops further sends and keeps a socket closed by the user from
	 * being reported as a lost link.
	 */
	private volatile boolean stopped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transmitter);
		status = findViewById(R.id.textStatus);
		LinearLayout channels = findViewById(R.id.channels);
		for (int i = 0; i < sliders.length; i++) {
			sliders[i] = new SeekBar(this);
			sliders[i].setMax(MAX_POSITION);
			// Sliders start at the middle, 254 / 2 = 127.
			sliders[i].setProgress(MAX_POSITION / 2);
			sliders[i].setOnSeekBarChangeListener(this);
			channels.addView(sliders[i]);
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		for (int i = 0; i < myChTrims.length; i++)
			myChTrims[i] = prefs.getInt("pref_CH" + (i + 1) + "Trim", 0);
		host = prefs.getString("pref_Host", "");
		// A port string that is not a decimal number makes parseInt throw here, during onCreate.
		port = Integer.parseInt(prefs.getString("pref_Port", "0"));
		String ssid = prefs.getString("pref_SSID", "");
		status.setText(getString(R.string.status_joining, ssid));
		// Joining comes last because openLink reads host and port.
		joinAccessPoint(ssid, prefs.getString("pref_Passphrase", ""));
	}

	private void joinAccessPoint(String ssid, String passphrase) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			WifiNetworkSpecifier.Builder specifier = ApiHelper.newWifiNetworkSpecifierBuilder().setSsid(ssid);
			if (!passphrase.isEmpty())
				specifier.setWpa2Passphrase(passphrase);
			// The request drops the internet capability, so an access point without internet can
			// still satisfy it.
			NetworkRequest request = new NetworkRequest.Builder()
					.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
					.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
					.setNetworkSpecifier(specifier.build()).build();
			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			networkCallback = new ConnectivityManager.NetworkCallback() {
				@Override
				public void onAvailable(Network network) {
					// Binding the process sends the socket opened next over this Wi-Fi network
					// rather than the default one.
					cm.bindProcessToNetwork(network);
					openLink();
				}
				@Override
				public void onUnavailable() {
					linkLost();
				}
				@Override
				public void onLost(Network network) {
					linkLost();
				}
			};
			cm.requestNetwork(request, networkCallback);
		} else {
			try {
				joinWithScanList(ssid, passphrase);
				// The link opens as soon as enableNetwork returns, because this path has no
				// callback to wait on.
				openLink();
			} catch (ExceptionScanListUpdateFail e) {
				// Reached when startScan refuses, so no link is opened.
				setStatus(getString(R.string.status_scan_failed), R.color.link_lost);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void joinWithScanList(String ssid, String passphrase) throws ExceptionScanListUpdateFail {
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (!wm.startScan())
			throw new ExceptionScanListUpdateFail();
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration takes text SSIDs and keys wrapped in double quotes.
		config.SSID = "\"" + ssid + "\"";
		if (passphrase.isEmpty())
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		else
			config.preSharedKey = "\"" + passphrase + "\"";
		wm.enableNetwork(wm.addNetwork(config), true);
	}

	/** Opens the link and reads the receiver's answers on a background thread. */
	private void openLink() {
		new Thread(() -> {
			// Try-with-resources closes the socket when readLine returns null or throws; the close
			// in onDestroy makes the blocked readLine throw.
			try (Socket s = new Socket(host, port)) {
				socket = s;
				// The first send of all eight channels runs on the UI thread because it reads the
				// sliders.
				runOnUiThread(() -> {
					setStatus(getString(R.string.status_connected, host, port), R.color.link_up);
					for (int i = 0; i < sliders.length; i++)
						sendChannel(i);
				});
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				String line;
				while ((line = in.readLine()) != null)
					broadcast(new Intent(EventReceiver.MResponse).putExtra("ResponseContent", line));
			} catch (IOException e) {
				Log.w(TAG, "link: " + e);
			}
			// Closing the socket in onDestroy also ends the loop, so without this check a user
			// stop would also be reported as lost.
			if (!stopped)
				linkLost();
		}).start();
	}

	private void linkLost() {
		// Called from the network callback or the link thread, so the view update is posted to the
		// UI thread.
		runOnUiThread(() -> setStatus(getString(R.string.status_lost), R.color.link_lost));
		broadcast(new Intent(EventReceiver.MConnectionLost));
	}

	private void broadcast(Intent intent) {
		sendBroadcast(intent.setPackage(getPackageName()));
	}

	@SuppressWarnings("deprecation")
	private void setStatus(String text, int colorRes) {
		status.setText(text);
		status.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				? ApiHelper.getColor(this, colorRes)
				: getResources().getColor(colorRes));
	}

	/** The slider's position plus the trim, kept within 0 to MAX_POSITION. */
	static int position(int progress, int trim) {
		// Example: progress 250 and trim 10 give 260, capped to 254; progress 3 and trim -10 give
		// -7, raised to 0.
		return Math.max(0, Math.min(MAX_POSITION, progress + trim));
	}

	private void sendChannel(int channel) {
		final Socket s = socket;
		// After onDestroy the sender is shut down, and a late "connected" runnable must not use it.
		if (s == null || stopped)
			return;
		// Example: channel 0 at 127 with trim 5 gives "FF0084". A channel of 0 to 7 and a position
		// of at most 254 keep each field to two digits, so every frame is three bytes.
		String frame = String.format(Locale.US, "FF%02X%02X", channel, position(sliders[channel].getProgress(), myChTrims[channel]));
		final byte[] bytes = HexHelper.hexStringToBytes(frame);
		Log.d(TAG, "send " + frame);
		// The task writes to the socket captured when it was queued.
		sender.execute(() -> {
			try {
				OutputStream out = s.getOutputStream();
				out.write(bytes);
				out.flush();
			} catch (IOException e) {
				Log.w(TAG, "send: " + e);
			}
		});
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Matches the slider by identity. fromUser is not checked, so a setProgress from code
		// sends a frame as well.
		for (int i = 0; i < sliders.length; i++)
			if (sliders[i] == seekBar)
				sendChannel(i);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onDestroy() {
		// Set first, so the socket closed below is not reported as lost and sendChannel stops
		// queueing.
		stopped = true;
		broadcast(new Intent(EventReceiver.MUserStop));
		sender.shutdown();
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			Log.w(TAG, "close: " + e);
		}
		// The callback exists only on the API 29 path; unbinding returns the process to the
		// default network.
		if (networkCallback != null) {
			cm.unregisterNetworkCallback(networkCallback);
			cm.bindProcessToNetwork(null);
		}
		super.onDestroy();
	}
}
