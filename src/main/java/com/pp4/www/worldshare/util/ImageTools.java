/*
 * Turns a gallery image Uri into a file path by asking the content resolver for the image's data
 * column.
 */
package com.pp4.www.worldshare.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageTools {
    /**
     * 由相册图片的 content:// Uri 取得其文件路径
     */
    public static String getAbsoluteImagePath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        // A null cursor here, or an empty one below, falls back to the Uri's own path.
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            // Throws IllegalArgumentException when the result has no data column, and the finally
            // block still closes the cursor.
            int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() ? cursor.getString(column) : uri.getPath();
        } finally {
            cursor.close();
        }
    }
}
