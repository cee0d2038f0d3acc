/*
 * Drives a home-screen widget that shows the last measured value as text, plus a status image that
 * reacts to taps. A tap broadcasts the action WClicked back to this provider. It then starts
 * HeartARService, handing it an intent with action WUService, both plain and wrapped as a
 * broadcast PendingIntent. A WUService broadcast copies its WLastMeasure, WState and WSState
 * extras into the three public fields, and updateViews redraws every instance from those fields.
 * onUpdate sets only the last value, taken from HeartARService, and leaves the state fields as
 * they are.
 */
package com.melnerex.heartar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.melnerex.heartar.R;
import com.melnerex.heartar.service.HeartARService;

public class HeartARWidget extends AppWidgetProvider {

    /**
     * Current Service state
     */
    public int serviceState = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Tap path. Any exception while building the intents or starting the service is printed
        // and swallowed, so a failed tap leaves the widget as it was.
        if (intent.getAction().equalsIgnoreCase("WClicked")) {
            try {
                //WUService Intent
                Intent updateIntent = new Intent(context,HeartARWidget.class);
                // WUService is the action the second branch below matches, so a broadcast of this
                // intent returns here and redraws the widget.
                updateIntent.setAction("WUService");

                //Widget update broadcast
                PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, 0);

                //Service start intent
                Intent serviceIntent = new Intent(context, HeartARService.class);
                // The service receives both the bare intent and its PendingIntent. With request
                // code 0 and flags 0, repeated taps get back the existing PendingIntent for an
                // equal intent instead of a new one.
                serviceIntent.putExtra("ServiceIntent", updateIntent);
                serviceIntent.putExtra("ServiceDEFAULTIntent", updatePendingIntent);

                //Service start
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From API 26 the service is started with startForegroundService, and the
                    // platform then requires it to call startForeground promptly. Older releases
                    // use plain startService.
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            // Update path. The two actions differ, so any broadcast runs at most one of the two
            // branches.
            if (intent.getAction().equalsIgnoreCase("WUService")) {
                try {
                    // Missing extras fall back to -1, 0 and 15, which means "---", the start
                    // image, and frame 15 if the state is 2. Example: WState 2 with WSState 7
                    // shows second_7.
                    this.lastMeasure = intent.getIntExtra("WLastMeasure",-1);
                    this.serviceState = intent.getIntExtra("WState",0);
                    this.serviceSubState = intent.getIntExtra("WSState",15);
                } catch (Exception exx) {
                    // These are the same defaults as for missing extras, so a failed read draws
                    // the start image next to "---".
                    this.lastMeasure = -1;
                    this.serviceState = 0;
                    this.serviceSubState = 15;
                }
                refreshWidgets(context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Redraws every placed instance of this provider, not only the ids named in a broadcast. Any
     * exception ends the method silently.
     */
    private void refreshWidgets(Context applicationContext) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(applicationContext);
            ComponentName componentName = new ComponentName(applicationContext, HeartARWidget.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            updateViews(applicationContext, appWidgetManager, appWidgetIds);
        } catch (Exception ex) {
            return;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // serviceState is not touched here, so at its initial 0 this path draws the start image
        // beside the stored value.
        this.lastMeasure = HeartARService.getWidgetLastRate(context);
        updateViews(context, appWidgetManager, appWidgetIds);
    }
    /**
     * Values of 0 or below show as "---", and only positive values are printed as a number.
     */
    public int lastMeasure = 0;
    /**
     * Read only when serviceState is 2. Values 1 to 15 pick the matching frame.
     */
    public int serviceSubState = 15;

    /**
     * Synchronized on this instance, so calls on the same object build and push their views one at
     * a time. It reads the three fields and never writes them.
     */
    private synchronized void updateViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);

        // Example: a lastMeasure of 72 shows "72", while 0 or -1 shows "---".
        remoteViews.setTextViewText(R.id.widgetT, lastMeasure > 0 ? String.valueOf(lastMeasure) : "---");

        // The image for widgetB depends on serviceState: 1 gives measure, 2 a numbered frame, 3
        // noise, 4 stats, and anything else, including the initial 0, gives start.
        switch (serviceState) {
            case 1:
                remoteViews.setImageViewResource(R.id.widgetB, R.drawable.measure);
                break;
            case 2: /* Measuring */
                // Values 1 to 15 map to second_1 through second_15. Zero, negative values and
                // anything above 15 use second_0; listing default first does not change how the
                // switch matches.
                switch (serviceSubState) {
                    default:
                        remoteViews.setImageViewResource(R.id.widgetB, R.drawable.second_0);
                        break;
                    case 1:
                        remoteViews.setImageViewResource(R.id.widgetB, R.drawable.second_1);
                        break;
                    case 2:
                        remoteViews.setImageViewResource(R.id.widgetB, R.drawable.second_2);
                        break;
                    case 3:
                        remoteViews.setImageViewResource(R.id.widgetB, R.drawable.second_3);
                        break;
                    case 4:
                        remoteViews.setImageViewResource(R.id.widgetB, R.drawable.second_4);
                        break;
                    case 5:
                        remoteViews.setImageViewResource(R.id.widgetB, R.drawable.second_5);
                        break;
                    case 6:
                        remoteViews.setImageViewResource(R.id.widgetB, R.drawable.second_6);
                        break;
                    case 7:
                        remoteViews.setImageViewResource(R.id.widgetB, R.drawable.second_7);
                        break;
                    case 8:
                        remoteViews.setImageViewResource(R.id.widgetB, R.drawable.second_8);
                        break;
                    case 9:
                        remoteViews.setImageViewResource(R.id.widgetB, R.drawable.second_9);
                        break;
                    case 10:
                        remoteViews.setImageViewResource(R.id.widgetB, R.drawable.second_10);
                        break;
                    case 11:
                        remoteViews.setImageViewResource(R.id.widgetB, R.drawable.second_11);
                        break;
                    case 12:
                        remoteViews.setImageViewResource(R.id.widgetB, R.drawable.second_12);
                        break;
                    case 13:
                        remoteViews.setImageViewResource(R.id.widgetB, R.drawable.second_13);
                        break;
                    case 14:
                        remoteViews.setImageViewResource(R.id.widgetB, R.drawable.second_14);
                        break;
                    case 15:
                        remoteViews.setImageViewResource(R.id.widgetB, R.drawable.second_15);
                        break;
                }
                break;
            case 3: /* Noise level too high */
                remoteViews.setImageViewResource(R.id.widgetB, R.drawable.noise);
                break;
            case 4:
                remoteViews.setImageViewResource(R.id.widgetB, R.drawable.stats);
                break;
            default:
                remoteViews.setImageViewResource(R.id.widgetB, R.drawable.start);
                break;

        }

        // Each redraw attaches the tap handler again because updateAppWidget receives a whole new
        // RemoteViews. The WClicked action leads back to the tap path in onReceive.
        Intent clickIntent = new Intent(context,HeartARWidget.class);
        clickIntent.setAction("WClicked");
        remoteViews.setOnClickPendingIntent(R.id.widgetB, PendingIntent.getBroadcast(context, 0, clickIntent, 0));

        // Pushes the same views to every id in the given array.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }
}
