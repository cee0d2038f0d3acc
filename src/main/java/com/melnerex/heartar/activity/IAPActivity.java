/*
 * Shows the premium offer; the buy button launches the store purchase of HeartAR.PREMIUM and
 * closes the screen if the store answers OK or premium is already owned, else shows the unpaid
 * toast and stays.
 */
package com.melnerex.heartar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.melnerex.heartar.HeartAR;
import com.melnerex.heartar.R;

import util.ActivityStyler;

/**
 * Offers premium and asks the store for it; the screen closes once premium is owned.
 */
public class IAPActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityStyler.applyTheme(this);

        setContentView(R.layout.activity_iap);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.premium);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        ActivityStyler.styleToolbar(toolbar);

        findViewById(R.id.buy).setOnClickListener(this::buy);
    }

    private void buy(View view) {
        // The ownership check runs only when the launch does not answer OK, so an owner whose new
        // purchase fails still gets through.
        if (BillingClient.launchPurchase(HeartAR.PREMIUM) == BillingClient.OK
                || ((HeartAR) getApplicationContext()).isPremiumUnlocked()) {
            finish();
        } else {
            Toast.makeText(this, R.string.unpaid, Toast.LENGTH_LONG).show();
        }
    }
}
