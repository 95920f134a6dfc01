/*
 * Hosts the settings screen built from the preference XML. onCreate looks up each keyed preference
 * and routes clicks on feedback, translation, about and help to onPreferenceClick. It attaches
 * separate listeners to the language list, the temperature-unit list and the more-apps entry.
 * Changing the language relaunches the app, and changing the unit updates the shared
 * DroidInfo.tempUnit that Battery reads when it formats temperatures.
 */
package com.dorvatia.hardwareinfo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Html;

public class AppPreferences extends PreferenceActivity implements Preference.OnPreferenceClickListener {
	
	public boolean langChanged = false;
	Preference feedback;
	Preference locale;
	Preference moreApps;
	Preference about;
	Preference help;
	ListPreference prefLanguage;
	ListPreference prefTempUnit;
	
	/**
	 * Opens the store page for packageName from any context. NEW_TASK is needed when the context
	 * is not an activity, and on Honeycomb and later CLEAR_TASK is added so the store opens in a
	 * fresh task.
	 */
	public static void openMarket(String packageName, Context context) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        marketIntent.setData(Uri.parse("market://details?id=" + packageName));
        context.startActivity(marketIntent);
    }

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);
		
		// Every key must exist in R.xml.preference. Otherwise findPreference returns null and the
		// listener calls below throw.
		feedback = findPreference("prefFeedback"); 
		locale = findPreference("prefLocale");
		moreApps = findPreference("prefMoreApps");
		about = findPreference("prefAbout");
		help = findPreference("prefHelp");
		
		prefLanguage = (ListPreference) findPreference("prefLanguage");
		prefTempUnit = (ListPreference) findPreference("prefTempUnit");
		
		feedback.setOnPreferenceClickListener(this);
		locale.setOnPreferenceClickListener(this);
		about.setOnPreferenceClickListener(this);
		help.setOnPreferenceClickListener(this);
		
		// The change listener runs before the new value is saved, so getValue() still holds the
		// old language and the comparison detects a real change. Returning true lets the new value
		// be stored.
		prefLanguage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (prefLanguage.getValue().compareTo((String)newValue) != 0) {
					
					// Relaunches the app's launch activity with CLEAR_TOP and NEW_TASK, which
					// clears the activities above it. Selecting the value that is already set
					// skips the relaunch.
					final Intent i = getBaseContext().getPackageManager()
							.getLaunchIntentForPackage(getBaseContext().getPackageName());
				    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        startActivity(i);
				}
				return true;
			}
		});
		
		prefTempUnit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// List values are numeric strings. For example, "0" sets tempUnit to 0, which
				// Battery formats as Fahrenheit, and any other number gives Celsius. A non-numeric
				// value would throw NumberFormatException.
				DroidInfo.tempUnit = Integer.parseInt( ((String)newValue)  );
				return true;
			}
		});
		
		moreApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, 
							Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, 
							Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
				}
				return true;
			}
		});
		
	}
		
	@SuppressWarnings("deprecation")
	public boolean onPreferenceClick(Preference pref) {
 
		// Clicks are matched by reference against the preferences stored in onCreate. Any other
		// preference returns false, so the click is not treated as handled.
		if (pref == feedback) {
			
			String subject = getString(R.string.app_name);
			final String addressTo = "feedback@studio.example";
			
			try {
				// The subject becomes the app name, the version, then the feedback label. If the
				// version lookup fails, the version is simply omitted.
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);			
				subject += (" " + pInfo.versionName);
			} catch (Exception ex) {
				;
			}
			
			subject += (" " + getString(R.string.feedback_pref));
			
			String message = "";
			
			try {
				// The body names the device by manufacturer, product and model as HTML, and
				// Html.fromHtml turns it into styled text for EXTRA_TEXT.
				message = "<strong>From Device: </strong>" + Build.MANUFACTURER + " " + Build.PRODUCT + "("  + Build.MODEL + ")<br/><br/>";
			}
			catch (Exception ex) {
				;
			}
										
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/html");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{addressTo});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(message));
			startActivity(Intent.createChooser(emailIntent, getString(R.string.send_feedback)));
			
		} else if(pref == about) {			
			startActivity(new Intent(getApplicationContext(), About.class));
		} else if (pref == help) {			
			new Help(this).show();
		} else if (pref == moreApps) {
			 Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			 marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		     marketIntent.setData(Uri.parse("market://search?q=pub:Example Studio"));
		     getApplicationContext().startActivity(marketIntent);
		} else if (pref == locale) {
			// The translation request follows the feedback email but uses a different subject
			// prefix and an empty body.
			String subject = getString(R.string.help_translation) + " - " + getString(R.string.app_name);
			final String addressTo = "feedback@studio.example";			
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);			
				subject += (" " + pInfo.versionName);
			} catch (Exception ex) {
				;
			}
										
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/html");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{addressTo});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(emailIntent, getString(R.string.help_translation)));
		} else {
			return false;
		}
		
		return true;
	}
}
