/*
 * Shows a long-duration toast with the given context, from either a string resource id or a
 * literal string.
 */
package com.quavidor.classic.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void ShowToast(Context context, int Stringid) {
		Toast.makeText(context, Stringid, Toast.LENGTH_LONG).show();
	}

	public static void ShowToast(Context context, String string) {
		Toast.makeText(context, string, Toast.LENGTH_LONG).show();
	}
}
