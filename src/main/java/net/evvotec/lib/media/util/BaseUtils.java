/*
 * Static helpers for MD5 hex hashing, short toasts, null-tolerant JSON string reads, fixed-pattern
 * date parsing and formatting, duration and year text, a query-string timestamp suffix, and a
 * per-install identifier. The date parsers and formatXmlDate share xmlTimeZone and Locale.US, so
 * text written by formatXmlDate parses back with parseStdDateTime. The installation id is created
 * on first demand, stored in a file under the app's files directory, and then cached in a static
 * field for the rest of the process.
 */
package net.evvotec.lib.media.util;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUtils {

	/**
	 * Read once when the class loads, so a later change of the default zone does not reach the
	 * methods that use it.
	 */
	public static final TimeZone xmlTimeZone = TimeZone.getDefault();
	
	public static final String FORMAT_XML_DATETIME = "yyyy-MM-dd HH:mm:ss";
	public static final String FORMAT_XML_DATE = "yyyy-MM-dd";
	
	public static final String FORMAT_TIME = "HH:mm";
	
	public static final String FORMAT_YEAR_YY = "yy";
	public static final String FORMAT_YEAR_YYYY = "yyyy";
	
	/**
	 * Hashes the UTF-8 bytes of s and returns 32 lowercase hex characters; a null s throws
	 * NullPointerException from getBytes.
	 */
	public static String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance(MD5);
			digest.update(s.getBytes("UTF-8"));
			byte messageDigest[] = digest.digest();
			
			// Create Hex String
			StringBuilder hexString = new StringBuilder(messageDigest.length * 2);
			for (byte aMessageDigest : messageDigest) {
				// Masking turns a signed byte into 0..255, so -1 prints as "ff"; the zero padding
				// keeps two digits per byte, so 0x0a prints "0a" rather than "a".
				int h = 0xff & aMessageDigest;
				if (h < 0x10) {
					hexString.append("0");
				}
				hexString.append(Integer.toHexString(h));
			}
			return hexString.toString();
			
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		
	}

	public static void showNotifyToast(Context context, int resId) {
		Toast.makeText(context, context.getResources().getText(resId), Toast.LENGTH_SHORT).show();
	}
	
	public static void showNotifyToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Returns "" both when the key is missing and when the stored text is "null", so callers never
	 * get null or that literal back.
	 */
	public static String jsonGetText(JSONObject jObj, String gId) {
		String ret = "";
		try {
			ret = jObj.getString(gId);
			if (ret.equals("null"))
				ret = "";
		} catch (JSONException e) {
			ret = "";
		}
		return ret;
	}
	
	/**
	 * On a ParseException the current time is returned instead of null, so malformed input cannot
	 * be told apart from "now" by the caller.
	 */
	public static Date parseStdDateTime(String dateSrc) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_XML_DATETIME, Locale.US);
		sdf.setTimeZone(xmlTimeZone);
		try {
			return sdf.parse(dateSrc);
		} catch (ParseException e) {
			return new Date();
		}
	}

	public static Date parseStdDate(String dateSrc) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_XML_DATE, Locale.US);
		sdf.setTimeZone(xmlTimeZone);
		try {
			return sdf.parse(dateSrc);
		} catch (ParseException e) {
			return new Date();
		}
	}
	
	public static String formatXmlDate(Date inputDate) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_XML_DATETIME, Locale.US);
		sdf.setTimeZone(xmlTimeZone);
		return sdf.format(inputDate);
	}
	
	public static String formatTime(String dateSrc) {
		return formatTime(parseStdDateTime(dateSrc));
	}
	
	/**
	 * The formatter keeps the JVM default zone rather than xmlTimeZone.
	 */
	public static String formatTime(Date dateSrc) {
        //only system local
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_TIME, Locale.getDefault());
		return sdf.format(dateSrc);
	}
	
	/**
	 * In a Thai locale years below 2500 get 543 added, e.g. 1999 becomes 2542 and "yy" then keeps
	 * "42"; in any other locale the format is forced to four digits, so "yy" has no effect.
	 */
	public static String formatYear(Date dateSrc, String yearFormat) {
		Calendar c = Calendar.getInstance();
		c.setTime(dateSrc);
		int year = c.get(Calendar.YEAR);
		
        //only system local        
		if (Locale.getDefault().getLanguage().equals("th")) {
			//for thailand
			if (year < 2500) {
				year += 543; //buddish system
			}
		} else {
			yearFormat = FORMAT_YEAR_YYYY;
		}
		// "%4d" pads with spaces to width four, so the two-character cut below reads the last two
		// digits of any year of four or more digits.
		String strYear = String.format(Locale.getDefault(), "%4d", year);
		if (yearFormat.equals(FORMAT_YEAR_YY)) {
			strYear = strYear.substring(strYear.length()-2, strYear.length());
		}

		return strYear;
	}
	
	/**
	 * Splits the absolute seconds into hours, minutes and seconds, e.g. 3725 gives "01:02:05" and
	 * -3725 gives "-01:02:05"; hours are not wrapped, so 90000 gives "25:00:00".
	 */
	public static String formatTimeSec2Min(int duration) {
        int durationAbs = Math.abs(duration);
        int seconds = durationAbs % 60;
        int minutes = durationAbs / 60 % 60;
        int hours = durationAbs / 3600;
        
        String strDurationSec;
        
        if (duration < 0) {
        	strDurationSec = String.format(Locale.US, "-%02d:%02d:%02d", hours, minutes, seconds);
        } else {
        	strDurationSec = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
		return strDurationSec;
	}
	

    /**
     * The leading "&" makes this valid only after an existing query parameter; each call carries
     * the current epoch milliseconds.
     */
    public static String getQueryStampSuffix() {
    	Date timestamp = new Date();
        return "&timestamp=" + timestamp.getTime();
    }
    

	private static final String INSTALLATION_UUID = "INSTALLATION_UUID";
	private static String sInstallID = null;
	
	/**
	 * Synchronized so concurrent first calls cannot both create the file; the file is written only
	 * when absent, then read back, and the cached value is returned afterwards. Any I/O failure is
	 * rethrown as a RuntimeException.
	 */
	public synchronized static String getAppInstallationId(Context applicationContext) {
	    if (sInstallID == null) {  
	        File installation = new File(applicationContext.getFilesDir(), INSTALLATION_UUID);
	        try {
	            if (!installation.exists())
	                writeInstallationFile(installation);
	            sInstallID = readInstallationFile(installation);
	        } catch (Exception e) {
	            throw new RuntimeException(e);
	        }
	    }
	    return sInstallID;
	}

	/**
	 * Reads the whole file into one array sized from its length and decodes it with the platform
	 * default charset.
	 */
	private static String readInstallationFile(File installation) throws IOException {
	    RandomAccessFile f = new RandomAccessFile(installation, "r");
	    byte[] bytes = new byte[(int) f.length()];
	    f.readFully(bytes);
	    f.close();
	    return new String(bytes);
	}

	/**
	 * Runs only when the file does not exist yet, so the same random UUID is returned for as long
	 * as the file is kept.
	 */
	private static void writeInstallationFile(File installation) throws IOException {
	    FileOutputStream out = new FileOutputStream(installation);
	    String id = UUID.randomUUID().toString();
	    out.write(id.getBytes());
	    out.close();
	}	
	
}
