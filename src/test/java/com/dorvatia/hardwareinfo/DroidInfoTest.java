/*
 * Runs the main activity under Robolectric and checks, as a user's taps would, its six-page pager
 * and navigation list, the drawer, and the rate, help, about and preferences buttons. Each test
 * gets a new DroidInfo from startApp. click taps a view and then idles the main looper, so posted
 * work finishes before the assertions. After each test, the Sensors page's worker is joined so it
 * cannot act in the next test.
 */
package com.dorvatia.hardwareinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs, each run from DroidInfo as a user would. */
@RunWith(RobolectricTestRunner.class)
public class DroidInfoTest {
    private DroidInfo app;
    private Application application;

    @Before
    public void startApp() {
        app = Robolectric.buildActivity(DroidInfo.class).setup().get();
        application = RuntimeEnvironment.getApplication();
    }

    @After
    public void waitForTheSensorsWorker() throws InterruptedException {
        StartApp.waitForSensorsWorker(app);
    }

    private void click(int id) {
        app.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsSixPagesAndTheNavigationList() {
        // The pager and the navigation list both need six entries, and list row 3 must be the
        // cameras page.
        assertEquals(6, app.pager.getAdapter().getCount());
        ListView list = (ListView) app.findViewById(R.id.fragment_list);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Cameras", list.getAdapter().getItem(3));
        assertEquals("Category", ((TextView) app.findViewById(R.id.sepNavList)).getText().toString());
    }

    private void assertHighlighted(ListView list, int row) {
        for (int i = 0; i < 6; i++) {
            // Each row is built fresh with a null convertView, so its background reflects the
            // adapter's current selection and not a recycled view.
            View rowView = list.getAdapter().getView(i, null, list);
            // A row counts as highlighted only when its background is a ColorDrawable of
            // button_norm. Any other background, or none, counts as not highlighted.
            boolean highlighted = rowView.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) rowView.getBackground()).getColor() == app.getResources().getColor(R.color.button_norm);
            // Exactly one row may be highlighted: for row 3, rows 0 to 2 and 4 to 5 must not be.
            assertEquals("row " + i, i == row, highlighted);
        }
    }

    @Test
    public void navigationListAndPagerKeepInStep() {
        ListView list = (ListView) app.findViewById(R.id.fragment_list);
        // A click on list row 3 must move the pager to page 3, highlight that row and give it the
        // lit camera icon.
        list.performItemClick(null, 3, 3);

        assertEquals(3, app.pager.getCurrentItem());
        assertHighlighted(list, 3);
        ImageView icon = (ImageView) list.getAdapter().getView(3, null, list).findViewById(R.id.icon);
        assertEquals(R.drawable.camera_tab_on, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Moving the pager directly must move the highlight too, so the list and the pager stay in
        // step either way.
        app.pager.setCurrentItem(5);
        assertHighlighted(list, 5);
    }

    @Test
    public void drawerOpensClosesAndBackdropClosesIt() {
        View bar = app.findViewById(R.id.rel_nav_bar);
        View backdrop = app.findViewById(R.id.rel_transparent_bg);

        click(R.id.navigation_drawer_icon);
        StartApp.drawFrame(app);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, backdrop.getVisibility());

        click(R.id.navigation_drawer_icon);
        StartApp.drawFrame(app);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, backdrop.getVisibility());

        click(R.id.navigation_drawer_icon);
        StartApp.drawFrame(app);
        // Tapping the backdrop must close the drawer just as the icon does.
        click(R.id.rel_transparent_bg);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, backdrop.getVisibility());
    }

    @Test
    public void rateDialogSendsFeedbackAndOpensTheStore() {
        click(R.id.btrate);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());

        // The bug suggestion must hand a mail to a chooser and dismiss the dialog.
        feedback.findViewById(R.id.suggestionBug).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@devinfo.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Device Info 1.0 Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("From Device: "));
        assertFalse(feedback.isShowing());

        click(R.id.btrate);
        // Five stars opens the store page. That start is found on the application rather than on
        // the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.rate5Stars).performClick();
        Intent market = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.dorvatia.hardwareinfo", market.getDataString());

        // A long press shows the button's name as a toast.
        app.findViewById(R.id.btrate).performLongClick();
        assertEquals("Rate it", ShadowToast.getTextOfLatestToast());
        app.findViewById(R.id.btpref).performLongClick();
        assertEquals("Preferences", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpShowsThePageOfTheCurrentLanguage() {
        click(R.id.bthelp);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof Help);
        assertTrue(help.isShowing());
        WebView page = (WebView) help.findViewById(R.id.webviewHelp);
        // The default locale here is English, so the help page's URL must end in /en.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/en"));

        help.findViewById(R.id.btHelpOk).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheStore() {
        click(R.id.btabout);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(About.class.getName(), intent.getComponent().getClassName());

        // About is built from the very intent DroidInfo started, as Android would start it.
        About about = Robolectric.buildActivity(About.class, intent).setup().get();
        assertEquals("Device Info 1.0", ((TextView) about.findViewById(R.id.abtTextlow)).getText().toString());
        about.findViewById(R.id.btrate).performClick();
        assertEquals("market://details?id=com.dorvatia.hardwareinfo",
                shadowOf(application).getNextStartedActivity().getDataString());
        about.findViewById(R.id.btmore).performClick();
        assertEquals("market://search?q=Example Studio", shadowOf(application).getNextStartedActivity().getDataString());
    }

    @Test
    public void preferencesButtonStartsThePreferences() {
        click(R.id.btpref);
        assertEquals(AppPreferences.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
