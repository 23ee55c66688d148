/*
 * Unrelated stateless helpers whose only shared data are constant month tables and number symbols,
 * so they can be called in any order. The Thai date helpers build on parseStdDateTime and
 * formatShorterThaiDate. decodeUri reads an image twice, once for its size and once at the chosen
 * scale.
 */
package net.evvotec.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.evvotec.lib.media.util.BaseUtils;
import net.evvotec.lib.media.util.DeviceUtils;

/**
 * App-wide static helpers: device class and orientation, network, dialogs, snackbars and toasts,
 * keyboard, logging, Thai date and count formatting, and bitmaps. Where the media library's
 * DeviceUtils or BaseUtils already does the job, the call is handed on to it.
 */
public class Utils {

    /**
     * Log tag for errors caught here, such as in rotateImageExif.
     */
    private static final String TAG = "Utils";

    /**
     * Indexed directly by Calendar.MONTH, which counts January as 0, so no offset is needed.
     */
    private static final String[] THAI_MONTHS_SHORT = {
            "ม.ค.", "ก.พ.", "มี.ค.", "เม.ย.", "พ.ค.", "มิ.ย.",
            "ก.ค.", "ส.ค.", "ก.ย.", "ต.ค.", "พ.ย.", "ธ.ค."};
    private static final String[] THAI_MONTHS_LONG = {
            "มกราคม", "กุมภาพันธ์", "มีนาคม", "เมษายน", "พฤษภาคม", "มิถุนายน",
            "กรกฎาคม", "สิงหาคม", "กันยายน", "ตุลาคม", "พฤศจิกายน", "ธันวาคม"};
    /** Years of the Buddhist era (BE) run 543 ahead of the Christian era. */
    private static final int BE_OFFSET = 543;
    /** Counts are written with "," grouping and "." decimals whatever the device's locale. */
    private static final DecimalFormatSymbols NUMBER_SYMBOLS = DecimalFormatSymbols.getInstance(Locale.US);

    // ---- device ----

    public static boolean isTablet(Activity context) {
        return DeviceUtils.isTablet(context);
    }

    public static boolean isTabletSmall(Activity context) {
        return DeviceUtils.isTabletSmall(context);
    }

    public static boolean isTabletLarge(Activity context) {
        return DeviceUtils.isTabletLarge(context);
    }

    public static boolean isAndroidTV(Activity context) {
        return DeviceUtils.isAndroidTV(context);
    }

    public static boolean isPortrait(Activity context) {
        // True whenever DeviceUtils' orientation text contains "portrait".
        return getScreenOrientation(context).contains("portrait");
    }

    public static String getScreenOrientation(Context context) {
        return DeviceUtils.getScreenOrientation(context);
    }

    public static void lockDeviceOrientation(Activity context) {
        DeviceUtils.lockDeviceOrientation(context);
    }

    public static void lockDeviceOrientationPortrait(Activity context) {
        DeviceUtils.lockDeviceOrientationPortrait(context);
    }

    public static void lockDeviceOrientationLandscape(Activity context) {
        DeviceUtils.lockDeviceOrientationLandscape(context);
    }

    public static void unlockDeviceOrientation(Activity context) {
        DeviceUtils.unlockDeviceOrientation(context);
    }

    /**
     * Full screen without a title; must run before setContentView.
     */
    public static void requestFullscreenNoTitle(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the status bar. It must follow requestWindowFeature, which the platform rejects
        // once content has been added.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * True when the device has no hardware menu and back keys, so navigation is drawn on screen.
     */
    public static boolean hasOnScreenButtons(Activity activity) {
        boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // Both keys must be absent. A device with either hardware key counts as having no
        // on-screen buttons.
        return !hasMenuKey && !hasBackKey;
    }

    public static String getAppInstallationId(Context context) {
        return BaseUtils.getAppInstallationId(context);
    }

    public static int getVmMemorySizeClass(Context context) {
        return DeviceUtils.getVmMemorySizeClass(context);
    }

    public static ActivityManager.MemoryInfo getAvailableMemoryInfo(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null)
            activityManager.getMemoryInfo(memoryInfo);
        // Without an ActivityManager the returned info keeps its default zero values.
        return memoryInfo;
    }

    // ---- network ----

    /**
     * "wifi", "mobile" or "unknown".
     */
    public static String getCurrentNetworkType(Context context) {
        return DeviceUtils.getCurrentNetworkType(context);
    }

    public static boolean isNetworkOnline(Context context) {
        if (context == null)
            return false;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null)
            return false;
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        // Requires isConnected, so a network that is still connecting counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    // ---- dialogs, snackbars, toasts ----

    public static void showAlertDialog(Activity activity, int titleResId, int messageResId) {
        // A finishing activity is skipped so no dialog is attached to a window that is going away.
        if (activity == null || activity.isFinishing())
            return;
        showAlertDialog(activity, titleResId, activity.getString(messageResId));
    }

