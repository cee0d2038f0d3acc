package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's store of measures: one row a measure, with the Date label the charts show (which
 * also orders the rows), the pulse, the check-up's flags and its state ('' when there is none).
 */
public class StatisticsDbHelper extends SQLiteOpenHelper {

    private static final String TABLE = "statistics";

    private SQLiteDatabase db;

    public StatisticsDbHelper(Context context) {
        // Version 1. Raising it calls onUpgrade, which leaves the table as it is.
        super(context, "statistics.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Date TEXT NOT NULL, "
                + "Pulse INTEGER NOT NULL, arrhythmia INTEGER NOT NULL, tachycardia INTEGER NOT NULL, "
                + "bradycardia INTEGER NOT NULL, state TEXT NOT NULL DEFAULT '')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public void open() {
        // Must run before any method below uses db.
        db = getWritableDatabase();
    }

    private static String label(Date date) {
        // Zero-padded fields from year to minute make text order match time order. Locale.US keeps
        // the digits ASCII. Measures within one minute share a label, and _id orders them.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
    }

    /**
     * @return true when the row was stored
     */
    public boolean addRecord(Date date, int pulse, boolean arrhythmia, boolean tachycardia, boolean bradycardia, String state) {
        ContentValues values = new ContentValues();
        values.put("Date", label(date));
        values.put("Pulse", pulse);
        values.put("arrhythmia", arrhythmia ? 1 : 0);
        values.put("tachycardia", tachycardia ? 1 : 0);
        values.put("bradycardia", bradycardia ? 1 : 0);
        values.put("state", state);
        // insert gives -1 when the row could not be stored.
        return db.insert(TABLE, null, values) != -1;
    }

    /**
     * The rows of the last {@code days} days, oldest first.
     */
    public Cursor getSince(int days) {
        // The product is long, e.g. 7 days is 604,800,000 ms. The label uses the device's time
        // zone.
        String since = label(new Date(System.currentTimeMillis() - days * 86_400_000L));
        return db.query(TABLE, null, "Date >= ?", new String[]{since}, null, null, "Date, _id");
    }

    public Cursor getLatest() {
        // Limit "1" returns only the newest row by label, then by _id.
        return db.query(TABLE, null, null, null, null, null, "Date DESC, _id DESC", "1");
    }

    public Cursor getAll() {
        return db.query(TABLE, null, null, null, null, null, "Date, _id");
    }

    public void deleteAll() {
        db.delete(TABLE, null, null);
    }
}
