/*
 * Shows an about screen with the app's version and two buttons that open the market app: one opens
 * this app's details page and the other a store search. onClick tells the two buttons apart by
 * reference.
 */
package com.dorvatia.hardwareinfo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class About extends Activity implements View.OnClickListener{
	
	private TextView txtVersion;
	private Button btrate;
	private Button btmore;

	
	@Override
	public void onClick(View v) {		
		if (v == btrate) {
		    // The intent is started from the application context rather than the activity, so
		    // FLAG_ACTIVITY_NEW_TASK is needed for the launch to succeed.
		    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        marketIntent.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
	        getApplicationContext().startActivity(marketIntent);
		} else if (v == btmore) {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        marketIntent.setData(Uri.parse("market://search?q=Example Studio"));
	        getApplicationContext().startActivity(marketIntent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		btmore = (Button) findViewById(R.id.btmore);
		btrate = (Button) findViewById(R.id.btrate);
		
		btmore.setOnClickListener(this);
		btrate.setOnClickListener(this);
		
		txtVersion = (TextView) findViewById(R.id.abtTextlow);
		
		// The version name comes from this app's own package info. If the lookup fails, the label
		// falls back to the bare title with no version.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			txtVersion.setText("Device Info " + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			txtVersion.setText("Device Info");
		}
	}

}