    public static void showAlertDialog(Activity activity, int titleResId, String message) {
        if (activity == null || activity.isFinishing())
            return;
        new AlertDialog.Builder(activity)
                .setTitle(titleResId)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * An OK/Cancel dialog. Only OK calls the listener; icon 0 shows no icon.
     */
    public static void showConfirmDialog(Activity activity, int iconResId, int titleResId, String message,
                                         DialogInterface.OnClickListener okListener) {
        if (activity == null || activity.isFinishing())
            return;
        new AlertDialog.Builder(activity)
                .setIcon(iconResId)
                .setTitle(titleResId)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * A snackbar on the activity's content view. The action shows only for an action text id
     * above 0; its click runs the listener (if any) and closes the snackbar. The duration is one
     * of the Snackbar lengths or a time in milliseconds.
     */
    public static Snackbar getSnackbar(Activity activity, int messageResId, int actionResId, int duration,
                                       View.OnClickListener listener) {
        // Resolves the message resource and defers to the String overload below.
        return getSnackbar(activity, activity.getString(messageResId), actionResId, duration, listener);
    }

    public static Snackbar getSnackbar(Activity activity, String message, int actionResId, int duration,
                                       final View.OnClickListener listener) {
        View view = activity.findViewById(android.R.id.content);
        // Snackbar.make looks upward from the content view for a parent to host the snackbar.
        Snackbar snackbar = Snackbar.make(view, message, duration);
        if (actionResId > 0) {
            // The wrapper is always non-null, because Snackbar hides its action when given a null
            // listener. This way the action shows even when the caller has nothing to run.
            snackbar.setAction(actionResId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onClick(v);
                }
            });
        }
        // Returned unshown; the caller must call show().
        return snackbar;
    }

    public static void showNotifyToast(Context context, int resId) {
        BaseUtils.showNotifyToast(context, resId);
    }

    public static void showNotifyToast(Context context, String message) {
        BaseUtils.showNotifyToast(context, message);
    }

    // ---- keyboard ----

