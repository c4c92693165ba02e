/*
 * File helpers: creating a missing parent folder and writing a bitmap to a PNG file.
 */
package com.tortalor.engine.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	public static void createParentDir(File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			// mkdirs creates every missing ancestor, not just the direct parent.
			parent.mkdirs();
		}
	}

	/**
	 * Writes bitmap as a PNG to dir/fileName; false when it cannot be written.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String dir, String fileName) {
		File file = new File(dir, fileName);
		createParentDir(file);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so compress ignores the quality of 100; its own false result is
			// passed on.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					// Closed in finally, so the stream is released both on success and on failure.
					out.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}
}
