/*
 * Builds the home screen: it inflates the home layout, fills an image carousel, and wires each
 * tappable view to a handler. A handler either loads an article into the embedded WebView, starts
 * another activity of the app, or opens a store page for another app by its package id. All wiring
 * happens once in onCreateView, and the handlers keep no fragment state; only the wiki handlers
 * capture the inflated root, so they can find the WebView. In-app screens mostly launch with
 * FLAG_ACTIVITY_NO_HISTORY, while the settings menu entry uses FLAG_ACTIVITY_NEW_TASK. Every
 * intent sent outside the app catches ActivityNotFoundException, so a missing handler never
 * crashes the screen.
 */
package com.melnerex.heartar.ui;

import util.ActivityStyler;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melnerex.heartar.HeartAR;
import com.melnerex.heartar.R;
import com.melnerex.heartar.activity.CheckUpActivity;
import com.melnerex.heartar.activity.HeartBeatActivity;
import com.melnerex.heartar.activity.IAPActivity;
import com.melnerex.heartar.activity.MainActivity;
import com.melnerex.heartar.activity.PolicyActivity;
import com.melnerex.heartar.activity.SettingActivity;
import com.melnerex.heartar.activity.StatisticsActivity;

import java.util.ArrayList;
import java.util.List;

import carousel.CarouselItem;

import org.imaginativeworld.whynotimagecarousel.ImageCarousel;

/**
 * Has no fields: each handler gets what it needs when it runs, from the inflated view, the host
 * activity or the application object.
 */
public class HomeFragment extends Fragment {

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would attach it twice.
        final View root = inflater.inflate(R.layout.home, container, false);

        // The inflated root goes to the styler before any child lookups, so the styler sees the
        // whole tree.
        ActivityStyler.styleScreen(root);

        // Without this flag the host never routes menu clicks to onOptionsItemSelected below, and
        // the settings entry would do nothing for this fragment.
        setHasOptionsMenu(true);

        // Every id looked up in this method must exist in the home layout, because each result is
        // used without a null check; a missing id throws NullPointerException while the view is
        // being created.
        final ImageCarousel carousel = root.findViewById(R.id.carousel);

        // The order of the adds below is the order of the list handed to the carousel.
        final List<CarouselItem> list = new ArrayList<>();

        // Each item pairs a drawable resource with a caption argument; the same caption literal is
        // passed for all eight.
        list.add(
                new CarouselItem(
                        R.drawable.photo01_bis,
                        ""
                )
        );

        list.add(
                new CarouselItem(
                        R.drawable.photo02,
                        ""
                )
        );

        list.add(
                new CarouselItem(
                        R.drawable.photo03,
                        ""
                )
        );

        list.add(
                new CarouselItem(
                        R.drawable.photo03_bis,
                        ""
                )
        );

        list.add(
                new CarouselItem(
                        R.drawable.photo05,
                        ""
                )
        );

        list.add(
                new CarouselItem(
                        R.drawable.photo02_bis,
                        ""
                )
        );

        list.add(
                new CarouselItem(
                        R.drawable.photo04,
                        ""
                )
        );

        list.add(
                new CarouselItem(
                        R.drawable.photo07,
                        ""
                )
        );

        // The list is fully built before it is handed over, so the carousel receives all eight
        // items in one call.
        carousel.setData(list);

        // The three wiki handlers are static and take the root as a parameter; the lambdas capture
        // root so that each click can find the shared WebView.
        final View arrhythmia = root.findViewById(R.id.arrhythmia);
        arrhythmia.setOnClickListener(view -> showArrhythmiaWiki(root, view));

        final View tachycardia = root.findViewById(R.id.tachycardia);
        tachycardia.setOnClickListener(view -> showTachycardiaWiki(root, view));

        final View bradycardia = root.findViewById(R.id.bradycardia);
        bradycardia.setOnClickListener(view -> showBradycardiaWiki(root, view));

        // The remaining in-app targets use method references, since those handlers need the
        // fragment for startActivity and its context.
        final View monitor = root.findViewById(R.id.monitor);
        monitor.setOnClickListener(this::openHeartBeatMonitor);

        final View checkup = root.findViewById(R.id.checkup);
        checkup.setOnClickListener(this::openCheckUp);

        final View stats = root.findViewById(R.id.stats);
        stats.setOnClickListener(this::openStatistics);

        // This view and googlead below both open PolicyActivity; the two handlers differ only in
        // the privacy-policy extra they attach.
        final View conditions = root.findViewById(R.id.conditions);
        conditions.setOnClickListener(this::showPrivacyPolicyAccepted);

