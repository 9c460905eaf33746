package com.quavidor.classic.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Utils {

    public Utils() {
    }

    public static int getAPILevel() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static boolean hasJELLYBEAN() {
        return true;
    }

    public static boolean hasKITKAT() {
        return true;
    }

    /**
     * If parsing fails, the current time is returned instead of null. The quoted 'Z' is matched as
     * a literal letter, and the time is read in UTC.
     */
    public static Date parseDate(String date) {
        Date dateToReturn = new Date();

        SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {

            dateToReturn = dateFormat.parse(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateToReturn;
    }

    public static Bitmap decodeSampledBitmapFromFile(String fileName,
                                                     int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With bounds-only decoding, no pixels are allocated. An unreadable file leaves both sizes
        // at -1, so the sample size stays 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // RGB_565 stores two bytes per pixel and has no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        int inSampleSize = 1;

        if (height > reqHeight) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
        }

        // The width check replaces the height factor rather than multiplying it. Example:
        // 3000x2000 with a 600x500 request gives 4 from height, then 750 > 600, so the factor
        // becomes 5.
        if ((width / inSampleSize) > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }

        options.inSampleSize = inSampleSize;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(fileName, options);
    }
}
