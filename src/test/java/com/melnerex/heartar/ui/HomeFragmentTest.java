/*
 * Drives the home screen of MainActivity under Robolectric: each test clicks a view by id and
 * checks the Intent the activity starts, the URL its WebView loads or the toast it shows. The
 * start method builds a fresh activity before every test and first drains the activity it starts
 * on launch, so the click helpers read only what a click starts. Premium ownership lives in
 * BillingClient's static set, so the test that changes it puts it back before it ends.
 */
package com.melnerex.heartar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import com.android.billingclient.api.BillingClient;
import com.melnerex.heartar.HeartAR;
import com.melnerex.heartar.R;
import com.melnerex.heartar.activity.CheckUpActivity;
import com.melnerex.heartar.activity.HeartBeatActivity;
import com.melnerex.heartar.activity.IAPActivity;
import com.melnerex.heartar.activity.MainActivity;
import com.melnerex.heartar.activity.PolicyActivity;
import com.melnerex.heartar.activity.StatisticsActivity;
import com.melnerex.heartar.service.HeartARService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Rebuilt before each test, so no clicks or started intents carry over between tests.
     */
    private MainActivity main;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric queues started activities, so without this pop the first click would return
        // the launch-time Intent instead of its own.
        shadowOf(main).getNextStartedActivity(); // the onboarding
    }

    /**
     * Returns the Intent the click started, or null when it started none.
     */
    private Intent click(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Calls getComponent on the result, so it fails with a NullPointerException if the click
     * started nothing.
     */
    private String clickOpens(int id) {
        return click(id).getComponent().getClassName();
    }

    @Test
    public void showsCarouselAndAbout() {
        // The carousel's first child is the row that holds one view per item, so this counts the
        // items: 8.
        assertEquals(8, ((ViewGroup) ((ViewGroup) main.findViewById(R.id.carousel)).getChildAt(0)).getChildCount());
        assertEquals("com.example.heartar", ((TextView) main.findViewById(R.id.about_package_name)).getText().toString());
        assertEquals("App version 1.0.4 - Release 7", ((TextView) main.findViewById(R.id.about_version_info)).getText().toString());
        assertEquals("Android version 15 - API 35", ((TextView) main.findViewById(R.id.about_android_info)).getText().toString());
    }

    @Test
    public void helpTopicsLoadIntoTheWebView() {
        WebView page = main.findViewById(R.id.wikipedia);
        // topics and pages run in step: index i pairs a button with the article name it should
        // load.
        int[] topics = {R.id.arrhythmia, R.id.tachycardia, R.id.bradycardia};
        String[] pages = {"arrhythmia", "tachycardia", "bradycardia"};
        for (int i = 0; i < topics.length; i++) {
            main.findViewById(topics[i]).performClick();
            // Only the last loaded URL is kept, so each click is checked before the next one
            // replaces it.
            assertEquals("https://en.wikipedia.org/wiki/" + pages[i], shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void shortcutsOpenTheirScreens() {
        assertEquals(HeartBeatActivity.class.getName(), clickOpens(R.id.monitor));
        // The same monitor click also stops the background service; this checks it was stopped.
        assertEquals(HeartARService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(StatisticsActivity.class.getName(), clickOpens(R.id.stats));
        assertEquals(IAPActivity.class.getName(), clickOpens(R.id.checkup));
        // Without ownership the checkup button leads to IAPActivity; once the product is owned the
        // same button leads to CheckUpActivity.
        BillingClient.setOwned(HeartAR.PREMIUM, true);
        assertEquals(CheckUpActivity.class.getName(), clickOpens(R.id.checkup));
        // The owned set is static, so resetting it keeps other tests on the unpaid path.
        BillingClient.setOwned(HeartAR.PREMIUM, false);
    }

    @Test
    public void policyLinksOpenTheirPageAndGoUpHome() throws Exception {
        int[] links = {R.id.conditions, R.id.googlead};
        String[] pages = {"privacy-policy.html", "google-policy.html"};
        for (int i = 0; i < links.length; i++) {
            // Builds the policy screen from the very Intent the link click started, so the extras
            // the click chose reach the screen.
            PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, click(links[i])).setup().get();
            assertEquals("file:///android_asset/" + pages[i], shadowOf((WebView) policy.findViewById(R.id.privacyPolicy)).getLastLoadedUrl());
            // Opening the asset and reading a positive available count shows the page file exists
            // and is not empty.
            assertTrue(policy.getAssets().open(pages[i]).available() > 0);
            shadowOf(policy).clickMenuItem(android.R.id.home);
            // Robolectric leaves navigateUpTo to a system it has not: the parent it goes up to is checked.
            assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(policy).getComponent().getClassName());
        }
    }

    @Test
    public void rateEmailAndStoreLinksSendTheirIntents() {
        assertEquals("market://details?id=com.example.heartar", click(R.id.give_a_note).getDataString());
        assertEquals(Intent.ACTION_CHOOSER, click(R.id.email).getAction());
        assertEquals("market://details?id=com.example.radionline", click(R.id.radionline).getDataString());
        assertEquals("market://details?id=com.example.peakfinderar", click(R.id.peakfinderar).getDataString());

        // A phone without a store or an e-mail app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checks on, this link starts nothing and, as the next line asserts, shows
        // no toast.
        assertNull(click(R.id.haircolor));
        assertNull(ShadowToast.getLatestToast());
        // The store intent cannot resolve now, so the rate button reports it through a toast; only
        // its presence is checked.
        click(R.id.give_a_note);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        click(R.id.email);
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }
}