        final View googlead = root.findViewById(R.id.googlead);
        googlead.setOnClickListener(this::showPrivacyPolicyDeclined);

        // The about texts are filled once here, before the view is returned, and are not refreshed
        // later.
        showAboutInfo(root);

        final View give_a_note = root.findViewById(R.id.give_a_note);
        give_a_note.setOnClickListener(this::rateApp);

        final View email = root.findViewById(R.id.email);
        email.setOnClickListener(this::sendFeedbackEmail);

        // The store targets are cast to Button, so each of these ids must name a Button in the
        // layout or the assignment throws ClassCastException.
        final Button peakFinderArAppButton = root.findViewById(R.id.peakfinderar);
        peakFinderArAppButton.setOnClickListener(this::openPeakFinderArStore);

        final Button driverAssistanceSystemAppButton = root.findViewById(R.id.driverassistancesystem);
        driverAssistanceSystemAppButton.setOnClickListener(this::openDriverAssistanceSystemStore);

        final Button birdIdentAppButton = root.findViewById(R.id.birdident);
        birdIdentAppButton.setOnClickListener(this::openBirdIdentStore);

        final Button mushroomIdentAppButton = root.findViewById(R.id.mushroomident);
        mushroomIdentAppButton.setOnClickListener(this::openMushroomIdentStore);

        final Button insectIdentAppButton = root.findViewById(R.id.insectident);
        insectIdentAppButton.setOnClickListener(this::openInsectIdentStore);

        final Button cityWalkHelperAppButton = root.findViewById(R.id.citywalkhelper);
        cityWalkHelperAppButton.setOnClickListener(this::openCityWalkHelperStore);

        final Button golfCourseBuilderAppButton = root.findViewById(R.id.golfcoursebuilder);
        golfCourseBuilderAppButton.setOnClickListener(this::openGolfCourseBuilderStore);

        final Button mobileDataControllerAppButton = root.findViewById(R.id.mobiledatacontroller);
        mobileDataControllerAppButton.setOnClickListener(this::openMobileDataControllerStore);

        final Button openWifiSeekerAppButton = root.findViewById(R.id.openwifiseeker);
        openWifiSeekerAppButton.setOnClickListener(this::openOpenWifiSeekerStore);

        final Button islandsArAppButton = root.findViewById(R.id.islandsar);
        islandsArAppButton.setOnClickListener(this::openIslandsArStore);

        final Button everlastingMemoryAppButton = root.findViewById(R.id.everlastingmemory);
        everlastingMemoryAppButton.setOnClickListener(this::openEverlastingMemoryStore);

        final Button flowerIdentAppButton = root.findViewById(R.id.flowerident);
        flowerIdentAppButton.setOnClickListener(this::openFlowerIdentStore);

        final Button horoscopeAppButton = root.findViewById(R.id.horoscopes);
        horoscopeAppButton.setOnClickListener(this::openHoroscopeStore);

        final Button reshapeMeAppButton = root.findViewById(R.id.reshapeme);
        reshapeMeAppButton.setOnClickListener(this::openReshapeMeStore);

        final Button gasolinePricesAppButton = root.findViewById(R.id.gasolineprices);
        gasolinePricesAppButton.setOnClickListener(this::openGasolinePricesStore);

        final Button hairColorAppButton = root.findViewById(R.id.haircolor);
        hairColorAppButton.setOnClickListener(this::openHairColorStore);

        final Button mountainPeakArAppButton = root.findViewById(R.id.moutainpeakar);
        mountainPeakArAppButton.setOnClickListener(this::openMountainPeakArStore);

        final Button photo2SketchAppButton = root.findViewById(R.id.photo2sketch);
        photo2SketchAppButton.setOnClickListener(this::openPhoto2SketchStore);

        final Button liveFootStreamAppButton = root.findViewById(R.id.livefootstream);
        liveFootStreamAppButton.setOnClickListener(this::openLiveFootStreamStore);

        final Button radioOnlineAppButton = root.findViewById(R.id.radionline);
        radioOnlineAppButton.setOnClickListener(this::openRadioOnlineStore);

