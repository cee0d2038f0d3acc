/*
 * Shows the help layout under a toolbar titled with the help string. applyTheme comes before
 * setContentView so the layout inflates in the app's theme, and the toolbar then gets white title
 * text and the theme's bar colour.
 */
package com.melnerex.heartar.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melnerex.heartar.R;

import util.ActivityStyler;

/**
 * Tells how to measure.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityStyler.applyTheme(this);

        setContentView(R.layout.activity_help);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.help);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        ActivityStyler.styleToolbar(toolbar);
    }
}
