/*
 * Loads fonts from the fonts asset folder through the application context and keeps each one in a
 * shared static table keyed by file name, so later requests for that name skip asset loading.
 */
package com.quavidor.classic.utils;

import android.graphics.Typeface;

import com.quavidor.classic.ClassicApplication;

import java.util.Hashtable;

public class TypeFaceUtil {

	private static final String TAG = "TypeFaceUtil";

	private static final String TYPEFACE_FOLDER = "fonts";

	private static Hashtable<String, Typeface> sTypeFaces = new Hashtable<>(5);

	private TypeFaceUtil() {
	}

	public static Typeface getTypeFace(String fileName) {
		// A null name returns null before the cache lookup, because Hashtable rejects null keys.
		if (fileName == null) {
			Log.d(TAG, "file name null");
			return null;
		}

		Typeface cTypeface = sTypeFaces.get(fileName);

		if (cTypeface == null) {
			Log.d(TAG, "type face null");
			String path = TYPEFACE_FOLDER + "/" + fileName;
			cTypeface = Typeface.createFromAsset(ClassicApplication.getContext().getAssets(), path);
			if (cTypeface == null) {
				Log.d(TAG, "type face null after creating asset");
			}
			sTypeFaces.put(fileName, cTypeface);
		}
		return cTypeface;
	}
}
