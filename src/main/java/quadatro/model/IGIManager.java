/*
 * Acts as the single shared entry point for the library. initialize must run first: it stores the
 * API key, mode, subdomain and context, then loads the user profile and then the company settings.
 * After that, each API method checks readiness or a session where it does so, forwards the call to
 * the IGIWebServicesClient singleton and passes the reply back through an IGIManagerCallback.
 * Replies that carry a user go through updateCurrentUser, which keeps currentUser, the stored
 * access token and the uploaded FCM token in step. Push data flows from handleRemoteMessage into
 * sendNotification's intent extras, and from there into getAlertPrompt, getFragmentForPushPayload
 * and the fragment factories.
 */
package quadatro.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import com.igotitinc.igilibraryv2.R;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;

import quadatro.fragments.IGIAuctionItemDetailFragment;
import quadatro.fragments.IGIBaseDetailViewFragment;
import quadatro.fragments.IGIBidItemDetailFragment;
import quadatro.fragments.IGIBuyItemDetailFragment;
import quadatro.fragments.IGIDigitalPortfolioFragment;
import quadatro.fragments.IGIDiscountItemDetailFragment;
import quadatro.fragments.IGIEditProfileFragment;
import quadatro.fragments.IGIEventsFragment;
import quadatro.fragments.IGIFavSelectionFragment;
import quadatro.fragments.IGIItemOfferFragment;
import quadatro.fragments.IGIItemsExploreFragment;
import quadatro.fragments.IGIManagerCallback;
import quadatro.fragments.IGIMarketplaceFragment;
import quadatro.fragments.IGIMyItemsPagerFragment;
import quadatro.fragments.IGIOnActivityResultCallback;
import quadatro.fragments.IGIRaffleItemDetailFragment;
import quadatro.fragments.IGIReceiptFragment;
import quadatro.fragments.IGIRecentTransactionsFragment;
import quadatro.fragments.IGISettingsFragment;
import quadatro.fragments.IGITransactionHistoryFragment;
import quadatro.fragments.IGIUserProfileFragment;
import quadatro.support.IGIPusherManager;
import quadatro.support.IGIUtils;
import quadatro.support.IGIViewNotificationItemCallback;
import quadatro.webservices.IGIWebServicesCallback;
import quadatro.webservices.IGIWebServicesClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The manager class that is responsible for managing requests to IGI API's and provide methods to various
 * entry points within the library like Views, Fragments and Activities.
 */
public class IGIManager {
    /**
     * These are the two values initialize accepts for sdkMode. host() and
     * quantumLedgerExplorerUrl() treat any value other than the production constant as sandbox.
     */
    public static final String QUADATRO_SANDBOX_MODE = "QUADATRO_SANDBOX_MODE";
    public static final String QUADATRO_PRODUCTION_MODE = "QUADATRO_PRODUCTION_MODE";

    /**
     * Set by initialize. isInitialized only tests that it is non-null.
     */
    public String apiKey;
    /**
     * Holds one of the two mode constants once initialize accepts it. host() and
     * quantumLedgerExplorerUrl() call equals on it, so they must not run before initialize.
     */
    public String sdkMode;
    /**
     * Filled into the host template by host(). initialize stores it without checking it.
     */
    public String subDomain;
    public boolean isWhiteLabel = false;
    /**
     * Read from company.stripe_publishable_key in getCompanySettings and passed to
     * PaymentConfiguration.init. It stays null if that response lacks the key.
     */
    public String stripeKey;
    public Stripe stripe;
    /**
     * Context used for string resources, notifications and the token storage in IGIDataManager.
     * Only initialize sets it, and most methods dereference it, so they need initialize to have
     * run with a non-null context.
     */
    public Context context;
    public boolean showMarketPlace = false;

    /**
     * Receives the results that onIGIActivityResult routes for the payment-session request code.
     * It may be left null, in which case those results are dropped.
     */
    public IGIOnActivityResultCallback onPaymentSessionResultCallback;

    /**
     * Receives every other request code routed through onIGIActivityResult. A null value means
     * those results are ignored.
     */
    public IGIOnActivityResultCallback onImagePickerResultCallback;
    /**
     * The signed-in user. updateCurrentUser replaces it after each call that returns a user, and
     * logOut clears it. Many methods below read its accessToken with no null check.
     */
    public IGIUserObject currentUser;

    /**
     * The one instance that getInstance hands out. All state lives in its fields, so every caller
     * shares the same user, context and callbacks.
     */
    private static IGIManager sharedInstance;
    /**
     * Set as the action on the notification tap intent. The target activity can use it to tell a
     * launch from an SDK notification apart from other launches.
     */
    public static final String IGI_NOTIFICATION_ACTION = "IGI_NOTIFICATION_ACTION";


    /**
     * Private, so instances come only from getInstance.
     */
    private IGIManager(){

    }

    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call.
     */
    public static IGIManager getInstance(){
        if (sharedInstance == null){
            sharedInstance = new IGIManager();
        }
        return sharedInstance;
    }


