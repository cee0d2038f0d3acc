package com.melnerex.heartar;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.BillingClient;

/**
 * The application: keeps the screen that registered itself and answers the premium check.
 */
public class HeartAR extends Application {

    /** The store's product that unlocks the check-up and the statistics band charts. */
    public static final String PREMIUM = "premium";

    /**
     * Holds the last activity given; a later call replaces it.
     */
    private Activity currentActivity;

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Asks the store whether premium is owned, at the moment of the call.
     */
    public boolean isPremiumUnlocked() {
        // Nothing is cached, so each call asks the store again.
        return BillingClient.isOwned(PREMIUM);
    }
}
