package quadatro.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Date arithmetic, formatting, validation and prompts shared by the library's screens.
 */
public final class IGIUtils {

    private IGIUtils() {
    }

    /**
     * The backend sends times as seconds since the epoch.
     */
    public static Date dateFromTimeInterval(long seconds) {
        return new Date(seconds * 1000L);
    }

    /**
     * firstDate minus secondDate in milliseconds, positive while firstDate is later; 0 when a date
     * is unknown.
     */
    public static long timeInMilliSecBetweenDates(Date firstDate, Date secondDate) {
        if (firstDate == null || secondDate == null) {
            return 0;
        }
        return firstDate.getTime() - secondDate.getTime();
    }

    public static long timeInSecBetweenDates(Date firstDate, Date secondDate) {
        return timeInMilliSecBetweenDates(firstDate, secondDate) / 1000L;
    }

    /**
     * A countdown label, e.g. 3,723,000 ms gives "01:02:03".
     */
    public static String hourAndMinutesStringFromInterval(long millis) {
        long seconds = Math.max(millis, 0) / 1000L;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * The label of an event that has not started yet, e.g. "Starts Mar 5, 7:30 PM".
     */
    public static String stringFromDateForEventLive(Date date) {
        if (date == null) {
            return "";
        }
        return "Starts " + new SimpleDateFormat("MMM d, h:mm a", Locale.US).format(date);
    }

    /**
     * The bundle's entries as strings; null values stay null.
     */
    public static Map<String, String> bundleToMap(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                map.put(key, value == null ? null : value.toString());
            }
        }
        return map;
    }

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void hideKeyboardFrom(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showPromptForTitleAndMessage(String title, String message, Context context) {
        showPromptForTitleAndMessage(title, message, context, null);
    }

    /**
     * An alert with one OK button, which also runs okListener when one is given. Nothing is shown
     * once the screen that asked has gone (context null).
     */
    public static void showPromptForTitleAndMessage(String title, String message, Context context, DialogInterface.OnClickListener okListener) {
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .show();
    }
}
