/*
 * A preference with a confirmation dialog. Only a positive close calls deleteAll on
 * StatisticsDbHelper; a negative close leaves the helper untouched.
 */
package com.melnerex.heartar.util;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import database.StatisticsDbHelper;

public class YesNoPreference extends DialogPreference {

    public YesNoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if(positiveResult) {
            // A new helper is built from the preference's context for each confirmation; it is
            // opened before deleteAll and closed right after.
            StatisticsDbHelper mDbHelper = new StatisticsDbHelper(getContext());
            mDbHelper.open();
            mDbHelper.deleteAll();
            mDbHelper.close();
        }
    }
}