    /**
     * Builds the error shape used throughout this class, {"errors": ["message"]}. getErrorMessage
     * and the device-token log lines read it back as the first array entry. Because the return
     * sits in finally, the object is returned even if put throws, just without the errors key.
     */
    private JSONObject errorObject(String errorString) {
        JSONObject errorObject = new JSONObject();
        JSONArray errors = new JSONArray();
        errors.put(errorString);
        try {
            try {
                errorObject.put("errors", errors);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } finally {
            return errorObject;
        }
    }

    /**
     * Does nothing when callback is null. The checks run in order: apiKey non-null, sdkMode equal
     * to one of the two constants (a null sdkMode throws at equals), then context non-null. The
     * first check that fails reports one error and stops. On success it starts IGIPusherManager,
     * loads the profile, then the company settings. It reports (null, null) once the settings call
     * answers, whatever errors either step returned.
     */
    public void initialize(String apiKey, String sdkMode, String subDomain, Context context, IGIManagerCallback callback){
        if (callback != null) {
            if (apiKey != null) {
                this.apiKey = apiKey;
                if (sdkMode.equals(QUADATRO_PRODUCTION_MODE) || sdkMode.equals(QUADATRO_SANDBOX_MODE)) {
                    this.sdkMode = sdkMode;
                    if (context != null){
                        // context must be assigned before getUserProfile runs, because
                        // isInitialized inside that call requires a non-null context. With apiKey
                        // and sdkMode already set, this assignment is the point where the SDK
                        // counts as initialized.
                        this.subDomain  = subDomain;
                        this.context  = context;
                        IGIPusherManager.getInstance().startPusher();
                        // With no stored token the profile call answers with a no-session error.
                        // The chain still continues, so a first-run user still gets the company
                        // settings and the Stripe key initialized.
                        getUserProfile(new IGIManagerCallback() {
                            @Override
                            public void responseReceived(Object object, JSONObject error) {
                                getCompanySettings(new IGIManagerCallback() {
                                    @Override
                                    public void responseReceived(Object object, JSONObject error) {
                                        // Both inner errors are dropped here. A missing session
                                        // shows up afterwards as needsLogin returning true, not
                                        // through this callback.
                                        callback.responseReceived(null,null);
                                    }
                                });
                            }
                        });
                    } else {
                        callback.responseReceived(null,errorObject("Context cannot be Null. Please provide a valid Context."));
                    }
                } else {
                    callback.responseReceived(null,errorObject("Invalid SDK mode provided. User either QUADATRO_SANDBOX_MODE or QUADATRO_PRODUCTION_MODE."));
                }
            } else {
                callback.responseReceived(null,errorObject("API key cannot be Null. Please provide a valid API key."));
            }
        }
    }

    /**
     * Fetches the company settings, copies company.stripe_publishable_key into stripeKey and
     * initializes PaymentConfiguration with it. If the key is missing, the JSONException is only
     * printed and the callback still gets the raw response with a null error. A service error is
     * passed on with a null object.
     */
    private void getCompanySettings(IGIManagerCallback callback) {
        IGIWebServicesClient.getInstance().getCompanySettings(new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                if (error != null) {
                    callback.responseReceived(null,error);
                } else {
                    JSONObject response = (JSONObject)object;
                    try {
                        stripeKey = response.getJSONObject("company").getString("stripe_publishable_key");
                        PaymentConfiguration.init(stripeKey);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.responseReceived(object,null);
                }
            }
        });
    }

    /**
     * True once initialize has stored apiKey, sdkMode and context. subDomain is not part of the
     * test.
     */
    private boolean isInitialized(){
        return (this.apiKey != null && this.sdkMode != null && this.context != null);
    }

    /**
     * Based only on whether IGIDataManager holds an access token for this context, not on
     * currentUser. It can therefore report that no login is needed before the profile has loaded.
     */
    public boolean needsLogin(){
        return !IGIDataManager.hasAccessToken(context);
    }

