package com.belravel.nba.mobile.rewards;

import android.content.Context;
import android.content.SharedPreferences;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.fenbenor.cavaliers.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the linked Row 27 user id (an e-mail address) in memory and in shared preferences, as
 * FanScoreRewardsManager does for FanScore. A reward request sends the id to Row 27; an id that
 * Row 27 does not take is unlinked.
 */
public class Row27Manager {

    public static boolean ROW_27_SERVICE_ENABLED = false;
    private static String USER_ID = null;

    public interface RewardListener {
        void onRewardReceived(int responseCode);
    }

    public enum RewardedAction {
        LINK_ACCOUNT
    }

    public static final int LISTENER_RESPONSE_SUCCESS = 1;
    public static final int LISTENER_RESPONSE_NO_MATCHING_USER = 2;
    public static final int LISTENER_RESPONSE_UNKNOWN_PROBLEM = 3;

    private static final String PREF_NAME = "Preferences social settings activity";
    private static final String PREF_ROW_27_EMAIL = PREF_NAME + " row 27 email";

    private static String REQUEST_URL_BASE;
    private static SharedPreferences prefs;

    /**
     * Must run before the id is set or a request is sent. Loads the stored id, or null.
     */
    public static void init(Context c) {
        REQUEST_URL_BASE = c.getString(R.string.row27_api_url);
        prefs = c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        USER_ID = prefs.getString(PREF_ROW_27_EMAIL, null);
    }

    public static String getUserId() {
        return USER_ID;
    }

    public static void setUserId(String id) {
        USER_ID = id;
        prefs.edit().putString(PREF_ROW_27_EMAIL, id).commit();
    }

    public static void removeUserId() {
        USER_ID = null;
        prefs.edit().remove(PREF_ROW_27_EMAIL).commit();
    }

    /**
     * Sends the request on its own thread; the listener gets the response code on that thread.
     */
    public static void requestReward(final RewardedAction action, final RewardListener listener) {
        new Thread() {
            @Override
            public void run() {
                int response = sendSyncRewardRequest(action);
                if (response == LISTENER_RESPONSE_NO_MATCHING_USER)
                    removeUserId();
                listener.onRewardReceived(response);
            }
        }.start();
    }

    /**
     * Posts the user id and the action; Row 27 answers {"success": true} when it knows the user.
     */
    private static int sendSyncRewardRequest(RewardedAction action) {
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("email", USER_ID);
        form.put("action", action.name());
        Connection connection = ConnectionFactory.getConnection(REQUEST_URL_BASE + "rewards",
                ConnectionFactory.RequestMethod.POST, null, null, form, false, false);
        DLog.v("Row 27 response code: " + connection.code);
        if (!connection.dataValid)
            return LISTENER_RESPONSE_UNKNOWN_PROBLEM;
        try {
            return new JSONObject(new String(connection.data)).getBoolean("success")
                    ? LISTENER_RESPONSE_SUCCESS : LISTENER_RESPONSE_NO_MATCHING_USER;
        } catch (JSONException e) {
            DLog.e("Row 27 JSON error", e);
            return LISTENER_RESPONSE_UNKNOWN_PROBLEM;
        }
    }
}
