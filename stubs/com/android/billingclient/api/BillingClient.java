/*
 * Stand-in for Google Play Billing, which is not served here, with only what the app asks:
 * no store stands behind it, so a purchase request always answers unpaid, and a product counts
 * as owned only once a test's own call to setOwned says so.
 */
package com.android.billingclient.api;

import java.util.HashSet;
import java.util.Set;

public final class BillingClient {

    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    /**
     * Kept static, so ownership outlives a test unless it is set back.
     */
    private static final Set<String> owned = new HashSet<>();

    private BillingClient() {}

    public static boolean isOwned(String productId) {
        return owned.contains(productId);
    }

    public static int launchPurchase(String productId) {
        return BILLING_UNAVAILABLE;
    }

    /** For tests only: what the store would record after a payment, or a refund. */
    public static void setOwned(String productId, boolean isOwned) {
        if (isOwned) {
            owned.add(productId);
        } else {
            owned.remove(productId);
        }
    }
}