    /**
     * Ignores a null or empty token. The token is stored locally first, so updateCurrentUser can
     * upload it after a later login. It is sent at once only when it differs from the last
     * uploaded token, and any error, including no session, is only logged. Example: last uploaded
     * "A", new token "B": "B" is stored and sent, and on success becomes the last uploaded token,
     * so a second call with "B" sends nothing.
     */
    public void setDeviceToken(String deviceToken) {
        if (deviceToken == null || deviceToken.isEmpty()) {
            return ;
        }
        IGIDataManager.storeFcmToken(context, deviceToken);
        if (this.isFcmTokenChanged(deviceToken)) {
            IGIManager.getInstance().updateDeviceToken(deviceToken, new IGIManagerCallback() {
                @Override
                public void responseReceived(Object object, JSONObject error) {
                    if (error != null) {
                        try {
                            Log.e("DEVICE_TOKEN_UPDATE",(String)error.getJSONArray("errors").get(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Compares against the token that updateDeviceToken records after a successful upload. It
     * calls equals on the stored value, so it relies on IGIDataManager returning a non-null
     * string.
     */
    private boolean isFcmTokenChanged(String deviceToken) {
        String lastUpdatedToken = IGIDataManager.getLastUploadedFcmToken(this.context);
        return !lastUpdatedToken.equals(deviceToken);

    }

    /**
     * The error reported for calls made before initialize, in the same errors-array shape as
     * errorObject.
     */
    private JSONObject notInitializedError(){
        return errorObject("SDK not initialized. Initialize the SDK using a valid API key and SDK mode");
    }

    /**
     * Guards only on initialization. A returned user becomes currentUser through updateCurrentUser
     * before the caller is told, which also stores its token and may upload the device token. Once
     * initialized, callback must be non-null, because the response path calls it without a check.
     */
    public void signUp(String firstName,
                       String lastName,
                       Date DOB,
                       String email,
                       String password,
                       String mobile,
                       IGIManagerCallback callback){
        if (isInitialized()){
            IGIWebServicesClient.getInstance().signUp(firstName, lastName, DOB, email, password, mobile, new IGIWebServicesCallback() {
                @Override
                public void responseReceived(Object object, JSONObject error, int statusCode) {
                    if (object != null){
                        IGIUserObject obj = (IGIUserObject) object;
                        updateCurrentUser(obj);
                    }
                    callback.responseReceived(object,error);
                }
            });
        } else {
            if (callback != null){
                callback.responseReceived(null,notInitializedError());
            }
        }
    }

    /**
     * Follows the same flow as signUp. A returned user is stored as the session before callback
     * runs, and callback is required once the SDK is initialized.
     */
    public void login(String email, String password, IGIManagerCallback callback){
        if (isInitialized()){
            IGIWebServicesClient.getInstance().login(email, password, new IGIWebServicesCallback() {
                @Override
                public void responseReceived(Object object, JSONObject error, int statusCode) {
                    if (object != null){
                       IGIUserObject obj = (IGIUserObject) object;
                       updateCurrentUser(obj);
                    }
                    callback.responseReceived(object, error);
                }
            });
        } else {
            if(callback != null){
                callback.responseReceived(null,notInitializedError());
            }
        }
    }

    /**
     * Needs both initialization and a stored access token, and otherwise reports the matching
     * error. Unlike most methods here, callback may be null on every path. A returned user
     * replaces currentUser and refreshes the stored token.
     */
    public void getUserProfile(IGIManagerCallback callback){
        if (isInitialized()){
            String accessToken = IGIDataManager.getAccessToken(context);
            if (accessToken != null){
                IGIWebServicesClient.getInstance().getCurrentUserProfile(accessToken, new IGIWebServicesCallback() {
                    @Override
                    public void responseReceived(Object object, JSONObject error, int statusCode) {
                        if (object != null){
                            updateCurrentUser((IGIUserObject) object);
                        }
                        if (callback != null){
                            callback.responseReceived(object, error);
                        }
                    }
                });
            } else {
                if (callback != null){
                    callback.responseReceived(null,errorObject("No valid user session found. Please login before using this function."));
                }
            }
        } else {
            if (callback != null){
                callback.responseReceived(null,notInitializedError());
            }
        }

    }


    /**
     * Once the SDK is initialized, callback must be non-null. email must also be non-null, since
     * isEmpty is called on it. An empty email is answered with an error and no request is made.
     * Otherwise this works like login: a returned user is stored as currentUser before callback
     * runs.
     */
    public void startUserSession(String firstName,
                                 String lastName,
                                 String email,
                                 Date DOB,
                                 String mobile,
                                 IGIManagerCallback callback){
        if (isInitialized()){
            if (!email.isEmpty()){
                IGIWebServicesClient.getInstance().startUserSession(firstName, lastName, email, DOB, mobile, new IGIWebServicesCallback() {
                    @Override
                    public void responseReceived(Object object, JSONObject error, int statusCode) {
                        if (object != null){
                            IGIUserObject obj = (IGIUserObject) object;
                            updateCurrentUser(obj);
                        }
                        callback.responseReceived(object,error);
                    }
                });
            } else {
                callback.responseReceived(null,errorObject("Email key cannot be Null. Please provide a valid email address."));

            }
        } else {
            if(callback != null){
                callback.responseReceived(null,notInitializedError());
            }
        }
    }

    /**
     * Needs a stored session token. Only a successful upload records deviceToken as the last
     * uploaded token. After a failure, isFcmTokenChanged therefore still sees a change, and the
     * next setDeviceToken or updateCurrentUser call sends the token again. callback must be
     * non-null once the request is made.
     */
    public void updateDeviceToken(String deviceToken, IGIManagerCallback callback){
        if (isInitialized()){
            if (IGIDataManager.hasAccessToken(context)){
                IGIWebServicesClient.getInstance().updateDeviceToken(IGIDataManager.getAccessToken(context), deviceToken, new IGIWebServicesCallback() {
                    @Override
                    public void responseReceived(Object object, JSONObject error, int statusCode) {
                        if (error == null) {
                            IGIDataManager.storeLastUploadedFcmToken(IGIManager.this.context, deviceToken);
                        }
                        callback.responseReceived(object,error);
                    }
                });
            } else {
                if (callback != null){
                    callback.responseReceived(null,errorObject("No valid user session found. Please login before using this function."));
                }
            }
        } else {
            if(callback != null){
                callback.responseReceived(null,notInitializedError());
            }
        }
    }

    /**
     * This is where a new user object becomes the session. It sets currentUser, persists the
     * user's access token, then sends the stored FCM token if that token has not been uploaded
     * yet. Example: a token saved by setDeviceToken before login failed with no session; after
     * login this call sends it under the new token. Errors are only logged.
     */
    private void updateCurrentUser(IGIUserObject user){
        this.currentUser = user;
        IGIDataManager.storeAccessToken(this.context,user.accessToken);
        String fcmToken = IGIDataManager.getFcmToken(this.context);
        if (!fcmToken.isEmpty() && this.isFcmTokenChanged(fcmToken)) {
            IGIManager.getInstance().updateDeviceToken(fcmToken, new IGIManagerCallback() {
                @Override
                public void responseReceived(Object object, JSONObject error) {
                    if (error != null) {
                        try {
                            Log.e("DEVICE_TOKEN_UPDATE",(String)error.getJSONArray("errors").get(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Overload for push data that arrives as a Bundle. It converts the Bundle with
     * IGIUtils.bundleToMap, then applies the same checks and notification as the Map overload.
     */
    public boolean handleRemoteMessage(Bundle payload, Class<?> targetActivity){
        Map<String, String> dataPayload = IGIUtils.bundleToMap(payload);
        return this.handleRemoteMessage(dataPayload, targetActivity);
    }

    /**
     * Only tests that data is non-null and has both the type and message keys. Values are not
     * checked, so a key mapped to null still counts.
     */
    public boolean isIGIPayload(Bundle data){
        boolean validIGIPayload = true;
        if (data == null || !data.containsKey("type") ||
                !data.containsKey("message")) {
            validIGIPayload = false;
        }
        return validIGIPayload;
    }

    /**
     * Returns false and posts nothing when type or message is absent or null. Otherwise it posts
     * one notification and returns true, for any type, listed or not. data itself must be
     * non-null.
     */
    public boolean handleRemoteMessage(Map<String, String> data, Class<?> targetActivity){
        if (!data.containsKey("type") ||
                !data.containsKey("message")) {
           return false;
        }
        String itemType = data.get("type");
        String message = data.get("message");
        if (itemType == null || message == null){
            return false;
        }
        // The empty defaults remain for the winner types, not_set and any type not listed below,
        // so their notifications carry blank item extras.
        String eventItemId = "";
        String eventItemType = "";
        // These types carry their own item id and item type in the payload. If either is missing,
        // get returns null and that null goes into the intent extras; getFragmentForPushPayload
        // then yields no detail screen when item_type is null.
        if (itemType.equals("new_item_available") ||
                itemType.equals("new_auction") ||
                itemType.equals("auction_placed") ||
                itemType.equals("loser") ||
                itemType.equals("bid_placed") ||
                itemType.equals("out_bid") ||
                itemType.equals("bid_reserve") ||
                itemType.equals("end_bid") ||
                itemType.equals("loser_bid") ||
                itemType.equals("custom_notification")){
            eventItemId = data.get("event_item_id");
            eventItemType = data.get("item_type");
        } else if (itemType.equals("loser_recommended_buy") ||
                itemType.equals("loser_recommended_auction") ||
                itemType.equals("loser_recommended_bid")){

            // Recommendation pushes point to another item, read from recommended_event_item_id.
            // They are typed as the buy-only string resource, so getItemDetailFragment later picks
            // the buy detail fragment.
            eventItemId = data.get("recommended_event_item_id");
            eventItemType = context.getString(R.string.ItemTypeBuyOnly);

        } else if (itemType.equals("winner_auction") ||
                itemType.equals("winner_bid") ||
                itemType.equals("winner_raffle")){
            eventItemId = "";
            eventItemType = "";
        } else if (itemType.equals("not_set")){
            eventItemId = "";
            eventItemType = "";
        }

        // Example: type out_bid with event_item_id 77 and item_type equal to the auction string
        // resource produces extras type=out_bid, event_item_id=77 and that same item_type.
        // getFragmentForPushPayload later turns these into an auction detail fragment for item 77.
        this.sendNotification(itemType, eventItemId, eventItemType, message, targetActivity);

        return true;
    }

    /**
     * Posts the push as a system notification. Tapping it opens targetActivity with the push
     * fields stored as extras under the same keys the payload used, so those extras match what
     * getAlertPrompt and getFragmentForPushPayload read.
     */
    private void sendNotification(String itemType, String eventItemId, String eventItemType, String message, Class<?> targetActivity) {
        // A fixed id means each new push replaces the previous notification instead of adding a
        // second one.
        int id = 1;
        String title = context.getString(R.string.app_name);

        NotificationManager notificationManager =
                (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        final String default_notification_channel_id = "igi_channel_01";

        // Notification channels exist only from Android 8.0 (API 26). Creating a channel that
        // already exists with the same id does not reset the importance or other settings the user
        // has changed, so repeating this on every push leaves those choices in place.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(default_notification_channel_id, "igi_channel", importance);
            notificationChannel.setDescription("igi channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{500});
            notificationChannel.enableVibration(true);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The channel id is given to the compat builder. Android versions before 8.0 ignore it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, default_notification_channel_id);
        
        Intent intent = new Intent(this.context, targetActivity);
        intent.setAction(IGI_NOTIFICATION_ACTION);
        // NEW_TASK is set because the stored context is not required to be an Activity, and
        // starting an activity from a non-Activity context requires this flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type",itemType);
        intent.putExtra("message",message);
        intent.putExtra("event_item_id", eventItemId);
        intent.putExtra("item_type", eventItemType);

        // Request code 0 with FLAG_CANCEL_CURRENT cancels the earlier pending intent, so a tap
        // delivers the latest push's extras. FLAG_IMMUTABLE meets the explicit mutability flag
        // that Android 12 requires of apps targeting it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(pendingIntent);
        // Auto-cancel removes the notification when it is tapped. DEFAULT_ALL asks for the system
        // default sound, vibration and lights on versions that use builder defaults rather than
        // channel settings.
        Notification notification = builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker("Acme Rewards")
                .setContentTitle(title)
                .setContentText(message)
                .setContentInfo(null).build();


        notificationManager.notify(id, notification);
    }


    /**
     * Builds, but does not show, a dialog for a push; the caller must call show() on the result.
     * View resolves a fragment through getFragmentForPushPayload and hands it to callback only
     * when one exists; otherwise the dialog just closes. payload should hold the extras written by
     * sendNotification.
     */
    public AlertDialog.Builder getAlertPrompt(Activity context, Bundle payload, IGIViewNotificationItemCallback callback){

        return new AlertDialog.Builder(context)
                .setTitle("Alert!")
                .setMessage(payload.getString("message"))
                .setPositiveButton("View", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (callback != null){
                            Fragment f = getFragmentForPushPayload(payload);
                            if (f != null){
                                callback.onViewItemClick(f);
                            }
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Chooses the screen for a push bundle. winner_auction and winner_bid open the my-items pager,
     * and not_set opens events. Every other type, including winner_raffle, goes to
     * getItemDetailFragment with the payload's item_type. Returns null when type is missing or
     * item_type is null. Example: bid_placed with id 12 and the bid-only type string gives a bid
     * detail fragment with item_id 12.
     */
    public Fragment getFragmentForPushPayload(Bundle data){
        Fragment targetFragment = null;
        if (data.containsKey("type")) {
            String pushType = data.getString("type");
            if (pushType.equals("winner_auction") ||
                    pushType.equals("winner_bid")){
                targetFragment = this.getMyItemsFragment();
            }else if (pushType.equals("not_set")){
                targetFragment = this.getEventsFragment();
            } else {
                String eventItemId = data.getString("event_item_id");
                String itemType = data.getString("item_type");
                targetFragment = itemType == null ? null : this.getItemDetailFragment(eventItemId,itemType);
            }
        }
        return targetFragment;
    }

    /**
     * Compares eventItemType against five type string resources in order and builds a bare item
     * holding only the ID, which is the only field the factories below read. Returns null when no
     * resource matches. eventItemType must be non-null, since equals is called on it.
     */
    public IGIBaseDetailViewFragment getItemDetailFragment(String eventItemId, String eventItemType){
        IGIBaseDetailViewFragment f = null;
        if (eventItemType.equals(this.context.getString(R.string.ItemTypeBidOnly))){
            IGIBidItemObject item = new IGIBidItemObject();
            item.ID = eventItemId;
            f = IGIManager.getInstance().getBidItemDetailFragmentForItem(item);
        } else if (eventItemType.equals(this.context.getString(R.string.ItemTypeBuyOnly))){
            IGIBuyItemObject item = new IGIBuyItemObject();
            item.ID = eventItemId;
            f = IGIManager.getInstance().getBuyItemDetailFragmentForItem(item);

        } else if (eventItemType.equals(this.context.getString(R.string.ItemTypeAuction))){
            IGIAuctionItemObject item = new IGIAuctionItemObject();
            item.ID = eventItemId;
            f = IGIManager.getInstance().getAuctionItemDetailFragmentForItem(item);

        } else if (eventItemType.equals(this.context.getString(R.string.ItemTypeRaffle))){
            IGIRaffleItemObject item = new IGIRaffleItemObject();
            item.ID = eventItemId;
            f = IGIManager.getInstance().getRaffleItemDetailFragmentForItem(item);

        } else if (eventItemType.equals(this.context.getString(R.string.ItemTypeDiscount))){
            IGIDiscountItemObject item = new IGIDiscountItemObject();
            item.ID = eventItemId;
            f = IGIManager.getInstance().getDiscountItemDetailFragmentForItem(item);
        }
        return f;
    }

    /**
     * The guard checks the stored access token, but the request uses currentUser.accessToken, so
     * currentUser must already be loaded, as initialize or login do. No initialization check is
     * made. A returned user replaces the session through updateCurrentUser, and callback is
     * required on that path.
     */
    public void updateUserProfile(String firstName,
                               String lastName,
                               Date DOB,
                               String email,
                               String mobile,
                               String password,
                               IGIManagerCallback callback){
        if (IGIDataManager.hasAccessToken(this.context)){
        IGIWebServicesClient.getInstance().updateUserProfile(currentUser.accessToken,firstName, lastName, DOB, email, mobile, password, new IGIWebServicesCallback() {
                @Override
                public void responseReceived(Object object, JSONObject error, int statusCode) {
                    if (object != null){
                        IGIUserObject obj = (IGIUserObject) object;
                        updateCurrentUser(obj);
                    }
                    callback.responseReceived(object,error);
                }
            });
        } else {
            if (callback != null){
                callback.responseReceived(null,errorObject("No valid user session found. Please login before using this function."));
            }
        }
    }

    /**
     * Passes the service result on unchanged, object and error exactly as received. callback must
     * be non-null once the SDK is initialized.
     */
    public void getAllEvents(IGIManagerCallback callback){
        if (isInitialized()){
            IGIWebServicesClient.getInstance().getAllEvents(new IGIWebServicesCallback() {
                @Override
                public void responseReceived(Object object, JSONObject error, int statusCode) {
                    callback.responseReceived(object,error);
                }
            });
        } else {
            if (callback != null){
                callback.responseReceived(null,notInitializedError());
            }
        }
    }

    /**
     * Uses the same pass-through pattern as getAllEvents, for a postal-code lookup.
     */
    public void getDetailsByPostalCode(String postalCode, IGIManagerCallback callback) {
        if (isInitialized()) {
            IGIWebServicesClient.getInstance().getDetailsByPostalCode(postalCode, new IGIWebServicesCallback() {
                @Override
                public void responseReceived(Object object, JSONObject error, int statusCode) {
                    callback.responseReceived(object,error);
                }
            });
        } else {
            if (callback != null){
                callback.responseReceived(null,notInitializedError());
            }
        }
    }


    /**
     * Checks initialization and calls getItemsForEvent with an empty first argument. Unlike
     * getItemsForEvents, it sends no user token.
     */
    public void getAllItemsForEvent(String eventId,
                                    int page,
                                    int itemsPerPage,
                                    IGIManagerCallback callback){
        if (isInitialized()){
            IGIWebServicesClient.getInstance().getItemsForEvent("", eventId, page, itemsPerPage, new IGIWebServicesCallback() {
                @Override
                public void responseReceived(Object object, JSONObject error, int statusCode) {
                    callback.responseReceived(object,error);
                }
            });
        } else {
            if (callback != null){
                callback.responseReceived(null,notInitializedError());
            }
        }
    }

    /**
     * itemId carries the item-type filter: getAllItems passes "All", and the typed wrappers pass
     * the matching string resource. Sends the current user's token if there is one and an empty
     * token otherwise, so it does not require a session. No initialization check is made.
     */
    public void getItemsForEvents(String itemId,
                                  String eventId, int page,
                                  int itemsPerPage,
                                  IGIManagerCallback callback){
        String token = "";
        if (IGIManager.getInstance().currentUser != null) {
            token = IGIManager.getInstance().currentUser.accessToken;
        }
        IGIWebServicesClient.getInstance().getEventItems(token, itemId, eventId, page, itemsPerPage, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                callback.responseReceived(object,error);
            }
        });
    }


    public void getAllItems(String eventId,
                                  int page,
                                  int itemsPerPage,
                                  IGIManagerCallback callback){
        // "All" is the filter value that requests every item type.
        this.getItemsForEvents("All", eventId, page, itemsPerPage,callback);
    }

    /**
     * This wrapper and the typed wrappers after it differ only in the string resource passed as
     * the filter. They read the resource from context, so initialize must have set it.
     */
    public void getBidItems(String eventId,
                                  int page,
                                  int itemsPerPage,
                                  IGIManagerCallback callback){
        this.getItemsForEvents(this.context.getString(R.string.ItemTypeBidOnly), eventId, page, itemsPerPage,callback);
    }

    public void getAuctionItems(String eventId,
                                  int page,
                                  int itemsPerPage,
                                  IGIManagerCallback callback){
        this.getItemsForEvents(this.context.getString(R.string.ItemTypeAuction), eventId, page, itemsPerPage,callback);
    }

    public void getBuyItems(String eventId,
                                  int page,
                                  int itemsPerPage,
                                  IGIManagerCallback callback){
        this.getItemsForEvents(this.context.getString(R.string.ItemTypeBuyOnly), eventId, page, itemsPerPage,callback);
    }

    public void getRaffleItems(String eventId,
                                  int page,
                                  int itemsPerPage,
                                  IGIManagerCallback callback){
        this.getItemsForEvents(this.context.getString(R.string.ItemTypeRaffle), eventId, page, itemsPerPage,callback);
    }

    public void getDiscountItems(String eventId,
                               int page,
                               int itemsPerPage,
                               IGIManagerCallback callback){
        this.getItemsForEvents(this.context.getString(R.string.ItemTypeDiscount), eventId, page, itemsPerPage,callback);
    }

    /**
     * Uses the same optional-token rule as getItemsForEvents: an empty token when nobody is signed
     * in.
     */
    public void getItemDetail(String itemId,
                              String eventId,
                              IGIManagerCallback callback){
        String token = "";
        if (IGIManager.getInstance().currentUser != null) {
            token = IGIManager.getInstance().currentUser.accessToken;
        }
        IGIWebServicesClient.getInstance().getItemDetail(token, itemId, eventId, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                callback.responseReceived(object,error);
            }
        });
    }

    /**
     * Sends the session token if there is one and an empty token otherwise. The result is passed
     * back unchanged.
     */
    public void claimDiscount(String eventItemId, IGIManagerCallback callback){
        String token = "";

        if (IGIManager.getInstance().currentUser != null) {
            token = IGIManager.getInstance().currentUser.accessToken;
        }

        IGIWebServicesClient.getInstance().claimDiscount(token, eventItemId, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                callback.responseReceived(object,error);
            }
        });
    }

    /**
     * Uses the same optional-token rule. The result is passed through unchanged.
     */
    public void updateWatchCount(String eventItemId, IGIManagerCallback callback){
        String token = "";

        if (IGIManager.getInstance().currentUser != null) {
            token = IGIManager.getInstance().currentUser.accessToken;
        }

        IGIWebServicesClient.getInstance().updateWatchCount(token, eventItemId, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                callback.responseReceived(object,error);
            }
        });
    }


    /**
     * This method and the member calls after it read currentUser.accessToken with no check. They
     * throw NullPointerException when currentUser is null, that is, before login or after logOut.
     */
    public void addToWishList(String eventItemId, IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().addToWishList(this.currentUser.accessToken, eventItemId, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                callback.responseReceived(object,error);
            }
        });
    }

    public void removeFromWishList(String eventItemId, IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().removeFromWishList(this.currentUser.accessToken, eventItemId, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                callback.responseReceived(object,error);
            }
        });
    }

    public void getWishListItems(IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().getWishListItems(this.currentUser.accessToken, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                callback.responseReceived(object,error);
            }
        });
    }


    /**
     * As with login, a returned user becomes currentUser before callback runs, so the cached
     * shippingAddress matches the reply.
     */
    public void updateUserShipmentAddress(IGIAddress shippingAddress, IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().updateUserShippingAddress(this.currentUser.accessToken, shippingAddress, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                if (object != null){
                    IGIUserObject obj = (IGIUserObject) object;
                    updateCurrentUser(obj);
                }
                callback.responseReceived(object,error);
            }
        });
    }

    public void joinAuction(String eventItemId,
                            boolean postbackMode, IGIManagerCallback callback){
        // postbackMode is forwarded exactly as given. The response is passed through with both
        // sides intact.
        IGIWebServicesClient.getInstance().joinAuction(this.currentUser.accessToken, eventItemId, postbackMode, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                callback.responseReceived(object,error);
            }
        });
    }

    public void leaveAuction(String raffleId, IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().leaveAuction(this.currentUser.accessToken, raffleId, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                callback.responseReceived(object,error);
            }
        });
    }

    /**
     * bid is sent as the string supplied. No parsing or range check happens here.
     */
    public void bidOnItem(String eventItemId,
                          String bid,
                          boolean postbackMode,
                          IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().bidOnItem(this.currentUser.accessToken, eventItemId, bid, postbackMode, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                callback.responseReceived(object,error);
            }
        });
    }

