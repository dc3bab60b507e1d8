package com.pp4.www.worldshare;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's media provider, which Robolectric lacks: it scans files handed to the camera
 * (keeping their file Uri) and tells the file path of a gallery picture.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final Map<Uri, String> PICTURES = new HashMap<>();

    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Puts a picture file in the gallery; returns its content Uri. */
    public static Uri addToGallery(String path) {
        return addToGallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
    }

    /** Puts a picture file in the gallery under the given collection Uri (the photo picker's, say); returns its content Uri. */
    public static Uri addToGallery(Uri collection, String path) {
        Uri uri = Uri.withAppendedPath(collection, String.valueOf(PICTURES.size() + 1));
        PICTURES.put(uri, path);
        return uri;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        if (PICTURES.containsKey(uri)) {
            cursor.addRow(new Object[]{PICTURES.get(uri)});
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
