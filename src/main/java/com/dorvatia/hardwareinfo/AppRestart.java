/*
 * Ends the app process: doRestart starts this activity, and its onCreate immediately calls
 * System.exit(0).
 */
package com.dorvatia.hardwareinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AppRestart extends Activity {
	public static void doRestart(Activity c) {
	    c.startActivity(new Intent(c.getApplicationContext(), AppRestart.class));
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		System.exit(0);
	}
}