    public void reservePriceBidOnItem(String eventItemId,
                          boolean postbackMode,
                          IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().reservePriceBidOnItem(this.currentUser.accessToken, eventItemId, postbackMode, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                callback.responseReceived(object,error);
            }
        });
    }

    /**
     * All raffle inputs are forwarded as strings, with no validation here.
     */
    public void joinRaffle(String eventItemId,
                           String ticketCount,
                           String shippingAddressId,
                           String paymentMethodId,
                           String couponCode,
                           boolean postbackMode,
                           IGIManagerCallback callback) {
        IGIWebServicesClient.getInstance().joinRaffle(this.currentUser.accessToken, eventItemId, ticketCount, shippingAddressId, paymentMethodId, couponCode, postbackMode, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                callback.responseReceived(object,error);
            }
        });
    }

    public void buyItem(String eventItemId,
                        String shippingAddressId,
                        boolean postbackMode,
                        IGIManagerCallback callback) {
        IGIWebServicesClient.getInstance().buyItem(this.currentUser.accessToken, eventItemId, shippingAddressId, postbackMode, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                callback.responseReceived(object,error);
            }
        });
    }

    /**
     * A null itemFilter means no filter, as used by getAllMyItems. page and pageSize pass straight
     * through.
     */
    public void getMyItems(String itemFilter, int page, int pageSize, IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().getMyItems(this.currentUser.accessToken, itemFilter,page, pageSize, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                callback.responseReceived(object,error);
            }
        });
    }

    public void getAllMyItems(int page, int pageSize, IGIManagerCallback callback){
        this.getMyItems(null, page, pageSize,callback);
    }

    public void getMyBidItems( int page, int pageSize, IGIManagerCallback callback){
        // Each of these wrappers passes a fixed filter code string to getMyItems and changes
        // nothing else.
        this.getMyItems("2", page, pageSize,callback);
    }

    public void getMyAuctionItems( int page, int pageSize, IGIManagerCallback callback){
        this.getMyItems("5", page, pageSize,callback);
    }

    public void getMyBuyItems( int page, int pageSize, IGIManagerCallback callback){
        this.getMyItems("1", page, pageSize,callback);
    }

    public void getMyRaffleItems( int page, int pageSize, IGIManagerCallback callback){
        this.getMyItems("6", page, pageSize,callback);
    }

    /**
     * An unpaged fetch, separate from the paged getMyItems filters.
     */
    public void getAllMyBidItems(IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().getAllMyBidItems(this.currentUser.accessToken, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                callback.responseReceived(object,error);
            }
        });
    }

    /**
     * Sends a card token. The returned user replaces currentUser, so the ccCount and
     * stripeCustomerId used by hasUserAuthorizedPayment come from the reply.
     */
    public void addStripeCard(String stripeCardToken, IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().addStripeCard(this.currentUser.accessToken,stripeCardToken, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                if (object != null){
                    IGIUserObject obj = (IGIUserObject) object;
                    updateCurrentUser(obj);
                }
                callback.responseReceived(object,error);
            }
        });

    }

    public void reclaimEventItem(String eventId, String ItemId, IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().reclaimEventItem(this.currentUser.accessToken, eventId, ItemId, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                callback.responseReceived(object,error);
            }
        });

    }


    /**
     * Null-safe. True only when a user is signed in, has a Stripe customer id and has at least one
     * saved card. Example: ccCount 0 gives false even when a customer id is present.
     */
    public boolean hasUserAuthorizedPayment(){
        return (this.currentUser != null &&
                this.currentUser.stripeCustomerId != null &&
                this.currentUser.ccCount > 0
        );
    }

    /**
     * Requires a non-null currentUser.
     */
    public IGIAddress currentUserShippingAddress(){
        return this.currentUser.shippingAddress;
    }

    /**
     * Identity is decided by email equality alone. A null user gives false, but currentUser and
     * its email must be non-null.
     */
    public boolean userIsCurrentUser(IGIUserObject user){
        if (user == null) {
            return false;
        }
        return (this.currentUser.email.equals(user.email));
    }


    public Fragment getEventsFragment(){
        return new IGIEventsFragment();
    }

    /**
     * Puts the event's ID, title and channel name under EVENT_ID, EVENT_NAME and CHANNEL_NAME in
     * the fragment arguments.
     */
    public Fragment getItemsExploreFragmentForEvent(IGIEventObject event){
        IGIItemsExploreFragment itemsExploreFragment = new IGIItemsExploreFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EVENT_ID", event.ID);
        bundle.putString("EVENT_NAME", event.title);
        bundle.putString("CHANNEL_NAME", event.channelName);
        itemsExploreFragment.setArguments(bundle);
        return itemsExploreFragment;
    }

    /**
     * Only the ID goes into the arguments, under item_id. The bid, auction, raffle and discount
     * factories below follow the same pattern.
     */
    public IGIBaseDetailViewFragment getBuyItemDetailFragmentForItem(IGIBuyItemObject buyItem){
        IGIBuyItemDetailFragment frag = new IGIBuyItemDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("item_id", buyItem.ID);
        frag.setArguments(bundle);
        return frag;
    }

    public IGIBaseDetailViewFragment getBidItemDetailFragmentForItem(IGIBidItemObject bidItem){
        IGIBidItemDetailFragment frag = new IGIBidItemDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("item_id", bidItem.ID);
        frag.setArguments(bundle);
        return frag;
    }

    public IGIBaseDetailViewFragment getAuctionItemDetailFragmentForItem(IGIAuctionItemObject auctionItem){
        IGIAuctionItemDetailFragment frag = new IGIAuctionItemDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("item_id", auctionItem.ID);
        frag.setArguments(bundle);
        return frag;
    }

    public IGIBaseDetailViewFragment getRaffleItemDetailFragmentForItem(IGIRaffleItemObject raffleItem){
        IGIRaffleItemDetailFragment frag = new IGIRaffleItemDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("item_id", raffleItem.ID);
        frag.setArguments(bundle);
        return frag;
    }

    public IGIBaseDetailViewFragment getDiscountItemDetailFragmentForItem(IGIDiscountItemObject discountItem){
        IGIDiscountItemDetailFragment frag = new IGIDiscountItemDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("item_id", discountItem.ID);
        frag.setArguments(bundle);
        return frag;
    }

    public IGIMyItemsPagerFragment getMyItemsFragment(){
        return new IGIMyItemsPagerFragment();
    }

    public IGIReceiptFragment getReceiptFragment(IGIRequestItem requestItem){
        IGIReceiptFragment frag = new IGIReceiptFragment();
        Bundle bundle = new Bundle();
        // putSerializable requires IGIRequestItem to implement Serializable, and the item is
        // stored under request_item.
        bundle.putSerializable("request_item", requestItem);
        frag.setArguments(bundle);
        return frag;
    }


    public IGIItemOfferFragment getItemOfferFragment(IGIRequestItem requestItem){
        IGIItemOfferFragment frag = new IGIItemOfferFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("request_item", requestItem);
        frag.setArguments(bundle);
        return frag;
    }

    public IGITransactionHistoryFragment getTransactionHistoryFragment(ArrayList<IGITransaction> transactions){
        IGITransactionHistoryFragment frag = new IGITransactionHistoryFragment();
        Bundle bundle = new Bundle();
        // ArrayList is Serializable, so the list can go into the arguments directly. Saving the
        // bundle also needs each IGITransaction to be serializable.
        bundle.putSerializable("transactions", transactions);
        frag.setArguments(bundle);
        return frag;
    }

    public IGISettingsFragment getSettingsFragment() {
        return new IGISettingsFragment();
    }

    public IGIMarketplaceFragment getMarketplaceFragment(){
        return new IGIMarketplaceFragment();
    }

    public IGIDigitalPortfolioFragment getDigitalPortfolioFragment(){
        return new IGIDigitalPortfolioFragment();
    }
    public IGIRecentTransactionsFragment getRecentTransactionsFragment(){
        return new IGIRecentTransactionsFragment();
    }

    public IGIUserProfileFragment getUserProfileFragment(){
        return new IGIUserProfileFragment();
    }

    public IGIEditProfileFragment getEditProfileFragment(){
        return new IGIEditProfileFragment();
    }

    public IGIFavSelectionFragment getFavoriteSelectionFragment(){
        return new IGIFavSelectionFragment();
    }


    /**
     * Fills subDomain into the host template string resource with String.format. Example: a
     * template with one %s and subDomain "demo" gives the template with "demo" in place of %s. Any
     * mode other than production uses the sandbox template, and sdkMode must be set.
     */
    public String host(){
        if (this.sdkMode.equals(QUADATRO_PRODUCTION_MODE)){
            return String.format(context.getString(R.string.quadatro_production_host), this.subDomain);
        }
        return String.format(context.getString(R.string.quadatro_sandbox_host), this.subDomain);
    }

    /**
     * Activities forward their onActivityResult here. The request code alone decides which
     * registered callback gets the result.
     */
    public void onIGIActivityResult(int requestCode, int resultCode, Intent data) {

        // 3003 is the payment session request code; everything else comes from the image picker
        if (requestCode == 3003) {
            if (this.onPaymentSessionResultCallback != null) {
                this.onPaymentSessionResultCallback.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            if (this.onImagePickerResultCallback != null) {
                this.onImagePickerResultCallback.onActivityResult(requestCode,resultCode,data);
            }
        }
    }


    /**
     * Clears every key in the app's default SharedPreferences, not only this SDK's keys, and drops
     * currentUser. apply() writes in the background. Afterwards the methods that read currentUser
     * throw until the next login.
     */
    public void logOut() {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        preferences.clear();
        preferences.apply();
        this.currentUser = null;
    }

    /**
     * Normalizes the reply so only one side is set: the object with a null error on success, or a
     * null object with the error on failure. No initialization or session check is made here.
     */
    public void requestPasswordResetForEmail(String email, IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().requestPasswordResetForEmail(email, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                        if (error == null){
                            callback.responseReceived(object,null);
                        } else {
                            callback.responseReceived(null,error);
                        }
            }
        });
    }


    /**
     * Uses the same one-sided normalization as requestPasswordResetForEmail, which most of the
     * remaining calls share. Requires currentUser.
     */
    public void getCurrentUserFavoriteSportsWithCallback(IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().getCurrentUserFavoriteSports(this.currentUser.accessToken, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                if (error == null){
                    callback.responseReceived(object,null);
                } else {
                    callback.responseReceived(null,error);
                }
            }
        });
    }

    public void getCurrentUserFavoriteTeamsWithCallback(IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().getCurrentUserFavoriteTeams(this.currentUser.accessToken, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                if (error == null){
                    callback.responseReceived(object,null);
                } else {
                    callback.responseReceived(null,error);
                }
            }
        });
    }

    public void getAllSportsWithCallback(IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().getAllSports(this.currentUser.accessToken, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                if (error == null){
                    callback.responseReceived(object,null);
                } else {
                    callback.responseReceived(null,error);
                }
            }
        });
    }


    /**
     * sport is forwarded as given.
     */
    public void getAllTeamsForSport(String sport, IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().getAllTeamsForSport(this.currentUser.accessToken, sport, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                if (error == null){
                    callback.responseReceived(object,null);
                } else {
                    callback.responseReceived(null,error);
                }
            }
        });
    }

    public void getAllTeamsWithCallback(IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().getAllTeams(this.currentUser.accessToken, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                if (error == null){
                    callback.responseReceived(object,null);
                } else {
                    callback.responseReceived(null,error);
                }
            }
        });
    }

    /**
     * The mark and unmark calls for sports and teams share this shape: the token comes from
     * currentUser, the id is forwarded, and the reply is normalized to one side.
     */
    public void markSportAsFavoriteWithSportId(String sportId, IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().markSportAsFavorite(this.currentUser.accessToken, sportId, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                if (error == null) {
                    callback.responseReceived(object, null);
                } else {
                    callback.responseReceived(null, error);
                }
            }
        });

    }

    public void unmarkSportAsFavoriteWithSportId(String sportId, IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().unmarkSportAsFavorite(this.currentUser.accessToken, sportId, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                if (error == null) {
                    callback.responseReceived(object, null);
                } else {
                    callback.responseReceived(null, error);
                }
            }
        });

    }

    public void markTeamAsFavoriteWithTeamId(String teamId, IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().markTeamAsFavorite(this.currentUser.accessToken,teamId, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                if (error == null) {
                    callback.responseReceived(object, null);
                } else {
                    callback.responseReceived(null, error);
                }
            }
        });

    }

    public void unmarkTeamAsFavoriteWithTeamId(String teamId, IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().unmarkTeamAsFavorite(this.currentUser.accessToken,teamId, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                if (error == null) {
                    callback.responseReceived(object, null);
                } else {
                    callback.responseReceived(null, error);
                }
            }
        });

    }


    /**
     * Sends the on/off flag with the current user's token and returns a normalized reply.
     */
    public void enableNotifications(boolean enableNotifications, IGIManagerCallback callback) {
        IGIWebServicesClient.getInstance().enableNotificationsAccessToken(this.currentUser.accessToken,enableNotifications, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                if (error == null) {
                    callback.responseReceived(object, null);
                } else {
                    callback.responseReceived(null, error);
                }
            }
        });
    }

    /**
     * Unlike getCompanySettings, it reads no fields from the reply and passes it through whole,
     * errors included.
     */
    public void getSettings(IGIManagerCallback callback) {
        IGIWebServicesClient.getInstance().getSettings(new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                callback.responseReceived(object, error);
            }
        });
    }

    /**
     * Reads no currentUser field and returns a normalized reply.
     */
    public void getMarketplaceItemsWithCallback(IGIManagerCallback callback) {
        IGIWebServicesClient.getInstance().getMarketplaceItemsWithCallback(new IGIWebServicesCallback() {
          @Override
          public void responseReceived(Object object, JSONObject error, int statusCode) {
              if (error == null) {
                  callback.responseReceived(object, null);
              } else {
                  callback.responseReceived(null, error);
              }
          }
      });
    }


    public void getRecentTransactionsWithCallback(IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().getRecentTransactionsWithCallback(new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                if (error == null) {
                    callback.responseReceived(object, null);
                } else {
                    callback.responseReceived(null, error);
                }
            }
        });
    }

    /**
     * Reads no currentUser field, so it does not depend on a loaded session. txid is passed
     * through as a long.
     */
    public void getTransactionHistoryWithItemId(String eventItemId, String itemType, String assetId, long txid, IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().getTransactionHistoryWithAccessToken(eventItemId,itemType,assetId,txid, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                if (error == null) {
                    callback.responseReceived(object, null);
                } else {
                    callback.responseReceived(null, error);
                }
            }
        });
    }

    /**
     * The start and end times are sent as Date objects, with no check here that one comes before
     * the other. Requires currentUser.
     */
    public void offerItemForTradeWithEventItemId(String interactiveItemId, String eventItemId,String swapItemId, String appGroupId, Date startTime, Date endTime, IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().offerItemForTradeWithAccessToken(this.currentUser.accessToken,interactiveItemId,eventItemId,swapItemId,appGroupId,startTime,endTime, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                if (error == null) {
                    callback.responseReceived(object, null);
                } else {
                    callback.responseReceived(null, error);
                }
            }
        });
    }

    /**
     * Requires currentUser and returns a normalized reply.
     */
    public void getMyDigitalItemsWithCallback(IGIManagerCallback callback){
        IGIWebServicesClient.getInstance().getMyDigitalItemsWithAccessToken(this.currentUser.accessToken, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                if (error == null) {
                    callback.responseReceived(object, null);
                } else {
                    callback.responseReceived(null, error);
                }
            }
        });
    }

    public void isOwnerOfDigitalAssetWithSkuId(String skuId, IGIManagerCallback callback) {
        // The result object is passed back as is, without reading it here.
        IGIWebServicesClient.getInstance().isOwnerOfDigitalAssetWithAccessToken(this.currentUser.accessToken, skuId, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
                if (error == null) {
                    callback.responseReceived(object, null);
                } else {
                    callback.responseReceived(null, error);
                }
            }
        });
    }

    /**
     * Joins the mode's ledger host resource and assetId with a slash. Example: asset id "a9"
     * becomes that host followed by "/a9". It uses the same mode rule as host().
     */
    public String quantumLedgerExplorerUrl(String assetId) {

        String formattedUrl = null;
        if (this.sdkMode.equals(QUADATRO_PRODUCTION_MODE)){
            formattedUrl = String.format("%s/%s", context.getString(R.string.quadatro_production_ledger_host), assetId);
        } else {
            formattedUrl = String.format("%s/%s", context.getString(R.string.quadatro_sandbox_ledger_host), assetId);
        }
        return formattedUrl;
    }



    /**
     * Reads the first entry of errors, the shape errorObject builds. Returns an empty string and
     * prints the stack trace when the array is missing. error must be non-null, and the entry is
     * cast to String.
     */
    public String getErrorMessage(JSONObject error){
        String errorMessage = "";
        try {
            errorMessage = (String) error.getJSONArray("errors").get(0);
            // Echoes the message to standard output without a newline.
            System.out.print(errorMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorMessage;
    }

}
