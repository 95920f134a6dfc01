/*
 * Main activity that shows the device-information tabs in a ViewPager, with a slide-in navigation
 * list and a row of toolbar buttons. onCreate first calls initializeConfig, which picks and
 * applies the UI language and fills the static localized strings and TAB_TITLES; only then does it
 * build the FragmentAdapter, which reads TAB_TITLES. The highlighted list row and the visible page
 * stay matched through the static currentSelected and listAdaptor, which list taps and
 * PageListener both update. All toolbar buttons and the dim overlay share commonClickListener,
 * which tells them apart by view identity. A banner ad loads on create; an interstitial ad is
 * requested on pause and shown on the next resume once it has loaded.
 */
package com.dorvatia.hardwareinfo;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DroidInfo extends FragmentActivity {

    //Tab Data Collectors
    public static Map<String, String> batteryData = new HashMap<String, String>();
    public static Map<String, String> cameraData = new HashMap<String, String>();
    public static Map<String, String> deviceData = new HashMap<String, String>();
    public static Map<String, String> memoryData = new HashMap<String, String>();
    public static Map<String, String> sensorData = new HashMap<String, String>();
    public static Map<String, String> systemData = new HashMap<String, String>();
    /**
     * These localized labels stay empty strings until initializeConfig replaces them with resource
     * strings in the chosen language.
     */
    public static String NOT_AVAILABLE = "";
    public static String NOT_DETECTED = "";
    public static String IDLE = "";
    public static String CHARGING = "";
    public static String DISCHARGING = "";
    public static String NOT_CHARGING = "";
    public static String AC_CHARGER = "";
    public static String USB_PORT = "";
    public static String WIRELESS_PAD = "";
    public static String BATTERY = "";
    public static String COLD = "";
    public static String DEAD = "";
    public static String GOOD = "";
    public static String OVER_VOLTAGE = "";
    public static String OVERHEAT = "";
    public static String FAILURE = "";
    public static String UNKNOWN = "";
    public static String IMAGE = "";
    public static String VIDEO = "";
    public static String QUALITY = "";
    public static String SIZE = "";
    public static String LENGTH = "";
    public static String YES = "";
    public static String NO = "";
    public static String DETECTED = "";
    public static String PROXIMITY_HELP = "";
    public static String DISTANCE = "";
    public static String CATEGORY = "";
    /**
     * Null until initializeConfig runs; FragmentAdapter indexes it for page titles, so it must be
     * set before the pager adapter is used.
     */
    public static String[] TAB_TITLES = null;
    /**
     * Parsed from the prefTempUnit preference, which is 0 when unset.
     */
    public static int tempUnit=0;
    public static boolean langChanged=false;

    /**
     * Static so that the static PageListener can redraw the list when the page changes.
     */
    public static NavListAdapter listAdaptor;
    /**
     * Position of the highlighted navigation row; list taps, page swipes and onCreate all write
     * it.
     */
    public static int currentSelected = 0;

    private ListView itemList;

    private ImageButton bthelp, btabout, btpref, btrate;
    private RelativeLayout rel_transparent_bg, rel_nav_bar;
    private Animation left_to_right_animation;
    private Animation right_to_left_animation;
    private ImageButton navigationDrawerTab;

    /**
     * Built once in onCreate and reused by each onPause request.
     */
    AdRequest interstitialAdRequest;
    private InterstitialAd mInterstitialAd;


    /**
     * Resolves the language, applies it to the base context's resources and then loads every
     * static label, so each getString here returns the chosen language; it also writes the
     * sepNavList view, so it needs setContentView to have run first.
     */
    private void initializeConfig() {
        supportedLangs = getResources().getStringArray(R.array.pref_lang_values);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String language = prefs.getString("prefLanguage","");
        // An empty value means no language has been saved yet. The device language is used if
        // supportedLangs lists it; otherwise "en" is used. For example, a device language missing
        // from the array falls back to "en", and that choice is saved, so this branch runs only
        // once.
        if(language.compareTo("")==0) {
            String defaultLang = Locale.getDefault().getLanguage();
            if(!Arrays.asList(supportedLangs).contains(defaultLang)) {
                defaultLang = "en";
            }
            Editor editor = prefs.edit();
            editor.putString("prefLanguage",defaultLang);
            // commit writes synchronously, so the saved language is in place before the locale is
            // applied below.
            editor.commit();
            language = defaultLang;
        }

        // The unit is stored as a string preference, so it is parsed; the default "0" gives 0.
        tempUnit = Integer.parseInt(prefs.getString("prefTempUnit", "0"));

        //Set Language
        Locale locale = new Locale(language);
        // The new default locale and the updated resource configuration must be in place before
        // the getString calls below, or the labels would come out in the previous language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        //Initialize Text Strings
        NOT_AVAILABLE = getString(R.string.not_available);
        NOT_DETECTED = getString(R.string.not_detected);
        IDLE = getString(R.string.idle);
        CHARGING = getString(R.string.charging);
        DISCHARGING = getString(R.string.discharging);
        NOT_CHARGING = getString(R.string.not_charging);
        AC_CHARGER = getString(R.string.ac_charger);
        USB_PORT = getString(R.string.usb_port);
        WIRELESS_PAD = getString(R.string.wireless_pad);
        BATTERY = getString(R.string.battery);
        COLD = getString(R.string.cold);
        DEAD = getString(R.string.dead);
        GOOD = getString(R.string.good);
        OVER_VOLTAGE = getString(R.string.over_voltage);
        OVERHEAT = getString(R.string.overheat);
        FAILURE = getString(R.string.failure);
        UNKNOWN = getString(R.string.unknown);
        IMAGE = getString(R.string.image);
        VIDEO = getString(R.string.video);
        QUALITY = getString(R.string.quality);
        SIZE = getString(R.string.size);
        LENGTH = getString(R.string.length);
        YES = getString(R.string.yes);
        NO = getString(R.string.no);
        DETECTED = getString(R.string.detected);
        PROXIMITY_HELP = getString(R.string.proximity_help);
        DISTANCE=getString(R.string.distance);

        CATEGORY = getString(R.string.category);
        // Same array that onCreate passes to NavListAdapter, so page titles and list rows share
        // the same order.
        TAB_TITLES = getResources().getStringArray(R.array.tab_titles);

        TextView tv = (TextView)findViewById(R.id.sepNavList);
        tv.setText(CATEGORY);
    }

    /**
     * One listener for the toolbar buttons, the drawer icon and the overlay; the fields it
     * compares against are assigned in onCreate before the listener is attached.
     */
    private View.OnClickListener commonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == btrate) {
                // Builds the rate/feedback dialog each time it is tapped, with two choices: email
                // feedback or open the store page.
                final Dialog feedback = new Dialog(DroidInfo.this,R.style.DialogTheme);
                feedback.requestWindowFeature(Window.FEATURE_NO_TITLE);

                // A transparent window background lets the feedback layout's own background show
                // without the default dialog frame.
                feedback.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                feedback.setContentView(R.layout.feedback);
                feedback.setCancelable(true);
                // The back key can close the dialog, but a tap outside it does not.
                feedback.setCanceledOnTouchOutside(false);

                Button suggestionBug = (Button) feedback.findViewById(R.id.suggestionBug);
                Button rate5Stars = (Button) feedback.findViewById(R.id.rate5Stars);

                suggestionBug.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The subject is the app name, then the version name if the package lookup
                        // succeeds, then the feedback label, e.g. "<name> 1.2 <feedback>"; if the
                        // lookup fails the version is left out.
                        String versionText = getString(R.string.app_name);
                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            String version = pInfo.versionName;
                            versionText = versionText + " " + version;
                        } catch (Exception exc) {
                        }
                        versionText = versionText + " " + getString(R.string.feedback);
                        String device_name = "";

                        try {
                            // HTML header with manufacturer, product, model and SDK level;
                            // Html.fromHtml turns it into styled text for the email body.
                            device_name = "<strong>From Device: </strong>" + Build.MANUFACTURER + " " + Build.PRODUCT + "(" + Build.MODEL + ")<br/>Android Version: " + android.os.Build.VERSION.SDK_INT + "<br/><br/>";
                        } catch (Exception ex) {
                        }

                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("plain/html");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@devinfo.example"});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, versionText);
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(device_name));

                        // A chooser lets the user pick the sending app; the dialog closes once the
                        // chooser is launched.
                        startActivity(Intent.createChooser(emailIntent,getString(R.string.send_feedback)));
                        feedback.cancel();
                    }
                });

                rate5Stars.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK is needed because this starts from the application context
                        // rather than from the activity.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        goToMarket.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
                        getApplicationContext().startActivity(goToMarket);
                        feedback.cancel();
                    }
                });
                feedback.show();
            } else if (v == bthelp) {
                Help help = new Help(DroidInfo.this);
                help.show();
            } else if (v == navigationDrawerTab) {
                showHideMenu();
            } else if (v == rel_transparent_bg) {
                rel_nav_bar.setVisibility(View.GONE);
                left_to_right_animation =
                        AnimationUtils.loadAnimation(DroidInfo.this, R.anim.slide_left);
                right_to_left_animation =
                        AnimationUtils.loadAnimation(DroidInfo.this, R.anim.slide_right);

                rel_nav_bar.startAnimation(right_to_left_animation);

                rel_transparent_bg.setVisibility(View.GONE);
            } else if (v == btabout) {
                Intent aboutIntent = new Intent(getApplicationContext(), About.class);
                startActivity(aboutIntent);
            } else if (v == btpref) {
                Intent prefIntent = new Intent(getApplicationContext(), AppPreferences.class);
                startActivity(prefIntent);
            }
        }
    };

    public ViewPager pager = null;
    public String[] supportedLangs=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.droid_info_main);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        // The emulator is registered as a test device so that test ads are served there.
        interstitialAdRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        rel_nav_bar=(RelativeLayout)findViewById(R.id.rel_nav_bar);
        rel_transparent_bg=(RelativeLayout)findViewById(R.id.rel_transparent_bg);
        rel_transparent_bg.setOnClickListener(commonClickListener);

        // Has to come before FragmentAdapter is built, since getItem and getPageTitle index
        // TAB_TITLES.
        this.initializeConfig();
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new PageListener());

        itemList = (ListView) findViewById(R.id.fragment_list);

        listAdaptor = new NavListAdapter(getApplicationContext(), getResources().getStringArray(R.array.tab_titles));
        itemList.setAdapter(listAdaptor);

        itemList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // A list tap turns the pager and sets the highlight directly, then redraws the
                // rows.
                pager.setCurrentItem(position);
                currentSelected = position;
                listAdaptor.notifyDataSetChanged();
            }
        });

        // currentSelected is static and keeps its value across activity instances in the same
        // process, so it is reset here to match the first page.
        currentSelected = 0;
        listAdaptor.notifyDataSetChanged();
        pager.setCurrentItem(currentSelected);

        btrate = (ImageButton) findViewById(R.id.btrate);

        navigationDrawerTab=(ImageButton) findViewById(R.id.navigation_drawer_icon);
        navigationDrawerTab.setOnClickListener(commonClickListener);

        btpref = (ImageButton) findViewById(R.id.btpref);
        bthelp = (ImageButton) findViewById(R.id.bthelp);
        btabout = (ImageButton) findViewById(R.id.btabout);

        btrate.setOnClickListener(commonClickListener);
        btpref.setOnClickListener(commonClickListener);
        bthelp.setOnClickListener(commonClickListener);
        btabout.setOnClickListener(commonClickListener);

        // A long press shows the button's label as a toast; returning true consumes the press, so
        // no click follows it.
        btrate.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(DroidInfo.this.getApplicationContext(), getString(R.string.rate_it), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        btpref.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(DroidInfo.this.getApplicationContext(), getString(R.string.preferences), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // The banner uses a plain request, without the emulator test-device setting used for the
        // interstitial.
        AdView adview=(AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adview.loadAd(adRequest);
    }

    @Override
    protected void onPause() {
        // Requested on every pause so that an ad may be ready when onResume checks isLoaded.
        mInterstitialAd.loadAd(interstitialAdRequest);
        super.onPause();
        // The two SystemInfo flags are set only when the activity is finishing, not on an ordinary
        // pause.
        if (this.isFinishing()) {
            SystemInfo.notPaused = false;
            SystemInfo.fromPause = true;
        }
    }

    @Override
    protected void onResume() {
        // The interstitial is shown before super.onResume; if it has not finished loading, nothing
        // is shown.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        // Any exception from the framework's onResume is caught and printed, so resuming does not
        // end with it.
        try {
            super.onResume();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Toggles the drawer. isShown is true only if the drawer and all its ancestors are visible.
     * The drawer's visibility changes at once, while the overlay changes when the slide animation
     * starts.
     */
    private void showHideMenu() {
        if (rel_nav_bar.isShown())
        {
            rel_nav_bar.setVisibility(View.GONE);
            left_to_right_animation =
                    AnimationUtils.loadAnimation(DroidInfo.this, R.anim.slide_left);
            right_to_left_animation =
                    AnimationUtils.loadAnimation(DroidInfo.this, R.anim.slide_right);
            rel_nav_bar.startAnimation(right_to_left_animation);
            right_to_left_animation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    rel_transparent_bg.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
        }
        else
        {
            rel_nav_bar.setVisibility(View.VISIBLE);
            left_to_right_animation =
                    AnimationUtils.loadAnimation(DroidInfo.this, R.anim.slide_left);
            right_to_left_animation =
                    AnimationUtils.loadAnimation(DroidInfo.this, R.anim.slide_right);
            rel_nav_bar.startAnimation(left_to_right_animation);
            left_to_right_animation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    rel_transparent_bg.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
        }

    }

    // Keeps the navigation list selection in step with the pager.
    private static class PageListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // PageListener is a static nested class, so it can only reach the static
            // currentSelected and listAdaptor; a swipe updates the highlight the same way a list
            // tap does.
            currentSelected = position;
            listAdaptor.notifyDataSetChanged();
        }
    }
}
