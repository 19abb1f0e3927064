package com.belrofen.callloganalyser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the Uri a file chooser returns into a local file path.
 */
public class FileUtils {

    /**
     * A file: Uri gives its path, a document of the external storage provider ("primary:<path>")
     * its place on external storage, another content: Uri the local file its provider names in
     * the _data column; null when no local file can be reached.
     */
    public static String getRealPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            String[] volumeAndPath = DocumentsContract.getDocumentId(uri).split(":", 2);
            if ("primary".equalsIgnoreCase(volumeAndPath[0]) && volumeAndPath.length == 2) {
                return Environment.getExternalStorageDirectory() + "/" + volumeAndPath[1];
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (Exception e) {
                // The provider keeps no local file (a cloud file, or no _data column).
            }
        }
        return null;
    }
}
