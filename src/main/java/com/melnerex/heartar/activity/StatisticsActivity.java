/*
 * Reads stored heart-rate records from a local database and draws them as charts for a chosen
 * period, and shows the home, help, check-up and rate screens through a bottom navigation bar.
 * onCreate opens the database, finds the chart containers and loads the latest record. The period
 * buttons call loadStatistics with a day count, which picks a cursor query, turns each row into
 * label and value arrays, and replaces the chart views. The pulse chart is always drawn. Four band
 * charts (arrhythmia, tachycardia, bradycardia, condition) are shown only when the application
 * reports premium as unlocked. The database helper stays open until onDestroy.
 */
package com.melnerex.heartar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melnerex.heartar.HeartAR;
import com.melnerex.heartar.R;

import java.util.ArrayList;

import animation.ChartAnimation;
import chartdata.BandDataSet;
import chartdata.BarChartConfig;
import chartdata.BarDataSet;
import chartdata.LineChartConfig;
import chartview.BandChartView;
import chartview.LineChartView;
import database.StatisticsDbHelper;
import formatter.ChartFormatter;
import graph.ChartSeries;
import graph.ChartView;
import util.ActivityStyler;

/**
 * Managing the statistic screen
 *
 * Statistic allows the user to:
 *
 * View his stored heartbeat rate data within the different periods:
 *     (Week, Month, Year, Total)
 *
 * With premium unlocked, view his arrhythmia, tachycardia,
 * bradycardia and health condition charts.
 */
public class StatisticsActivity extends AppCompatActivity {

    // Instance of statistic DB Helper
    private StatisticsDbHelper dbHelper;

    // Graph related variables
    private ViewGroup layoutGraphView;
    /**
     * Containers for the premium band charts; loadStatistics clears and refills them, and only
     * makes them visible when premium is unlocked.
     */
    private ViewGroup arrhythmiaGraph;
    private ViewGroup tachycardiaGraph;
    private ViewGroup bradycardiaGraph;
    private ViewGroup conditionGraph;
    /**
     * Read once in onCreate from the theme's colour array and used for every chart series.
     */
    private int graphColor;

    /**
     * One listener is shared by the four period buttons; onRangeClicked tells them apart by view
     * id.
     */
    View.OnClickListener rangeClickListener = v -> {
        onRangeClicked(v);
    };

    public StatisticsActivity() {}

    /**
     * Builds the chart configuration used by the band charts
     *
     * @return the line chart configuration
     */
    private LineChartConfig buildBandChart(final String[] labels, final float[] dataMax, final float[] dataMin, final float[] conditionData, final String name, final int color) {

        // Band configuration: a 1000 ms animation with values and grid hidden, and one BandDataSet
        // built from the max, min and condition arrays.
        LineChartConfig chart = new LineChartConfig(labels);
        chart.setAnimationDuration(1000L);
        chart.setShowValues(false);
        chart.setShowGrid(false);
        chart.setDataSet(new BandDataSet(name, color, dataMax, dataMin, conditionData));
        return chart;
    }

    /**
     * Builds the chart configuration used by the pulse chart
     *
     * @return the bar chart configuration
     */
    private BarChartConfig buildPulseChart(final String[] labels, final float[] dataMax, final float[] dataMin, final String name, final int color) {

        // Pulse configuration: a 1000 ms animation with values and grid shown, and one BarDataSet
        // from the max and min arrays.
        BarChartConfig chart = new BarChartConfig(labels);
        chart.setAnimationDuration(1000L);
        chart.setShowValues(true);
        chart.setShowGrid(true);
        chart.setDataSet(new BarDataSet(name, color, dataMax, dataMin));
        return chart;
    }

