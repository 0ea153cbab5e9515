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
 * Holds the linked FanScore user id in memory and in shared preferences. Reward requests check
 * that id with FanScore and unlink it when FanScore has no such user.
 */
public class FanScoreRewardsManager {

    public static boolean FANSCORE_SERVICE_ENABLED = false;
    private static volatile String USER_ID = null;

    /**
     * Listener Definitions
     */
    public static interface RewardListener{
        public void onFanScoreRewardReceived(int responseCode);
    }

    public static final int LISTENER_RESPONSE_SUCCESS = 1;
    public static final int LISTENER_RESPONSE_NO_MATCHING_USER = 2;
    public static final int LISTENER_RESPONSE_UNKNOWN_PROBLEM = 3;

    private static String REQUEST_URL_BASE;

    /******************** SETUP ************************/
    private static final String PREF_NAME = "Preferences social settings activity";
    private static final String PREF_FANSCORE_EMAIL = PREF_NAME+" fanscore email";

    private static SharedPreferences prefs;

    /**
     * Must run before setUserId, removeUserId or a request, because prefs and the server URL stay
     * null until then. Loads the stored id, or null if none was saved.
     */
    public static void init(Context c){
        REQUEST_URL_BASE = c.getString(R.string.fanscore_api_url);
        prefs = c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        USER_ID = prefs.getString(PREF_FANSCORE_EMAIL, null);
    }

    /**
     * @return last used user id, or null if FansCore is not linked
     */
    public static String getUserId(){
        return USER_ID;
    }

    /**
     * Memory and storage are updated together. commit() writes synchronously, so the id is
     * persisted when this returns.
     */
    public static void setUserId(String id) {
        synchronized(FanScoreRewardsManager.class){
            USER_ID = id;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREF_FANSCORE_EMAIL, id);
            editor.commit();
        }
    }

    public static void removeUserId(){
        USER_ID = null;
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(PREF_FANSCORE_EMAIL);
        editor.commit();
    }

    /**
     * Method to make sure fanscore knows about this app user and that we have a rewards record
     * makes a synchronous request in a new thread
     *
     * @param action the rewarding action
     */
    public static void requestReward(RewardedAction action){
        requestReward(action, null);
    }

    /**
     *
     * @param action
     *          the rewarding action
     * @param listener
     *          an interface to handle the results of this request
     *
     */
    public static void requestReward(final RewardedAction action, final RewardListener listener){

        // The request blocks, so it runs on its own thread. The listener is called on that thread,
        // not on the UI thread.
        new Thread(){
            @Override
            public void run() {
                sendSyncRewardRequest(action, listener);
            }
        }.start();
    }

    public static enum RewardedAction{
        LINK_ACCOUNT
    }

    /**
     * This method will make a synchronous request to FanScore to check the linked user.
     * If FanScore has no such user, the user login has been removed.
     *
     * This request should be called from an asynchronous thread.  If a response code listener was
     * provided, it will receive the response code.
     *
     *
     * @param action
     * @param listener
     */
    private static void sendSyncRewardRequest(RewardedAction action, RewardListener listener){
        // With no linked user, nothing is sent and the listener is never called.
        final String userId = USER_ID;
        if(userId != null){
            // 0 matches no listener constant. It survives only when the code is 200 but the body
            // is null; the listener then gets 0 and the id is kept.
            int response = 0;


            String url = REQUEST_URL_BASE+"checkEmail/49/"+userId;


            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Connection", "Close");

            DLog.v("FanScore authorization url: "+url);

            Connection connection = ConnectionFactory.getConnection(url,
                    ConnectionFactory.RequestMethod.POST,
                     null,
                    headers,
                    null,
                    false,
                    false,
                    true,
                    30000,
                    30000);

            DLog.v("FanScore Response code: "+connection.code);
            if(connection.data != null){
                DLog.v("FanScore response message: "+ new String(connection.data));
            }

            if(connection.code==200){
                JSONObject obj = null;
                if(connection.data != null){
                    try{
                        obj = new JSONObject(new String(connection.data));
                    }catch(JSONException e){
                        response = LISTENER_RESPONSE_UNKNOWN_PROBLEM;
                        DLog.e("JSON Error", e);
                    }
                }

                if(obj != null) {
                    try{
                        boolean no_user_found = true;

                        // A missing "success" key throws and ends as UNKNOWN_PROBLEM. A "success"
                        // of false means no matching user.
                        if (obj.getBoolean("success")) {
                            no_user_found = false;
                        }
                        if(no_user_found){
                            response = LISTENER_RESPONSE_NO_MATCHING_USER;
                        }else{
                            response=LISTENER_RESPONSE_SUCCESS;
                        }
                    }catch(JSONException e){
                        DLog.v("JSON EXCEPTION");
                        e.printStackTrace();
                        response = LISTENER_RESPONSE_UNKNOWN_PROBLEM;
                    }
                }
            }else{
                response = LISTENER_RESPONSE_UNKNOWN_PROBLEM;
            }

            // Only an answer that FanScore has no such user unlinks the account; a transient
            // server or network error keeps the stored id, as in Row27Manager.
            switch(response){
                case LISTENER_RESPONSE_NO_MATCHING_USER:
                    synchronized(FanScoreRewardsManager.class){
                        if(userId.equals(USER_ID)){
                            removeUserId();
                        }
                    }
                    break;
            }

            if(listener != null){
                listener.onFanScoreRewardReceived(response);
            }
        }
    }

}
