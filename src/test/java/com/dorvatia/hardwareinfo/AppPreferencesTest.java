/*
 * Drives AppPreferences and DroidInfo under Robolectric and checks what each preference does: the
 * language saved on first start and the relaunch when it changes, the temperature unit the battery
 * page reads, and the mail, store, About, Help and restart actions. Assertions read the same
 * default SharedPreferences the app writes, so a test sees what a choice stored. List values go
 * through choose, which calls the change listener directly. Plain preferences go through tap,
 * which clicks their row as a user would.
 */
package com.dorvatia.hardwareinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The preferences' jobs, each run from AppPreferences as a user would. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    private Application application;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(application);
    }

    private AppPreferences openPreferences() {
        // setup runs create, start and resume. Idling the main looper then runs whatever the
        // screen posted, so its preferences and listeners are in place before a test uses them.
        AppPreferences preferences = Robolectric.buildActivity(AppPreferences.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return preferences;
    }

    @SuppressWarnings("deprecation")
    private void tap(AppPreferences preferences, String key) {
        // performItemClick needs a row position, not a Preference, so the loop looks for the row
        // whose adapter item is this very instance.
        Preference preference = preferences.findPreference(key);
        ListAdapter rows = preferences.getPreferenceScreen().getRootAdapter();
        for (int row = 0; row < rows.getCount(); row++) {
            if (rows.getItem(row) == preference) {
                preferences.getListView().performItemClick(null, row, row);
                return;
            }
        }
        // Reached when the key names no preference on the root screen, such as one nested in a
        // sub-screen. A wrong key then fails the test instead of clicking nothing.
        throw new AssertionError("no row for " + key);
    }

    /** What a ListPreference does when the user picks a value in its dialog. */
    @SuppressWarnings("deprecation")
    private void choose(AppPreferences preferences, String key, String value) {
        ListPreference preference = (ListPreference) preferences.findPreference(key);
        // The value is persisted only when the listener accepts it, as the dialog would do. The
        // cast and the call assume the key names a ListPreference that has a listener.
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            preference.setValue(value);
        }
    }

    @Test
    public void firstStartOnAnUnlistedLanguageSavesEnglish() {
        // French is not one of the app's languages, so first start falls back to English and
        // stores "en". TAB_TITLES is static and holds the strings loaded at that start.
        Locale.setDefault(Locale.FRENCH);
        Robolectric.buildActivity(DroidInfo.class).setup();
        assertEquals("en", prefs.getString("prefLanguage", null));
        assertEquals("Device", DroidInfo.TAB_TITLES[0]);
    }

    @Test
    @Config(qualifiers = "de")
    public void firstStartOnAGermanDeviceSavesGermanAndShowsIt() {
        DroidInfo app = Robolectric.buildActivity(DroidInfo.class).setup().get();
        assertEquals("de", prefs.getString("prefLanguage", null));
        assertEquals("Gerät", DroidInfo.TAB_TITLES[0]);
        assertEquals("Nicht verfügbar", DroidInfo.NOT_AVAILABLE);
        assertEquals("Kategorie", ((TextView) app.findViewById(R.id.sepNavList)).getText().toString());
    }

    @Test
    public void choosingAnotherLanguageRelaunchesTheAppInIt() {
        Robolectric.buildActivity(DroidInfo.class).setup();
        AppPreferences preferences = openPreferences();

        // First start already stored "en", so choosing it again changes nothing and starts
        // nothing.
        choose(preferences, "prefLanguage", "en");
        assertNull(shadowOf(preferences).getNextStartedActivity());

        choose(preferences, "prefLanguage", "de");
        Intent relaunch = shadowOf(preferences).getNextStartedActivity();
        assertEquals(DroidInfo.class.getName(), relaunch.getComponent().getClassName());
        // Masking with both flags checks that each one is set and ignores any other flags the
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
                relaunch.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        Robolectric.buildActivity(DroidInfo.class, relaunch).setup();
        assertEquals("Sensoren", DroidInfo.TAB_TITLES[5]);
    }

    @Test
    public void temperatureUnitChoiceChangesTheBatteryPage() {
        // Battery.done is static. Clearing it makes the battery page read the broadcast again for
        // this activity, which shows page 4.
        Battery.done = false;
        StartApp.giveBatteryState();
        DroidInfo app = Robolectric.buildActivity(DroidInfo.class).setup().get();
        app.pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        TextView temperature = (TextView) app.findViewById(R.id.tvTemperature);
        AppPreferences preferences = openPreferences();

        // "1" selects Celsius. The sticky broadcast is sent again so the page redraws in the new
        // unit, and StartApp's 312 tenths of a degree show as 31 °C.
        choose(preferences, "prefTempUnit", "1");
        assertEquals(1, DroidInfo.tempUnit);
        assertEquals("1", prefs.getString("prefTempUnit", null));
        StartApp.giveBatteryState();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("31 °C", temperature.getText().toString());

        // "0" switches back to Fahrenheit, the unit shown when nothing is stored.
        choose(preferences, "prefTempUnit", "0");
        StartApp.giveBatteryState();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("87 °F", temperature.getText().toString());
    }

    @Test
    public void feedbackAndHelpTranslateWriteMail() {
        AppPreferences preferences = openPreferences();

        tap(preferences, "prefFeedback");
        Intent chooser = shadowOf(preferences).getNextStartedActivity();
        // The chooser wraps the mail in EXTRA_INTENT, so the recipient, subject and body are read
        // from that inner intent.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@studio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Device Info 1.0 Feedback (settings)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("From Device: "));

        tap(preferences, "prefLocale");
        chooser = shadowOf(preferences).getNextStartedActivity();
        assertEquals("Help translate", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Help translate - Device Info 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void moreAppsAboutAndHelpOpenTheirScreens() {
        AppPreferences preferences = openPreferences();

        tap(preferences, "prefMoreApps");
        Intent store = shadowOf(preferences).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", store.getDataString());

        tap(preferences, "prefAbout");
        // About starts as an activity. Help, on the next tap, is a dialog shown over the
        // preferences.
        assertEquals(About.class.getName(), shadowOf(preferences).getNextStartedActivity().getComponent().getClassName());

        tap(preferences, "prefHelp");
        assertTrue(ShadowDialog.getLatestDialog() instanceof Help);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void doRestartStartsAppRestart() {
        AppPreferences preferences = openPreferences();
        AppRestart.doRestart(preferences);
        // The restart is looked for among activities started on the application, not on the
        // preferences activity.
        assertEquals(AppRestart.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }
}
