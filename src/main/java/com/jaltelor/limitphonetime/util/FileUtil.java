/*
 * Small static file helpers: they resolve a picked Uri to a filesystem path, delete a plain file,
 * and copy one file to another.
 */
package com.jaltelor.limitphonetime.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * @return file:的路径，或媒体库content:对应的文件路径；都没有时返回null
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file: Uri already carries the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            // For a content: Uri, the first row's media DATA column is taken as the path; an empty
            // cursor gives null.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    // Runs even when the return inside the try fires, so the cursor is closed on
                    // every path through the block.
                    cursor.close();
                }
            }
        }
        // Reached for any other scheme, a null cursor or an empty result.
        return null;
    }

    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // Missing paths and directories are left alone.
        if (file.isFile()) {
            file.delete();
        }
    }

    public static void copyFile(String from, String to) {
        // try-with-resources closes both streams even when reading or writing fails.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // Errors are only logged; the method returns normally either way.
            Log.e(TAG, "(copyFile) --- " + e.getMessage());
        }
    }
}
