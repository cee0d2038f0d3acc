/*
 * Checks that the purchase screen's buy button answers with the unpaid toast and keeps the screen
 * open while premium is unowned. The screen finishes once BillingClient.setOwned marks premium
 * owned.
 */
package com.melnerex.heartar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.melnerex.heartar.HeartAR;
import com.melnerex.heartar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IAPActivityTest {

    @Test
    public void buyAnswersUnpaidUntilPremiumIsOwned() {
        IAPActivity activity = Robolectric.buildActivity(IAPActivity.class).setup().get();
        activity.findViewById(R.id.buy).performClick();
        assertEquals(activity.getString(R.string.unpaid), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(((HeartAR) activity.getApplicationContext()).isPremiumUnlocked());

        // Owned from here on; it is reset at the end so other tests start unpaid.
        BillingClient.setOwned(HeartAR.PREMIUM, true);
        activity.findViewById(R.id.buy).performClick();
        assertTrue(activity.isFinishing());
        BillingClient.setOwned(HeartAR.PREMIUM, false);
    }
}