        // The root is returned with every listener attached, so no clicks need wiring later.
        return root;
    }

    /**
     * This lifecycle override and those for pause and destroy only call the superclass; nothing is
     * started or released here.
     */
    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {

        final int id = menuItem.getItemId();

        // Only the settings entry is handled here; FLAG_ACTIVITY_NEW_TASK starts SettingActivity
        // as the root of a new task rather than stacking it on the current one.
        if (id == R.id.action_settings) {
            final Intent settingsIntent = new Intent(getContext(), SettingActivity.class);
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(settingsIntent);
            // Returning true tells the host that the click was handled.
            return true;
        }

        // Any other menu id goes to the Fragment default, so the host or other fragments can still
        // handle it.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    /**
     * Each store method builds a market-scheme details URI by appending a fixed package id, then
     * asks the system for any activity that can view it; the clicked view is not used.
     */
    private void openRadioOnlineStore(final View view) {

        final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.example.radionline"));

        // On a device with no app for the market scheme, startActivity throws
        // ActivityNotFoundException; it is caught so the tap silently does nothing instead of
        // crashing.
        try {
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException ignored) {
            // no store app installed, ignore
        }

    }

    private void openLiveFootStreamStore(final View view) {

        final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.example.livefootstream"));

        try {
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException ignored) {
            // no store app installed, ignore
        }

    }

    private void openPhoto2SketchStore(final View view) {

        final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.example.photo2sketch"));

        try {
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException ignored) {
            // no store app installed, ignore
        }

    }

    private void openMountainPeakArStore(final View view) {

        final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.example.mountainpeakar"));

        try {
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException ignored) {
            // no store app installed, ignore
        }

    }

    private void openHairColorStore(final View view) {

        final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.example.haircolor"));

        try {
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException ignored) {
            // no store app installed, ignore
        }

    }

    private void openGasolinePricesStore(final View view) {

        final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.example.gasolineprices"));

        try {
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException ignored) {
            // no store app installed, ignore
        }

    }

    private void openReshapeMeStore(final View view) {

        final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.example.reshapeme"));

        try {
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException ignored) {
            // no store app installed, ignore
        }

    }

    private void openHoroscopeStore(final View view) {

        final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.example.horoscope"));

        try {
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException ignored) {
            // no store app installed, ignore
        }

    }

    private void openFlowerIdentStore(final View view) {

        final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.example.flowerident"));

        try {
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException ignored) {
            // no store app installed, ignore
        }

    }

    private void openEverlastingMemoryStore(final View view) {

        final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.example.everlastingmemory"));

        try {
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException ignored) {
            // no store app installed, ignore
        }

    }

    private void openIslandsArStore(final View view) {

        final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.example.islandsar"));

        try {
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException ignored) {
            // no store app installed, ignore
        }

    }

    private void openOpenWifiSeekerStore(final View view) {

        final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.example.openwifiseeker"));

        try {
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException ignored) {
            // no store app installed, ignore
        }

    }

    private void openMobileDataControllerStore(final View view) {

        final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.example.mobiledatacontroller"));

        try {
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException ignored) {
            // no store app installed, ignore
        }

    }

    private void openGolfCourseBuilderStore(final View view) {

        final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.example.golfcoursebuilder"));

        try {
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException ignored) {
            // no store app installed, ignore
        }

    }

    private void openCityWalkHelperStore(final View view) {

        final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.example.citywalkhelper"));

        try {
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException ignored) {
            // no store app installed, ignore
        }

    }

    private void openInsectIdentStore(final View view) {

        final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.example.insectident"));

        try {
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException ignored) {
            // no store app installed, ignore
        }

    }

    private void openMushroomIdentStore(final View view) {

        final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.example.mushroomident"));

        try {
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException ignored) {
            // no store app installed, ignore
        }

    }

    private void openBirdIdentStore(final View view) {

        final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.example.birdident"));

        try {
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException ignored) {
            // no store app installed, ignore
        }

    }

    private void openDriverAssistanceSystemStore(final View view) {

        final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.example.driverassistancesystem"));

        try {
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException ignored) {
            // no store app installed, ignore
        }

    }

    /**
     * The same build-then-start pattern as the other store handlers, so a missing store app is
     * again ignored without any message.
     */
    private void openPeakFinderArStore(final View view) {

        final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.example.peakfinderar"));

        try {
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException ignored) {
            // no store app installed, ignore
        }

    }

    /**
     * Static, so it depends only on the root passed in; the WebView is found again on each click
     * rather than cached.
     */
    private static void showArrhythmiaWiki(final View root, final View view) {

        // All three wiki handlers load into this one WebView, so a later tap replaces the page
        // shown by an earlier one.
        final WebView htmlWebView = root.findViewById(R.id.wikipedia);
        htmlWebView.loadUrl("https://en.wikipedia.org/wiki/arrhythmia");

    }

    private static void showTachycardiaWiki(final View root, final View view) {

        final WebView htmlWebView = root.findViewById(R.id.wikipedia);
        htmlWebView.loadUrl("https://en.wikipedia.org/wiki/tachycardia");

    }

    private static void showBradycardiaWiki(final View root, final View view) {

        final WebView htmlWebView = root.findViewById(R.id.wikipedia);
        htmlWebView.loadUrl("https://en.wikipedia.org/wiki/bradycardia");

    }

    /**
     * Opens the heartbeat screen after the host activity has been told to prepare for it; this
     * order matters if the new screen needs that preparation.
     */
    private void openHeartBeatMonitor(final View view) {

        // requireActivity throws IllegalStateException when the fragment is detached, and the cast
        // throws ClassCastException unless the host is MainActivity.
        final MainActivity main = (MainActivity) requireActivity();
        main.prepareHeartBeat();

        final Intent mainIntent = new Intent(getContext(), HeartBeatActivity.class);
        // NO_HISTORY drops the heartbeat screen from the back stack once the user leaves it, so
        // Back from later screens never returns to it.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(mainIntent);

    }

    /**
     * Decides per click between the check-up screen and the purchase screen, so a purchase made
     * elsewhere takes effect on the next tap.
     */
    private void openCheckUp(final View view) {

        Intent mainIntent;

        // The application object must be a HeartAR instance or the cast throws ClassCastException;
        // the premium flag is read from there on each call.
        final HeartAR app = (HeartAR) requireContext().getApplicationContext();
        if (app.isPremiumUnlocked()) {
            mainIntent = new Intent(getContext(), CheckUpActivity.class);
        } else {
            mainIntent = new Intent(getContext(), IAPActivity.class);
        }

        // The flag is set after the branch, so both targets leave no back-stack entry.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(mainIntent);

    }

    /**
     * Starts statistics with the same no-history flag as the other in-app screens.
     */
    private void openStatistics(final View view) {

        final Intent mainIntent = new Intent(getContext(), StatisticsActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(mainIntent);

    }

    private void showPrivacyPolicyAccepted(final View view) {

        final Intent mainIntent = new Intent(getContext(), PolicyActivity.class);
        // The extra is the string "true", not a boolean, so PolicyActivity must read it as a
        // string extra under this exact key.
        mainIntent.putExtra("privacy-policy", "true");
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(mainIntent);

    }

    private void showPrivacyPolicyDeclined(final View view) {

        final Intent mainIntent = new Intent(getContext(), PolicyActivity.class);
        // Same key as the accepted case, with the string "false"; only this value tells the two
        // launches apart.
        mainIntent.putExtra("privacy-policy", "false");
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(mainIntent);

    }

    /**
     * Writes package name, app version and platform version into three text views; the platform
     * line is built at run time.
     */
    private void showAboutInfo(final View root) {

        // For release string R and API level N this yields "Android version R - API N", taken from
        // the running device.
        final String android = "Android version " + Build.VERSION.RELEASE + " - API " + Build.VERSION.SDK_INT;

        setAboutText(root, R.id.about_package_name, "com.example.heartar");
        setAboutText(root, R.id.about_version_info, "App version 1.0.4 - Release 7");
        setAboutText(root, R.id.about_android_info, android);

    }

    /**
     * Unlike the lookups in onCreateView, a missing view is tolerated here: the text is simply
     * skipped, so the about rows may be left out of the layout.
     */
    private void setAboutText(final View root, final int viewId, final String text) {

        final TextView view = root.findViewById(viewId);

        if (view != null) {
            view.setText(text);
        }

    }

    /**
     * Opens this app's own store page via the two-argument Intent constructor, which sets action
     * and data together.
     */
    private void rateApp(final View view) {

        final Intent playStoreIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(
                        "market://details?id=" + "com.example.heartar"
                )
        );

        try {
            startActivity(playStoreIntent);

        } catch (final ActivityNotFoundException exception) {
            // Unlike the other store buttons, a missing store app is reported: a long toast shows
            // the exception's localized message.
            Toast.makeText(getContext(), exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds a send intent addressed to a fixed feedback address with a fixed subject and lets the
     * user pick the mail app.
     */
    private void sendFeedbackEmail(final View view) {

        final Intent email = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the candidate apps to those that say they handle email
        // messages.
        email.setType("message/rfc822");
        // EXTRA_EMAIL must be a String array; a plain String is not read as the recipient list by
        // mail apps.
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "Info");

        try {
            // createChooser makes the system ask which app to use each time, instead of relying on
            // a remembered default.
            startActivity(Intent.createChooser(email, "Email"));
        } catch (final ActivityNotFoundException exception) {
            // If no app accepts the send intent, a short toast explains this instead of letting
            // the exception crash the screen.
            Toast.makeText(getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }

    }

}
