/*
 * Persists three strings in the app's default SharedPreferences: the user session token, the FCM
 * token, and the last FCM token uploaded. Each one is stored under a key taken from a string
 * resource. Every getter returns an empty string when nothing is stored. The static methods need
 * only a Context, so the singleton instance carries no state.
 */
package quadatro.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.igotitinc.igilibraryv2.R;

public class IGIDataManager
{
    /**
     * Created lazily on the first getInstance call.
     */
    private static IGIDataManager sharedInstance;

    private IGIDataManager()
    {
        super();
    }

    public static IGIDataManager getInstance()
    {
        if (sharedInstance == null)
        {
            sharedInstance = new IGIDataManager();
        }
        return sharedInstance;
    }

    public static boolean hasAccessToken(Context context)
    {
        String preferenceValue = context.getResources().getString(R.string.IGotItUserSessionKey);
        String sessionValue = PreferenceManager.getDefaultSharedPreferences(context).getString(preferenceValue, "");
        // An empty stored value counts as no token, so storing an empty string also reads as
        // signed out.
        return !(sessionValue.equals(""));
    }

    public static void storeAccessToken(Context context, String token)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getResources().getString(R.string.IGotItUserSessionKey), token);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getter already sees the new value.
        editor.apply();
    }

    public static String getAccessToken(Context context)
    {
        String preferenceValue = context.getResources().getString(R.string.IGotItUserSessionKey);
        return PreferenceManager.getDefaultSharedPreferences(context).getString(preferenceValue, "");
    }

    public static void storeFcmToken(Context context, String token)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getResources().getString(R.string.IGotItFirebaseTokenKey), token);
        editor.apply();
    }

    public static String getFcmToken(Context context)
    {
        String preferenceValue = context.getResources().getString(R.string.IGotItFirebaseTokenKey);
        return PreferenceManager.getDefaultSharedPreferences(context).getString(preferenceValue, "");
    }

    /**
     * Stored separately from the current FCM token, so the two values can be compared.
     */
    public static void storeLastUploadedFcmToken(Context context, String token)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getResources().getString(R.string.IGotItLastUploadedFirebaseTokenKey), token);
        editor.apply();
    }

    public static String getLastUploadedFcmToken(Context context)
    {
        String preferenceValue = context.getResources().getString(R.string.IGotItLastUploadedFirebaseTokenKey);
        return PreferenceManager.getDefaultSharedPreferences(context).getString(preferenceValue, "");
    }

}