    /**
     *
     * @param view the view element to be clicked
     * @apiNote Changes the display of the charts' specified time period
     */
    private void onRangeClicked(View view) {

        // Any exception thrown while loading is printed and swallowed, so a failed query leaves
        // the previous charts in place.
        try {
            switch (view.getId()) {
                case R.id.Total:
                    // 1,000 matches no case in loadStatistics, so Total reaches its default branch
                    // and reads every row.
                    loadStatistics(1_000); // All
                    break;
                case R.id.Year:
                    loadStatistics(365);
                    break;
                case R.id.Month:
                    loadStatistics(30);
                    break;
                case R.id.Week:
                    loadStatistics(7);
                    break;
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Opens the screen of the selected navigation item
     *
     * @param view the bottom navigation bar
     * @param menuItem the selected item
     * @return always true
     */
    private boolean onNavItemSelected(BottomNavigationView view, MenuItem menuItem) {

        // Selecting the item that is already current does nothing, and statistics has no case, so
        // choosing it falls through to return true.
        if (view.getSelectedItemId() != menuItem.getItemId())
            switch (menuItem.getItemId()) {
                case R.id.bottom_nav_help:
                    Intent helpActivity = new Intent(StatisticsActivity.this, HelpActivity.class);
                    // Screens opened from here are not kept in the back stack once the user leaves
                    // them.
                    helpActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(helpActivity);
                    finish();
                    return true;
                case R.id.bottom_nav_checkup:

                    // Premium users go to the check-up screen and this activity finishes; others
                    // get the purchase screen, and this activity stays underneath so they return
                    // here.
                    if (((HeartAR) getApplicationContext()).isPremiumUnlocked()) {
                        Intent checkUpActivity = new Intent(StatisticsActivity.this, CheckUpActivity.class);
                        checkUpActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(checkUpActivity);
                        finish();
                    } else {
                        Intent iapActivity = new Intent(StatisticsActivity.this, IAPActivity.class);
                        iapActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(iapActivity);
                    }

                    return true;
                case R.id.bottom_nav_home:
                    // Finishing returns to whatever started this activity.
                    finish();
                    return true;
                case R.id.bottom_nav_rate:
                    Intent heartBeatActivity = new Intent(StatisticsActivity.this, HeartBeatActivity.class);
                    heartBeatActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(heartBeatActivity);
                    finish();
                    return true;
            }

        return true;
    }

    private void setupPulseGraph(final String[] labels, final float[] heartBeat) {

        // Gives the maximum pulse 10 units of headroom after truncating it to int; a highest value
        // of 87.6 becomes 87 and then 97.
        final int max = (int) maxValue(heartBeat) + 10;
        ArrayList<ChartSeries> chartSeries = new ArrayList<>();
        chartSeries.add(new ChartSeries("bpm", graphColor, heartBeat));

        // The computed max goes in the seventh argument; the trailing comment names the 20 that
        // follows it as the step.
        ChartView chartView = new ChartView(100, 100, 100, 10, 10, 10, max, 20, labels, chartSeries); // 20 step

        ChartAnimation animation = new ChartAnimation(3, 2000); // 2000 millis of duration
        chartView.setAnimation(animation);

        ChartFormatter formatter = new ChartFormatter();
        chartView.setFormatter(formatter);

        chartView.setAnimated(true);
    }

    /**
     * Needs at least one element, since values[0] seeds the maximum; here it is only reached after
     * at least one row has been read.
     */
    public static float maxValue(float[] values) {
        float max = values[0];

        for ( float value : values ) {
            // With >=, equal values simply replace the running maximum, which gives the same
            // result as >.
            if (value >= max) {
                max = value;
            }
        }

        return max;
    }

    /**
     *
     * @param days is the range of days to be used by the charts (10 loads the last recorded rate, other values all data)
     * @apiNote configures the layout and adds a chart
     */
    public void loadStatistics(final int days) {

        // Initializing the list of all data
        Cursor cursor;

        // Selective list
        switch (days) {
            // 7, 30 and 365 fetch rows from the last that many days, 10 fetches only the latest
            // row, and any other count reads all rows.
            case 7:
                cursor = dbHelper.getSince(days); break;
            case 30:
                cursor = dbHelper.getSince(days); break;
            case 365:
                cursor = dbHelper.getSince(days); break;
            case 10: // Get the last recorded rate
                cursor = dbHelper.getLatest(); break;
            default: // All data
                cursor = dbHelper.getAll(); break;
        }

        // Reused as the write position for each list-to-array copy below, and reset before each
        // one.
        int index = 0;
        final ArrayList<String> labels = new ArrayList<>();
        final ArrayList<Float> listPulse = new ArrayList<>();
        final ArrayList<Float> listArrhythmia = new ArrayList<>();
        final ArrayList<Float> listTachycardia = new ArrayList<>();
        final ArrayList<Float> listBradycardia = new ArrayList<>();
        final ArrayList<Float> listCondition = new ArrayList<>();

        // Feed all data to the arrays
        if (cursor.moveToFirst()) {

            // The first row is read separately, because moveToFirst both tests for rows and
            // positions the cursor; the loop below handles the rest.
            labels.add(cursor.getString(cursor.getColumnIndex("Date")));
            listPulse.add(cursor.getFloat(cursor.getColumnIndex("Pulse")));
            listArrhythmia.add((float) cursor.getInt(cursor.getColumnIndex("arrhythmia")));
            listTachycardia.add((float) cursor.getInt(cursor.getColumnIndex("tachycardia")));
            listBradycardia.add((float) cursor.getInt(cursor.getColumnIndex("bradycardia")));

            // The condition maps to a chart level: normal 0.5, caution 0.75, danger 1, an empty
            // string -1, and any other text 0.5.
            switch (cursor.getString(cursor.getColumnIndex("state"))) {
                case "normal":
                    listCondition.add(0.5f);
                    break;
                case "caution":
                    listCondition.add(0.75f);
                    break;
                case "danger":
                    listCondition.add(1f);
                    break;
                case "":
                    listCondition.add(-1f);
                    break;
                default:
                    listCondition.add(0.5f);
                    break;
            }

            // Repeats the first row's extraction for every following row, so every list stays the
            // same length as labels.
            while (cursor.moveToNext()) {

                labels.add(cursor.getString(cursor.getColumnIndex("Date")));
                listPulse.add(cursor.getFloat(cursor.getColumnIndex("Pulse")));
                listArrhythmia.add((float) cursor.getInt(cursor.getColumnIndex("arrhythmia")));
                listTachycardia.add((float) cursor.getInt(cursor.getColumnIndex("tachycardia")));
                listBradycardia.add((float) cursor.getInt(cursor.getColumnIndex("bradycardia")));

                switch (cursor.getString(cursor.getColumnIndex("state"))) {
                    case "normal":
                        listCondition.add(0.5f);
                        break;
                    case "caution":
                        listCondition.add(0.75f);
                        break;
                    case "danger":
                        listCondition.add(1f);
                        break;
                    case "":
                        listCondition.add(-1f);
                        break;
                    default:
                        listCondition.add(0.5f);
                        break;
                }
            }
            // Closing the cursor after feeding the lists
            cursor.close();

            // Convert ArrayList to Array
            String[] arrayLabels = labels.toArray(new String[0]);

            // Each list is unboxed into a primitive array for the chart classes, and a null entry
            // becomes NaN.
            float[] arrayPulse = new float[listPulse.size()];
            index = 0;
            for (Float current : listPulse) {
                arrayPulse[index++] = current != null ? current : Float.NaN;
            }

            setupPulseGraph(arrayLabels, arrayPulse);

            // arrhythmiaGraph (Arrhythmia)
            float[] arrayArrhythmia = new float[listArrhythmia.size()];
            index = 0;
            for (Float current : listArrhythmia) {
                arrayArrhythmia[index++] = current != null ? current : Float.NaN;
            }

            // tachycardiaGraph (Tachycardia)
            float[] arrayTachycardia = new float[listTachycardia.size()];
            index = 0;
            for (Float current : listTachycardia) {
                arrayTachycardia[index++] = current != null ? current : Float.NaN;
            }

            // bradycardiaGraph (Bradycardia)
            float[] arrayBradycardia = new float[listBradycardia.size()];
            index = 0;
            for (Float current : listBradycardia) {
                arrayBradycardia[index++] = current != null ? current : Float.NaN;
            }

            // conditionGraph (Condition)
            float[] arrayCondition = new float[listCondition.size()];
            index = 0;
            for (Float current : listCondition) {
                arrayCondition[index++] = current != null ? current : Float.NaN;
            }

            // The old chart is removed before the new one is added, so repeated period changes do
            // not stack charts.
            layoutGraphView.removeAllViews();
            layoutGraphView.refreshDrawableState();
            // The pulse array is passed as both max and min, so each bar covers a single value.
            layoutGraphView.addView(new LineChartView(getApplicationContext(),
                    buildPulseChart(arrayLabels, arrayPulse, arrayPulse, this.getResources().getString(R.string.heart), graphColor)));

            // Without premium the band containers keep their previous visibility and contents.
            if (((HeartAR) getApplicationContext()).isPremiumUnlocked()) {
                arrhythmiaGraph.setVisibility(View.VISIBLE);
                tachycardiaGraph.setVisibility(View.VISIBLE);
                bradycardiaGraph.setVisibility(View.VISIBLE);
                conditionGraph.setVisibility(View.VISIBLE);

                arrhythmiaGraph.removeAllViews();
                arrhythmiaGraph.refreshDrawableState();
                tachycardiaGraph.removeAllViews();
                tachycardiaGraph.refreshDrawableState();
                bradycardiaGraph.removeAllViews();
                bradycardiaGraph.refreshDrawableState();
                conditionGraph.removeAllViews();
                conditionGraph.refreshDrawableState();

                // Each band chart passes its own series as both max and min, and the condition
                // array as the third series.
                arrhythmiaGraph.addView(new BandChartView(getApplicationContext(),
                        buildBandChart(arrayLabels, arrayArrhythmia, arrayArrhythmia, arrayCondition, this.getResources().getString(R.string.arrhyth), graphColor)));

                tachycardiaGraph.addView(new BandChartView(getApplicationContext(),
                        buildBandChart(arrayLabels, arrayTachycardia, arrayTachycardia, arrayCondition, this.getResources().getString(R.string.tachy), graphColor)));

                bradycardiaGraph.addView(new BandChartView(getApplicationContext(),
                        buildBandChart(arrayLabels, arrayBradycardia, arrayBradycardia, arrayCondition, this.getResources().getString(R.string.brady), graphColor)));

                // The condition chart uses the condition array for all three series.
                conditionGraph.addView(new BandChartView(getApplicationContext(),
                        buildBandChart(arrayLabels, arrayCondition, arrayCondition, arrayCondition, this.getResources().getString(R.string.condition), graphColor)));
            }
        }
        else {
            // An empty result still closes the cursor and leaves the existing charts untouched.
            cursor.close();
            Toast.makeText(this, "Saved data not found.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Finishes explicitly before the default back handling runs.
        finish();
        super.onBackPressed();
    }

    @SuppressLint({"NonConstantResourceId", "ResourceType"})
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ActivityStyler.applyTheme(this);

        // Initializing main activity
        setContentView(R.layout.activity_statistics); // set activity layout
        // The screen root is styled just after inflation.
        ActivityStyler.styleScreen(findViewById(R.id.heartbeat_screen));

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Relies on setSupportActionBar above having installed the toolbar as the action bar.
        getSupportActionBar().setTitle(R.string.action4);

        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        ActivityStyler.styleToolbar(toolbar);

        // Graph color
        TypedArray styled = ActivityStyler.getThemeColors(getResources());
        // Index 5 of the attribute array returned by ActivityStyler.getThemeColors is read here, with 0
        // as the default when it is not set.
        graphColor = styled.getColor(5, 0);
        styled.recycle();

        // Starting local statics database
        dbHelper = new StatisticsDbHelper(this);
        // The database must be open before the loadStatistics call below, which queries it.
        dbHelper.open(); // open local statics database

        // Initializing rate ranges graphs
        layoutGraphView = findViewById(R.id.layoutGraphView);
        arrhythmiaGraph = findViewById(R.id.GraphView1);
        tachycardiaGraph = findViewById(R.id.GraphView2);
        bradycardiaGraph = findViewById(R.id.GraphView3);
        conditionGraph = findViewById(R.id.GraphView4);

        // Heart rate range graph (last stored rate)
        loadStatistics(10);

        // Setting up function to graph main menu
        findViewById(R.id.Total).setOnClickListener(rangeClickListener);
        // Each period button sends its id through onRangeClicked.
        findViewById(R.id.Year).setOnClickListener(rangeClickListener);
        findViewById(R.id.Month).setOnClickListener(rangeClickListener);
        findViewById(R.id.Week).setOnClickListener(rangeClickListener);

        // Setting navigation bar
        final BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation_bar_home);
        // Set before the listener is attached, so marking statistics as selected navigates
        // nowhere.
        bottomNavigationView.setSelectedItemId(R.id.bottom_nav_statistics);
        // The listener returns true in every case, so whichever item was tapped is shown as
        // selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(menuItem -> {
            return onNavItemSelected(bottomNavigationView, menuItem);
        });

        ((HeartAR) getApplicationContext()).setCurrentActivity(this);
    }

    @Override
    public void onDestroy() {
        // Closes the connection opened in onCreate; the helper is closed before super.onDestroy
        // runs.
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Heart-beat navigation
        final BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation_bar_home);
        // Selection is restored on return; after the purchase screen, the check-up item would
        // otherwise stay highlighted. Selecting statistics goes through the listener, which does
        // nothing for it.
        bottomNavigationView.setSelectedItemId(R.id.bottom_nav_statistics);
    }
}
