// Host stand-in for the device's MediaStore (Robolectric's own "media" provider refuses _data):
// one SQLite table of files behind content://media/<volume>/audio/media[/<id>] and
// content://media/<volume>/file[/<id>]. Selections, arguments and sort orders run as given. An
// audio file inserted here is handed to DeviceMedia, so that it can be played and decoded.
package com.dalravik.ringtone.makertool.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT,"
                        + " _data TEXT, title TEXT, title_key TEXT, artist TEXT, album TEXT, duration INTEGER,"
                        + " _size INTEGER, mime_type TEXT, is_ringtone INTEGER DEFAULT 0,"
                        + " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                        + " is_music INTEGER DEFAULT 0, media_type INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    private static boolean isAudio(Uri uri) {
        return uri.getPathSegments().size() > 1 && uri.getPathSegments().get(1).equals("audio");
    }

    /** The rows of the URI's volume (and kind, and id), then the caller's selection. */
    private static String where(Uri uri, String selection, List<String> args) {
        List<String> segments = uri.getPathSegments();
        String where = "volume = ?";
        args.add(segments.get(0));
        if (isAudio(uri)) {
            where += " AND media_type = 2";
        }
        if (segments.size() == (isAudio(uri) ? 4 : 3)) {
            where += " AND _id = ?";
            args.add(uri.getLastPathSegment());
        }
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    private static String[] join(List<String> args, String[] selectionArgs) {
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, args);
        return db.query("files", projection, where, join(args, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("volume", uri.getPathSegments().get(0));
        if (isAudio(uri)) {
            row.put("media_type", 2);
        }
        if (row.getAsString("title") != null) {
            // The title key here is only the lower-cased title, unlike the platform's MediaStore,
            // whose title keys are collation keys made by its own key function.
            row.put("title_key", row.getAsString("title").toLowerCase());
        }
        long id = db.insertOrThrow("files", null, row);
        Uri inserted = ContentUris.withAppendedId(uri, id);
        if (row.getAsString("_data") != null) {
            DeviceMedia.register(getContext(), row.getAsString("_data"), inserted);
        }
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, args);
        return db.update("files", values, where, join(args, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, args);
        return db.delete("files", where, join(args, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike the platform's MediaStore, which reports a MIME type
        // for its audio and file URIs.
        return null;
    }
}
