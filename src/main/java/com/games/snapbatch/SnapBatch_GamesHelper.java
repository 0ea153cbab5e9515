/*
 * Holds app-wide constants, shared static state and helpers: service base URLs read from a
 * properties resource when the class loads, builders for query strings and game page URLs, simple
 * converters, and the place status kept in shared preferences. The game list and game web
 * fragments both read the status stored here. Static flags such as GameStateAllowBack are shared
 * by every caller in the process.
 */
package com.games.snapbatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Properties;

public class SnapBatch_GamesHelper {
    public static final String BUILD_NUMBER = "0.1";
    public static final String PHOTO_PROFILE_NAME = "sb_profile.PNG";
    //#region web services constants (the hosts are settings: snapbatch_hosts.properties beside this class)
    private static final Properties HOSTS = LoadHosts();
    public static final String BASE_URL = HOSTS.getProperty("access");
    /**
     * GenerateUrl uses this instead of BASE_URL whenever it is given query pairs.
     */
    public static final String BASE_URL2 = BASE_URL + "api/";
    public static final String GAME_BASE_URL = HOSTS.getProperty("games");
    public static final String PHOTO_BASE_URL = HOSTS.getProperty("photos");
    public static final String PREF_APP_STATUS = "UserAppStatus";
    //#endregion
    public static final String DEFAULT_PROFILE_IMAGE = HOSTS.getProperty("media") + "account-images/default_NoProfileImage.jpg";

    /**
     * Mutable static state, shared by every caller in the process.
     */
    public static boolean NotificationOpen = false;
    public static int UnReadNotificationCount = 0;

    //in game public variables
    public static MenuItem InGameMenuNextButton;
    //game state allow back
    public static boolean GameStateAllowBack;
    //game state skip gameid
    public static String GameStateSkipGameIdHolder;

    private static Properties LoadHosts(){
        Properties hosts = new Properties();
        // The resource name is relative, so it is looked up in this class's package;
        // try-with-resources closes the stream.
        try (InputStream in = SnapBatch_GamesHelper.class.getResourceAsStream("snapbatch_hosts.properties")) {
            hosts.load(in);
        } catch (IOException e) {
            // A read failure is rethrown unchecked, so it shows up as a failure to initialize this
            // class.
            throw new IllegalStateException(e);
        }
        return hosts;
    }

    /**
     * Builds a URL from a controller and alternating key and value strings; e.g. (game, userId,
     * 42, page, 2) gives BASE_URL2 + game?userId=42&page=2, while no pairs give BASE_URL + game?
     * with nothing after the question mark.
     */
    public static String GenerateUrl(String controller,String... keyAndValue){
        if(IsOdd(keyAndValue.length)){
            // An odd count would leave a key without a value.
            throw new IllegalArgumentException("Must have even querystring params");
        }
        String BASE_REST = BASE_URL + controller + "?";
        if(keyAndValue.length != 0){
            BASE_REST = BASE_URL2 + controller + "?";
            boolean isValue;
            int index = 0;
            for(String text : keyAndValue){
                // Even positions are keys and odd positions are values.
                isValue = IsOdd(index);
                if(text == null){
                    // A null key or value is appended as the text null, without encoding.
                    BASE_REST += text;
                }
                else{
                    //values are url encoded, keys are not
                    BASE_REST += isValue ? URLEncoder.encode(text) : text;
                }
                // An = follows each key and an & follows each value except the last, so the URL
                // never ends with &.
                if(!isValue) {
                    //after a key we append = sign
                    BASE_REST += "=";
                }
                else if(isValue && index != keyAndValue.length - 1){
                    //after a value we append &, except for last
                    BASE_REST += "&";
                }
                index++;
            }
            return BASE_REST;
        }
        return BASE_REST;
    }

    //convert bool
    public static boolean ConvertToBoolean(int i){
        return (i == 1);
    }

    public static boolean ConvertToBoolean(String i){
        // Only these four spellings count as true; a null argument throws, since equals is called
        // on it.
        return (i.equals("true") || i.equals("True") || i.equals("TRUE") || i.equals("1"));
    }

    private static Boolean IsOdd(int i){
        // For a negative odd number the remainder is -1, which is not zero, so it also counts as
        // odd.
        return (i % 2 == 0) ? false : true;
    }
    
    public static String GameUrlGenerator(String gameID,String gameType,Context context){
        // The account id and game id are appended without URL encoding; the result is
        // GAME_BASE_URL + type + /?embed=false&accountId=...&gameId=....
        return GAME_BASE_URL + gameType + "/" + "?embed=" + "false" + "&accountId=" + SnapBatch_DB_User.GetUser(context).GetUserID() + "&gameId=" + gameID;
    }

    public static String GetAccountGameStatus(int i){
        String status ="";
        // Maps levels 0 to 4; any other value returns an empty string.
        switch(i){
            case 0:
                status = "Rookie";
                break;
            case 1:
                status = "Starter";
                break;
            case 2:
                status = "Pro";
                break;
            case 3:
                status = "Elite";
                break;
            case 4:
                status = "All-Star";
                break;
        }
        return status;
    }

    //map a push action name to its status
    public static SnapBatch_Push_Status ConvertStringPushAction(String value){
        // Compares case-sensitively against each name in turn; unknown names map to Nothing, and a
        // null value throws.
        return value.equals("None") ? SnapBatch_Push_Status.Nothing : value.equals("GameList") ?
                SnapBatch_Push_Status.GameList : value.equals("HistoryGameList") ? SnapBatch_Push_Status.HistoryGameList :
                value.equals("Game") ? SnapBatch_Push_Status.Game : value.equals("GameChallenge") ? SnapBatch_Push_Status.GameChallenge :
                        value.equals("GameLeaderBoard") ? SnapBatch_Push_Status.GameLeaderBoard : value.equals("AccountSettings") ? SnapBatch_Push_Status.AccountSettings :
                                value.equals("GameResults") ? SnapBatch_Push_Status.GameResults : value.equals("MiaMessage") ? SnapBatch_Push_Status.MiaMessage :
                                        value.equals("NoobMessage") ? SnapBatch_Push_Status.NoobMessage : value.equals("ReminderMessage") ? SnapBatch_Push_Status.ReminderMessage :
                                                SnapBatch_Push_Status.Nothing;
    }

    //set status for main place
    public static void SetAppStatus(Context context,SnapBatch_Place_Status status){
        SharedPreferences settings = context.getSharedPreferences(PREF_APP_STATUS,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stores the enum ordinal, so reordering the SnapBatch_Place_Status constants changes what
        // saved values mean; commit writes synchronously.
        editor.putInt("statusMode", status.ordinal());
        editor.commit();
    }

    //get status
    public static SnapBatch_Place_Status GetAppStatus(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREF_APP_STATUS,Context.MODE_PRIVATE);
        // With nothing saved, 0 selects the first status constant; a saved ordinal outside the
        // enum throws ArrayIndexOutOfBoundsException.
        int status = settings.getInt("statusMode",0);
        return SnapBatch_Place_Status.values()[status];
    }
}
