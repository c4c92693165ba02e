/*
 * Resolves a Uri to a file path: directly for file uris, and through the MediaStore data column
 * otherwise.
 */
package com.tortalor.engine.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtil {

	/**
	 * The file path behind a file or media content uri.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Only the DATA column is queried, so the path is read at index 0.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			// With no cursor, or with no row below, the uri's own path is the answer.
			return uri.getPath();
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
		} finally {
			// Closed in finally, even when getString throws.
			cursor.close();
		}
	}
}
