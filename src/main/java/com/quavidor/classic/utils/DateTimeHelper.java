/*
 * Formats and parses date and time strings with SimpleDateFormat patterns held in constants, each
 * built fresh by getDateFormater with the English locale. Most methods work in the device zone; a
 * few switch the formatter to GMT or IST, and the quoted Z in ISO_FULL_FORMATTER is only a
 * literal, never an offset. Single-value parsers log failures and return null, except
 * parseDate(String), which falls back to the current time. Day differences go through
 * ClassicUtil.printDifference, and classicSessionCheck compares seconds since the stored access
 * time with ClassicUtil's expiry value.
 */
package com.quavidor.classic.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTimeHelper {
	
	
	private static final String TAG = "DateTimeHelper";

	private static final String ALMOST_ISO_8601_FORMATTER = "yyyy-MM-dd'T'HH:mm:ss.SS"; 
	private static final String ISO_8601_FORMATTER = "yyyy-MM-dd HH:mm:ss.SS";
	private static final String DATE_FORMATTER = "yyyy-MM-dd";
	private static final String TIME_FORMATTER = "hh:mm a";
	
	public static final String DDMMYYYY = "dd-MM-yyyy";
	public static final String DDMMYYYYHHMM = "dd-MM-yyyy HH:mm";
	public static final String ddMMMMyyyy="dd MMMM yyyy";

	/**
	 * The z letter prints the device zone's short name, and the date-time pattern keeps its two
	 * spaces after the month abbreviation in the output.
	 */
	private static final String VERBOSE_LOCALE_DATE_TIME_FORMATTER = "MMM  dd',' yyyy hh:mm a z";
	private static final String VERBOSE_LOCALE_DATE_FORMATTER = "MMM dd',' yyyy";
	private static final String VERBOSE_LOCALE_TIME_FORMATTER = "hh:mm a z";
	public static final String YYYYMMDDTHHMMSS = "yyyy-MM-dd'T'HH:mm:ss";
	private static final String YYYYMMDDHHMMSS = "yyyy-MM-dd HH:mm:ss";
	public static final String ISO_FULL_FORMATTER = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	public static final String YYYYMMDD_HHMMSS = "yyyyMMdd_HHmmss";
	public static String getCurrentDate() {
		String date = null;
		SimpleDateFormat simpleDateFormat = getDateFormater(DDMMYYYY);
		try {
			Date currentDate = new Date();
				date =	simpleDateFormat.format(currentDate);
			return date;
		}catch(NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reparses dd-MM-yyyy HH:mm text as dd-MM-yyyy. Both formatters use the device zone, so the
	 * day never shifts. Null or unparsable input returns null.
	 */
	public static String getExpiryDateWithoutTime(String expiryDate){
		SimpleDateFormat sdf = getDateFormater(DDMMYYYYHHMM);
		SimpleDateFormat formatedDate = getDateFormater(DDMMYYYY);
		Date localTime = null;
		try {
			localTime = sdf.parse(expiryDate);
			formatedDate.setTimeZone(TimeZone.getDefault());
			return formatedDate.format(localTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}catch(NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads the input in GMT but prints its day in the device zone, so the day can move. For
	 * example, 20:00 GMT seen in a +05:30 zone is 01:30 the next morning, and that next day is
	 * printed. Null or unparsable input returns null.
	 */
	public static String getDateWithoutTime(String expiryDate){
		SimpleDateFormat sdf = getDateFormater(ISO_FULL_FORMATTER);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat formatedDate = getDateFormater(DDMMYYYY);
		Date localTime = null;
		try {
			localTime = sdf.parse(expiryDate);
			formatedDate.setTimeZone(TimeZone.getDefault());
			return formatedDate.format(localTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}catch(NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Parses both strings in the device zone and passes end before start to
	 * ClassicUtil.printDifference. A ParseException stops parsing, so the failed Date and any
	 * after it reach that call as null.
	 */
	public static long getDaysDifference(String startDate, String endDate) {
		// Custom date format 
		SimpleDateFormat format = getDateFormater(ISO_FULL_FORMATTER);
		
		Date d1 = null; 
		Date d2 = null; 
		
		try { 
			d1 = format.parse(startDate); 
			d2 = format.parse(endDate); 
		} catch (ParseException e) { 
			e.printStackTrace(); 
		} 
		return ClassicUtil.printDifference(d2, d1);
	}
	
	
	private static long getDifferenceTime(String existingDate) {
		// Milliseconds elapsed between the given date and the current IST time
		SimpleDateFormat format = getDateFormater(ISO_FULL_FORMATTER); 
		Calendar calendar = Calendar.getInstance();
		// Now is formatted in IST and read back by the same formatter, so existingDate is also
		// taken as IST wall-clock time despite its literal Z.
		format.setTimeZone(TimeZone.getTimeZone("IST"));
		String currentDate = format.format(calendar.getTime());
		
		Date d1 = null; 
		Date d2 = null; 
		
		try { 
			d1 = format.parse(existingDate); 
			d2 = format.parse(currentDate); 
		} catch (ParseException e) { 
			e.printStackTrace(); 
		} 
		// An unparsable existingDate leaves d1 null, so this subtraction throws
		// NullPointerException.
		long diff = d2.getTime() - d1.getTime();
		
		return diff;
	}
	
	/**
	 * Works like getDaysDifference for dd-MM-yyyy text, with each day read as device-zone
	 * midnight.
	 */
	public static long getDiffereceBetweenDates(String startDate, String endDate) {
		// Custom date format 
		SimpleDateFormat format = getDateFormater(DDMMYYYY);
		
		Date d1 = null; 
		Date d2 = null; 
		
		try { 
			d1 = format.parse(startDate); 
			d2 = format.parse(endDate); 
		} catch (ParseException e) { 
			e.printStackTrace(); 
		} 
		return ClassicUtil.printDifference(d2, d1);
	}
	

	/**
	 * Returns true once the seconds since the stored access time reach ClassicUtil.getExpiryTime,
	 * and false for an empty or null access time. For example, a gap of 7,200,000 ms is 7,200 s,
	 * so an expiry of 3,600 returns true.
	 */
	public static boolean classicSessionCheck(Context mActivity){
		String acsessTime = ClassicUtil.getAcssesTime(mActivity);
		
		if(!TextUtils.isEmpty(acsessTime)){
			long timeDiff = getDifferenceTime(acsessTime)/1000;
			long expireTime = 0L;
			expireTime = ClassicUtil.getExpiryTime(mActivity);
			Log.d("BASEACTIVITY"," Expire Time"+expireTime+"diffTime "+timeDiff);
			if(timeDiff >= expireTime){
				return true;
			}
		}
		return false;
	}
	
	public static String getCurrentDateTimeInGmt(FragmentActivity activity) {
		
		SimpleDateFormat simpleDateFormat = getDateFormater(ISO_FULL_FORMATTER);
		Date date = new Date();
		if (simpleDateFormat != null) {
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			 
			return simpleDateFormat.format(date);
		}
		return null;
	}
	
	/**
	 * A new instance per call means no formatter is shared between threads, and Locale.ENGLISH
	 * keeps month names and AM/PM in English on every device. A null or empty pattern logs and
	 * returns null, so callers that use the result directly then throw.
	 */
	public static SimpleDateFormat getDateFormater(String formatPattern){
		if (!TextUtils.isEmpty(formatPattern)){
			return new SimpleDateFormat(formatPattern,Locale.ENGLISH);
		} else {
			Log.e(TAG, "unable to create SimpleDateFormat with null formate = " + formatPattern);
			return null;
		}
		
	}
	
	public static String getCurrentTime() {
		 Calendar calendar = Calendar.getInstance();
		 SimpleDateFormat simpleDate = getDateFormater(YYYYMMDDHHMMSS);
		
		return simpleDate.format(calendar.getTime());
	}
	
	public static String getCurrentDateTime() {
		SimpleDateFormat simpleDate = getDateFormater(YYYYMMDD_HHMMSS);
		return simpleDate.format(new Date());
	}
	
	

	/**
	 * Parses an ISO_FULL_FORMATTER string in the device zone. On failure the preset current time
	 * is returned, so a failure reads as now.
	 */
	public static Date parseDate(String date) {
		
		Date startDate = new Date();
		SimpleDateFormat dateFormat = getDateFormater(ISO_FULL_FORMATTER);
		
		try {
			startDate = dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return startDate;
		
	}
	
	public static Date parseDate(String format, String date) {
		Date startDate = null;
		SimpleDateFormat dateFormat = getDateFormater(format);
		try {
			startDate =  dateFormat.parse(date);
		} catch (ParseException e) {
			Log.d(TAG, "parseDate() caught ParseException", e);
			e.printStackTrace();
		}
		return startDate;
	}

	public static String getIsoTime() {
        
        SimpleDateFormat dateFormat = getDateFormater(ISO_FULL_FORMATTER);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        
        Calendar gcal = Calendar.getInstance();
        return dateFormat.format(gcal.getTime());
    }

	/**
	 * DateFormat.parse may stop before the end of the text, so anything after the fraction, such
	 * as a trailing Z, is ignored rather than rejected.
	 */
	public static Date parseAlmostISO8601DateTimeWithTSeparator(String dateTime) {

		Log.d(TAG, "datetime=" + dateTime);

		try {
			return getDateFormater(ALMOST_ISO_8601_FORMATTER).parse(dateTime);
			
		} catch (ParseException e) {
			Log.e(TAG, "caught ParseException", e);
			return null;
		}
	}
	
	public static Date parseFromISO8601(String dateTime) {

		Log.d(TAG, "datetime=" + dateTime);

		try {
			return getDateFormater(ISO_8601_FORMATTER).parse(dateTime);

		} catch (ParseException e) {
			Log.e(TAG, "caught ParseException", e);
			return null;
		}
	}
	
	/**
	 * SS pads milliseconds to at least two digits: 5 ms prints as 05 and 123 ms as 123.
	 */
	public static String formatToIS08601(Date date) {
		return getDateFormater(ISO_8601_FORMATTER).format(date);
	}
	
	public static Date parseOnlyDate(String datetime) {

		Log.d(TAG, "date=" + datetime);

		try {
			return getDateFormater(DATE_FORMATTER).parse(datetime);

		} catch (ParseException e) {
			Log.e(TAG, "caught ParseException", e);
			return null;
		}
	}


	/**
	 * Picks a parser by shape. Any T means the T-separated form, a 10-character string with a dash
	 * means yyyy-MM-dd, and anything else takes the space-separated form. Null input throws at the
	 * first check.
	 */
	public static Date parseDateTimeIso(String datetime) {

		if (datetime.contains("T")) {
			Log.d(TAG, "parseDateTime(): Trying ISO8601 with a T separator");
			return parseAlmostISO8601DateTimeWithTSeparator(datetime);
		} else if (datetime.length() == 10 && datetime.contains("-")) {
			Log.d(TAG, "parseDateTime(): Trying just yyyy-MM-dd date");
			return parseOnlyDate(datetime);
		}
		
		Log.d(TAG, "parseDateTime(): Trying regular ISO8601");
		return parseFromISO8601(datetime);
	}
	
	/**
	 * Reads a 12-hour time with an English AM/PM marker. The date falls on the epoch day in the
	 * device zone, which parseDateAndTime depends on.
	 */
	public static Date parseTime(String time) {
		Date date = null;
		
		try {
			date =  getDateFormater(TIME_FORMATTER).parse(time);
		} catch (ParseException e) {
			Log.d(TAG, "parseTime() caught ParseException", e);
			e.printStackTrace();
		}
		
		return date;
	}
	
	/**
	 * Adds the time of day to the date's epoch value. The time part counts from the device-zone
	 * midnight of the epoch day, so the zone offset is added back to it first. This throws if the
	 * time does not parse, because parseTime then returns null.
	 */
	public static Date parseDateAndTime(String date, String time) {
		Date myDate = parseDate(date);
		Date myTime = parseTime(time);
		long msdiff = myDate.getTime();
		// For example, in a +05:30 zone 10:00 AM parses to 16,200,000 ms; adding the 19,800,000 ms
		// offset gives 36,000,000 ms, exactly ten hours past midnight.
		long mst = myTime.getTime() + TimeZone.getDefault().getOffset(myTime.getTime());
		return new Date(msdiff + mst);
	}
	
	/**
	 * Zero-pads single digits: 7 gives 07, and 12 stays 12.
	 */
	public static String pad(int i) {
		if (i < 10) {
			return "0" + i;
		}
		return i + "";
	}
	
	public static String toLocaleDateTime(Date date) {
		return getDateFormater(VERBOSE_LOCALE_DATE_TIME_FORMATTER).format(date);
	}
	
	public static String toLocaleDate(Date date) {
		return getDateFormater(VERBOSE_LOCALE_DATE_FORMATTER).format(date);
	}
	
	public static String toLocaleTime(Date date) {
		return getDateFormater(VERBOSE_LOCALE_TIME_FORMATTER).format(date);
	}
	
	/**
	 * The net shift is the zone's standard offset only, because getOffset includes daylight
	 * saving, which is subtracted again when the instant is in daylight time. With a one-hour raw
	 * offset and one hour of summer saving, a summer instant gains 7,200,000 minus 3,600,000, that
	 * is 3,600,000 ms.
	 */
	public static Date toLocalTime(Date date) {
		long millis = date.getTime();
		final TimeZone timeZone = TimeZone.getDefault();
		long localMillis = millis + timeZone.getOffset(millis);

		if (timeZone.inDaylightTime(new Date(millis))) {
			localMillis -= timeZone.getDSTSavings();
		}

		return new Date(localMillis);
	}
	
	public static long toLocalTime(long millis) {
		final TimeZone timeZone = TimeZone.getDefault();
		long localMillis = millis + timeZone.getOffset(millis);
		if (timeZone.inDaylightTime(new Date(millis))) {
			localMillis -= timeZone.getDSTSavings();
		}
		return localMillis;
	}
	
}
