/*
 * Answers calendar queries and records inserts for the tests, keeping each inserted set of values
 * in a static list shared by every user of the class.
 */
package com.dorrerex.carleton.classes;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

/** The device's calendar provider, as tests play it: two Google calendars and one other, and the events inserted. */
public class CalendarProvider extends ContentProvider {
    /**
     * Static, so it outlives each test; a test must clear it before counting inserts.
     */
    static final List<ContentValues> events = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[][] calendars = {{7, "student@gmail.example", "Personal", "student@gmail.example", "com.google"},
                {8, "work@example", "Work", "work@example", "com.example"},
                {9, "classes@gmail.example", "Classes", "classes@gmail.example", "com.google"}};
        // All three rows have name equal to owner, so only the account type in selectionArgs[0]
        // filters: com.google returns ids 7 and 9 in that order. The projection must have exactly
        // four columns, or addRow throws IllegalArgumentException.
        for (Object[] calendar : calendars)
            if (calendar[4].equals(selectionArgs[0]) && calendar[1].equals(calendar[3]))
                cursor.addRow(new Object[] {calendar[0], calendar[1], calendar[2], calendar[3]});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        events.add(values);
        // The returned URI ends in the 1-based count, so the first insert ends in 1.
        return CalendarContract.Events.CONTENT_URI.buildUpon().appendPath(String.valueOf(events.size())).build();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
