/*
 * Runs the transmitter against a loopback ServerSocket acting as the receiver. The test stores
 * host, port and two trims, clicks connect on the start screen to obtain the launch intent, and
 * fires the registered network callback's onAvailable by hand. It then checks the eight initial
 * frames, a frame after a slider change, a reply relayed to EventReceiver, and the link-lost and
 * user-stop broadcasts. waitFor polls while idling the main looper so that posts from the link
 * thread run.
 */
package com.quarotor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ActivityTransmitterTest {
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 tries of 10 ms, about five seconds, before the final assert fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static boolean broadcast(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	@Test
	public void joinsTheReceiverAndSendsEachChannelWithItsTrim() throws Exception {
		// Port 0 picks a free port, with a backlog of one.
		try (ServerSocket receiver = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Makes accept fail after five seconds instead of hanging.
			receiver.setSoTimeout(5000);
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("pref_Host", "127.0.0.1").putString("pref_Port", "" + receiver.getLocalPort())
					.putInt("pref_CH1Trim", 5).putInt("pref_CH8Trim", -50).commit();
			ActivityMain main = ActivityMainTest.acceptedStart(true);
			main.findViewById(R.id.button_touch).performClick();
			Intent start = shadowOf(main).getNextStartedActivity();
			ActivityController<ActivityTransmitter> c = Robolectric.buildActivity(ActivityTransmitter.class, start).setup();
			ConnectivityManager cm = c.get().getSystemService(ConnectivityManager.class);
			// The only callback is the one requestNetwork registered in onCreate.
			shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(1));
			Socket link = receiver.accept();
			TextView status = c.get().findViewById(R.id.textStatus);
			waitFor(() -> status.getText().toString().startsWith("Connected"));
			DataInputStream in = new DataInputStream(link.getInputStream());
			// Eight channels of three bytes each.
			byte[] frames = new byte[24];
			in.readFully(frames);
			// Channel 0: 127 + 5 = 132 = 0x84; channels 1 to 6: 127 = 0x7F; channel 7: 127 - 50 =
			// 77 = 0x4D.
			assertEquals("FF0084FF017FFF027FFF037FFF047FFF057FFF067FFF074D", HexHelper.bytesToHex(frames));

			LinearLayout channels = c.get().findViewById(R.id.channels);
			((SeekBar) channels.getChildAt(3)).setProgress(200);
			in.readFully(frames, 0, 3);
			// The expected frame carries 200 = 0xC8 for channel 2, which has no trim.
			assertEquals("FF02C8", HexHelper.bytesToHex(java.util.Arrays.copyOf(frames, 3)));

			link.getOutputStream().write("CH3 200\n".getBytes());
			waitFor(() -> ShadowLog.getLogsForTag("EventReceiver").stream().anyMatch(l -> l.msg.equals("Received: CH3 200")));

			link.close();
			// Closing ends readLine with null, and stopped is still false, so linkLost runs.
			waitFor(() -> status.getText().toString().equals(c.get().getString(R.string.status_lost)));
			assertTrue(broadcast(EventReceiver.MConnectionLost));
			c.destroy();
			assertTrue(broadcast(EventReceiver.MUserStop));
		}
	}

	@Test
	public void trimmedPositionIsKeptWithinTheFrameRange() {
		// 250 + 10 = 260 is capped at 254; 3 - 10 = -7 is raised to 0; 127 + 10 = 137 stays as is.
		assertEquals(254, ActivityTransmitter.position(250, 10));
		assertEquals(0, ActivityTransmitter.position(3, -10));
		assertEquals(137, ActivityTransmitter.position(127, 10));
	}
}
