/*
 * Receives broadcasts, reads the "ResponseContent" string extra and logs it at debug level.
 * Intents without extras or without that key do nothing. The action-name constants are public for
 * senders and intent filters.
 */
package com.quarotor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class EventReceiver extends BroadcastReceiver {
	public  static final String MResponse = "com.btRC.ModelResponse";

	public  static final String MUserStop = "com.quaroTor.UserStop";
	public  static final String MConnectionLost = "com.quaroTor.ConnectionLost";
	public static String
	        response;
	private static String TAG = "EventReceiver";

	public void onReceive(Context context, Intent intent) {
        Bundle extra = intent.getExtras();
        if (extra == null)
            return;
        String sResult = extra.getString("ResponseContent");
		if (sResult != null) {
        	Log.d(TAG, "Received: "+sResult);
		}
	}

    /**
     * Takes a String, so this overloads rather than overrides BroadcastReceiver.getResultData. It
     * returns the shared static field and ignores its argument.
     */
    protected String getResultData(String data) {
        return response;
    }

}
