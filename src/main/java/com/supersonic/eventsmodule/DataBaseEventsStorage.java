/*
 * Stores logged events in one SQLite table, tagged with a type string so the two kinds of event
 * share the table without mixing. Callers write a batch with saveEvents, read one type back oldest
 * first with loadEvents, and remove handled rows with clearEvents up to a timestamp.
 * getLatestEventTimestamp gives the newest stored time of a type. Every public method is
 * synchronized on the helper instance, so calls through one instance never interleave.
 */
package com.supersonic.eventsmodule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps events in SQLite, one row an event, apart by their type ("IS" or "RV").
 */
public class DataBaseEventsStorage extends SQLiteOpenHelper {
    private static final String TABLE = "events";

    public DataBaseEventsStorage(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id grows with each insert, and loadEvents uses it to order events that share a
        // millisecond.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " eventid INTEGER, timestamp INTEGER, type TEXT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored event rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized void saveEvents(List<EventData> events, String type) {
        SQLiteDatabase db = getWritableDatabase();
        // All rows of a batch become visible together when setTransactionSuccessful runs, and an
        // exception before that point rolls all of them back in endTransaction.
        db.beginTransaction();
        try {
            for (EventData event : events) {
                ContentValues values = new ContentValues();
                values.put("eventid", event.getEventId());
                values.put("timestamp", event.getTimeStamp());
                values.put("type", type);
                values.put("data", event.getAdditionalData());
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized ArrayList<EventData> loadEvents(String type) {
        ArrayList<EventData> events = new ArrayList<EventData>();
        // Rows come back ordered by timestamp and then by _id, so two rows at time 1000 are
        // returned in the order saveEvents wrote them.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"eventid", "timestamp", "data"},
                "type = ?", new String[]{type}, null, null, "timestamp, _id");
        try {
            while (cursor.moveToNext()) {
                events.add(new EventData(cursor.getInt(0), cursor.getLong(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    /**
     * @return the newest stored timestamp of that type, or 0 when none is stored.
     */
    public synchronized long getLatestEventTimestamp(String type) {
        // MAX over no matching rows still yields one row, holding NULL.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT MAX(timestamp) FROM " + TABLE + " WHERE type = ?", new String[]{type});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The bound is inclusive: clearEvents("IS", 1000) removes IS rows at 1000 and earlier and
     * leaves later rows and all other types.
     */
    public synchronized void clearEvents(String type, long upToTimestamp) {
        getWritableDatabase().delete(TABLE, "type = ? AND timestamp <= ?",
                new String[]{type, String.valueOf(upToTimestamp)});
    }
}
