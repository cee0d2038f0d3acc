/*
 * Shows a privacy policy stored as an HTML file in the app's assets inside a WebView, under a
 * themed toolbar with up navigation. The intent extra "privacy-policy" chooses the file: the value
 * "true" selects privacy-policy.html, and any other value keeps google-policy.html.
 */
package com.melnerex.heartar.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.melnerex.heartar.R;

import util.ActivityStyler;

/**
 * Displays Our Privacy policy through a
 * WebView
 */
public class PolicyActivity extends AppCompatActivity {

    public PolicyActivity() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so that the inflated layout uses it.
        ActivityStyler.applyTheme(this);

        setContentView(R.layout.activity_policy);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        ActivityStyler.styleToolbar(toolbar);

        String urlPrivacyPolicy = "file:///android_asset/google-policy.html";
        // Only the exact string "true" switches files; the comparison is case-sensitive.
        if ((getIntent() != null) && getIntent().getStringExtra("privacy-policy").equals("true")) {
            urlPrivacyPolicy = "file:///android_asset/privacy-policy.html";
        }

        WebView webView = findViewById(R.id.privacyPolicy);
        webView.loadUrl(urlPrivacyPolicy);

        // Enable up navigation in the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Returns to the parent activity declared for this one instead of just popping the
            // back stack.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
