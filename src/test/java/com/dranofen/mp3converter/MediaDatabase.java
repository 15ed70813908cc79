/*
 * A test content provider for the "media" authority, so the app's MediaStore video queries reach
 * an in-memory SQLite table. Tests call register, then addVideo once for each video. query passes
 * the projection, selection, arguments and sort order straight to SQLite, so the app's own filter
 * and order run unchanged. Insert, delete and update throw.
 */
package com.dranofen.mp3converter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Plays the device's media database for videos, which Robolectric lacks: a table that answers the
 * app's MediaStore.Video queries with their selection and sort order.
 */
public class MediaDatabase extends ContentProvider {
    /**
     * SQLiteDatabase.create(null) opens an in-memory database, so its rows live only as long as
     * this object.
     */
    private final SQLiteDatabase db = SQLiteDatabase.create(null);

    public static MediaDatabase register() {
        MediaDatabase database = new MediaDatabase();
        // Any URI under the "media" authority, video or not, is now answered by this provider.
        ShadowContentResolver.registerProviderInternal("media", database);
        return database;
    }

    private MediaDatabase() {
        // The column names are those of the MediaStore.Video.Media constants that addVideo uses,
        // so the app's projections find them.
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, duration INTEGER,"
                + " _size INTEGER, date_modified INTEGER)");
    }

    public void addVideo(String path, String title, long durationMs, long size, long dateModified) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.SIZE, size);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, dateModified);
        db.insert("video", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri does not choose the table: every query reads "video".
        Cursor cursor = db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
        // As the device's does, the cursor hears of changes to the videos.
        cursor.setNotificationUri(RuntimeEnvironment.getApplication().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up here, because the constructor already made the table.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
