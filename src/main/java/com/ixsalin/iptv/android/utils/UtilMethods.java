package com.ixsalin.iptv.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ixsalin.iptv.android.models.RemoteConfigModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Static helpers. */
public class UtilMethods {

    /** Full-screen window. */
    public static void setupWindow(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** Trims and strips trailing "/"; applying it twice changes nothing. */
    public static String normalizeUrl(String url) {
        String result = url.trim();
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Epoch milliseconds of text read with pattern; a pattern ending in 'Z' is read as UTC, any
     * other in the default zone. -1 when the text does not match, which both callers treat as a
     * time in the past (an expired account; a start time before now).
     */
    public static long parseDateToMillis(String text, String pattern) {
        // A new format on each call, because SimpleDateFormat is not thread-safe. Locale.US keeps
        // month and day names independent of the device language.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Only a quoted literal 'Z' at the end counts as UTC. A zone letter Z without quotes is
        // parsed from the text itself.
        if (pattern.endsWith("'Z'")) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        try {
            // Only the start of text has to match; trailing characters are ignored.
            return format.parse(text).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** Screen width in px. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(int dp) {
        // Uses the system density, not a per-context one. For example, 10 dp at density 2.75 is
        // 27.5, which rounds to 28 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Xtream time-shift start, "yyyy-MM-dd:HH-mm" in the account's zone; an unknown zone id (e.g. "N/A") uses the device zone. */
    public static String formatTime(long ms, String timeZoneId) {
        // String.valueOf turns null into "null". getTimeZone answers an unknown id with GMT, and
        // the check below detects that because the ids differ. "GMT" itself passes.
        TimeZone zone = TimeZone.getTimeZone(String.valueOf(timeZoneId));
        if (!zone.getID().equals(timeZoneId)) {
            zone = TimeZone.getDefault();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
        format.setTimeZone(zone);
        return format.format(new Date(ms));
    }

    public static boolean isChannelReportEnabled(RemoteConfigModel config) {
        // A null config counts as off.
        return config != null && "true".equalsIgnoreCase(config.getChannel_reporting());
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        // The view must hold focus before showSoftInput will open the keyboard for it.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Provider date to text that parses as "dd-MMM-yyyy HH:mm:ss" (default locale): Xtream sends
     * epoch seconds ("1617181920") or "yyyy-MM-dd HH:mm:ss". Anything else is returned as it is.
     */
    public static String normalizeDate(String date) {
        SimpleDateFormat out = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());
        try {
            // Only digits are read as epoch seconds. For example, "1617181920" becomes
            // 1617181920000 ms, and the result is formatted in the default zone.
            if (date.matches("\\d+")) {
                return out.format(new Date(Long.parseLong(date) * 1000));
            }
            return out.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
        } catch (Exception e) {
            // Parse failures and an overflowing number return the input unchanged. A null date
            // returns "null".
            return String.valueOf(date);
        }
    }

    /** A parental passcode is in force when one is set. */
    public static boolean checkPasscodeEnabled(String passcode) {
        return passcode != null && !passcode.isEmpty();
    }
}