    public static void hideSoftKeyboard(Activity activity) {
        // Changes the window's soft input mode, so it acts when the window next gains focus rather
        // than hiding an open keyboard through a token.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Any view's window token from the same window works here; a null activity does nothing.
     */
    public static void hideSoftKeyboard(Activity activity, IBinder windowToken) {
        if (activity == null)
            return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void showSoftKeyboard(View view) {
        if (view == null)
            return;
        // Focus comes first because the input method shows only for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    // ---- logging, JSON ----

    public static void logError(String tag, Throwable e) {
        // A null throwable, or one without a message, logs the text "null" instead of failing.
        Log.e(tag, e == null ? "null" : String.valueOf(e.getMessage()), e);
    }

    public static String jsonGetText(JSONObject object, String name) {
        return BaseUtils.jsonGetText(object, name);
    }

    // ---- dates ----

    /**
     * Parses "yyyy-MM-dd HH:mm:ss"; an unparsable text gives the current time.
     */
    public static Date parseStdDateTime(String dateText) {
        return BaseUtils.parseStdDateTime(dateText);
    }

    public static String formatXmlDate(Date date) {
        return BaseUtils.formatXmlDate(date);
    }

    /**
     * "HH:mm" in the device's locale.
     */
    public static String formatTime(Date date) {
        return BaseUtils.formatTime(date);
    }

    /**
     * Day and short Thai month, e.g. "14 ธ.ค.".
     */
    public static String formatShorterThaiDate(Date date) {
        // Uses the device's default time zone.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_MONTH) + " " + THAI_MONTHS_SHORT[c.get(Calendar.MONTH)];
    }

    /**
     * Day, short Thai month and two-digit Buddhist-era year of a "yyyy-MM-dd HH:mm:ss" text,
     * e.g. "14 ธ.ค. 69"; "" for an empty text.
     */
    public static String formatShorterThaiDateBE(String dateText) {
        if (dateText == null || dateText.isEmpty())
            return "";
        Calendar c = Calendar.getInstance();
        // parseStdDateTime gives the current time for malformed text, so such text formats today's
        // date instead of failing.
        c.setTime(parseStdDateTime(dateText));
        // The Buddhist-era year is reduced to its last two digits, and %02d pads a single digit,
        // so 5 becomes "05".
        int yearBE = (c.get(Calendar.YEAR) + BE_OFFSET) % 100;
        return formatShorterThaiDate(c.getTime()) + " " + String.format(Locale.US, "%02d", yearBE);
    }

    /**
     * Day, full Thai month and Buddhist-era year of a "yyyy-MM-dd HH:mm:ss" text,
     * e.g. "14 ธันวาคม 2569"; "" for an empty text.
     */
    public static String formatLongThaiDateBE(String dateText) {
        if (dateText == null || dateText.isEmpty())
            return "";
        Calendar c = Calendar.getInstance();
        c.setTime(parseStdDateTime(dateText));
        return c.get(Calendar.DAY_OF_MONTH) + " " + THAI_MONTHS_LONG[c.get(Calendar.MONTH)]
                + " " + (c.get(Calendar.YEAR) + BE_OFFSET);
    }

    public static String getTimeSpanText(String dateText, boolean withAgo) {
        return getTimeSpanText(parseStdDateTime(dateText), withAgo);
    }

    /**
     * How long ago the date was, in Thai: "เมื่อสักครู่" under a minute, then minutes, hours and
     * days up to a week, then the short Thai date. withAgo adds "ที่แล้ว" (ago) to the counts.
     */
    public static String getTimeSpanText(Date date, boolean withAgo) {
        // Integer division truncates, so 5400 seconds gives "1 ชั่วโมง". A future date gives
        // negative seconds and the under-a-minute text.
        long seconds = (System.currentTimeMillis() - date.getTime()) / 1000L;
        String ago = withAgo ? " ที่แล้ว" : "";
        if (seconds < 60)
            return "เมื่อสักครู่";
        if (seconds < 3600)
            return (seconds / 60) + " นาที" + ago;
        if (seconds < 86400)
            return (seconds / 3600) + " ชั่วโมง" + ago;
        // Six days and 23 hours still gives "6 วัน". From seven days on, the short Thai date is
        // shown without any "ago" text.
        if (seconds < 7 * 86400)
            return (seconds / 86400) + " วัน" + ago;
        return formatShorterThaiDate(date);
    }

    // ---- numbers ----

    /**
     * Grouped digits, e.g. 1234567 gives "1,234,567".
     */
    public static String formatDecimal(long value) {
        // A new DecimalFormat is built per call because the class is not thread-safe.
        return new DecimalFormat("#,##0", NUMBER_SYMBOLS).format(value);
    }

    public static String formatDecimal(int value) {
        return formatDecimal((long) value);
    }

    /**
     * A short count: up to 999 as it is, then "1.2K" and "3.4M".
     */
    public static String formatCount(long value) {
        // Negative values also fall here and are printed unchanged.
        if (value < 1000)
            return String.valueOf(value);
        DecimalFormat oneDecimal = new DecimalFormat("0.#", NUMBER_SYMBOLS);
        // Worked examples: 1234 gives "1.2K" and 999949 gives "999.9K". From 999950 on, the K form
        // would round to "1000K", so the M form gives "1M" instead.
        if (value < 999950)
            return oneDecimal.format(value / 1000.0) + "K";
        return oneDecimal.format(value / 1000000.0) + "M";
    }

    public static String formatCount(int value) {
        return formatCount((long) value);
    }

    // ---- bitmaps ----

    /**
     * Decodes the image at uri scaled down by a power of two so that its width and height come
     * near requiredSize without going under it.
     */
    public static Bitmap decodeUri(Context context, Uri uri, int requiredSize) throws FileNotFoundException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The first decode reads only the bounds and uses up the stream, so the image is opened
        // again for the real decode.
        InputStream in = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, bounds);
        closeQuietly(in);

        // An unreadable image leaves both sizes at -1, which skips the loop and decodes at scale
        // 1.
        int width = bounds.outWidth, height = bounds.outHeight;
        int scale = 1;
        // Worked example: 4000x3000 with requiredSize 500 halves to 2000x1500 and then 1000x750.
        // It stops because 375 is under 500, giving scale 4.
        while (width / 2 >= requiredSize && height / 2 >= requiredSize) {
            width /= 2;
            height /= 2;
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        in = context.getContentResolver().openInputStream(uri);
        // May be null when the image cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        closeQuietly(in);
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG over the file.
     */
    public static void writeBitmapToFile(Bitmap bitmap, File file) throws IOException {
        // Creates the file or truncates an existing one.
        FileOutputStream out = new FileOutputStream(file);
        try {
            // JPEG quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            // The stream closes even when compression or flushing throws.
            out.close();
        }
    }

    /**
     * Turns a photo upright according to its EXIF orientation tag and writes it back.
     */
    public static void rotateImageExif(File file) {
        try {
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
                // Normal, undefined and mirrored orientations leave the file untouched.
                default: return;
            }
            Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (source == null)
                return;
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Filtering smooths the rotated pixels; for 90 and 270 degrees the result has width
            // and height swapped.
            Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            writeBitmapToFile(rotated, file);
        } catch (IOException e) {
            // Only I/O failures are caught and logged; other exceptions reach the caller.
            logError(TAG, e);
        }
    }

    /**
     * Accepts null and ignores close failures, since the data has already been read.
     */
    private static void closeQuietly(InputStream in) {
        try {
            if (in != null)
                in.close();
        } catch (IOException ignored) {
        }
    }
}
