/*
 * Holds the signed-in account in static fields mirrored to a private preferences file, and talks
 * to the sign-on server through request, which adds the app id and, once signed in, the ticket to
 * every call. Sign-in, registration and linking all go through accountRequest, whose good answers
 * go to signedIn to replace the ticket, id and linked kinds and to notify the profile listeners.
 * The SSO config is fetched into a volatile field; its lookups give null, false or defaults until
 * it arrives. init must run first, since request and signedIn use what it sets.
 */
package com.belravel.nba.mobile.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.belravel.common.android.interfaces.YCProfileUpdateListener;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.thirdparty.YinzSSOIntegrationManager;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.api.AccountRequestType;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;
import com.belravel.nba.mobile.accounts.data.Personalization;
import com.belravel.nba.mobile.accounts.data.ProfileData;
import com.belravel.nba.mobile.accounts.data.RegistrationData;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobile.application.sso.AWSCognitoSSoActivity;
import com.belravel.nba.mobile.application.sso.CavsGigyaSSOActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.fenbenor.cavaliers.R;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The signed-in account, kept between runs, and the sign-on server (string signon_server_url):
 * sign-in, registration and account links, the account's profile segments, and the app's SSO
 * config (workflows, features that need an account, landing promos, personalizations), which init
 * starts loading. Listeners hear back on the main thread.
 */
public class BelravelAccountManager {

    /**
     * Called on the main thread by accountRequest: onSuccess gets the new ticket as its payload,
     * onFailure gets the HTTP code and the server's parsed error.
     */
    public interface AccountRequestListener {
        void onSuccess(AccountRequestType type, Object payload);

        void onFailure(AccountRequestType type, int error, SSOErrorResponse errorResponse);
    }

    public static final String HEADER_TICKET = "X-BelraVel-Ticket";
    private static final String PREFS_FILE = "belravel account preferences";
    private static final String PREF_TICKET = "access ticket";
    private static final String PREF_YINZ_ID = "yinz id";
    /**
     * Stored as a string set of AuthenticationType names, read back into linkedAccounts by init.
     */
    private static final String PREF_LINKED = "linked accounts";

    /** An account is signed in. */
    public static boolean isUserAuthenticated = false;

    /**
     * Set from the preferences by init and replaced by signedIn, which also writes them back.
     */
    private static SharedPreferences prefs;
    private static String serverUrl;
    private static String accessTicket;
    private static String yinzId;
    /** The kinds of account (AuthenticationType names) the signed-in account is linked with. */
    private static Set<String> linkedAccounts = new HashSet<String>();
    /**
     * volatile because configObservable writes it on an io thread while any thread may read it;
     * readers copy it to a local first, so one call works on one config.
     */
    private static volatile SSOConfigData ssoConfig;

    /**
     * A stored ticket counts as signed in without being checked with the server. The config is
     * cleared and loaded again; the subscription has no handlers, so the result only lands in
     * ssoConfig.
     */
    public static void init(Context context) {
        serverUrl = context.getString(R.string.signon_server_url);
        prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        accessTicket = prefs.getString(PREF_TICKET, null);
        yinzId = prefs.getString(PREF_YINZ_ID, null);
        // Copied because the set returned by getStringSet must not be changed.
        linkedAccounts = new HashSet<String>(prefs.getStringSet(PREF_LINKED, Collections.<String>emptySet()));
        isUserAuthenticated = !TextUtils.isEmpty(accessTicket);
        ssoConfig = null;
        configObservable().subscribe();
    }

    public static String getCachedAccessTicket() {
        return accessTicket;
    }

    public static String getYinzId() {
        return yinzId;
    }

    /** The SSO config, or null while it is not loaded. */
    public static SSOConfigData getSSOConfig() {
        return ssoConfig;
    }

    /** The workflow of this type, once the SSO config is loaded; nothing when it has none. */
    public static Observable<SSOConfigData.Workflow> getWorkflowObservable(final SSOConfigData.WorkflowType type) {
        // Emits at once when the config is already loaded; otherwise it waits for a load started
        // by this subscription, and emits nothing if that load fails or the config has no workflow
        // of this type.
        return configObservable().map(config -> findWorkflow(config, type)).filter(workflow -> workflow != null);
    }

    public static SSOConfigData.Workflow getWorkflow(SSOConfigData.WorkflowType type) {
        return findWorkflow(ssoConfig, type);
    }

    public static SSOConfigData.PromoConfig getLandingPromoConfig(String featureId) {
        SSOConfigData config = ssoConfig;
        return config == null || config.promos == null || featureId == null ? null : config.promos.get(featureId);
    }

    /** The settings of this kind of account; without any, empty ones. */
    public static SSOConfigData.AuthAccountConfig getAuthAccountConfig(AuthenticationType type) {
        SSOConfigData config = ssoConfig;
        SSOConfigData.AuthAccountConfig accountConfig = config == null || config.authAccounts == null ? null : config.authAccounts.get(type);
        // A fresh default instead of null, so callers can read its fields without a null check.
        return accountConfig == null ? new SSOConfigData.AuthAccountConfig() : accountConfig;
    }

    public static List<Personalization> getPersonalizations() {
        SSOConfigData config = ssoConfig;
        return config == null ? null : config.personalizations;
    }

    /** The feature needs a signed-in account. */
    public static boolean isSSOFeature(SSOConfigData.SSOFeatureType type) {
        // False for every feature until the config is loaded.
        return findFeature(type) != null;
    }

    /** The signed-in account is linked with the kind of account the feature needs. */
    public static boolean isFeatureAuthenticated(SSOConfigData.SSOFeatureType type) {
        SSOConfigData.Feature feature = findFeature(type);
        // All four must hold: the feature is in the config, an account is signed in, the feature
        // names an account kind, and that kind's name is in linkedAccounts; a GIGYA feature passes
        // only when "GIGYA" is linked.
        return feature != null && isUserAuthenticated && feature.authenticationType != null
                && linkedAccounts.contains(feature.authenticationType.name());
    }

    /**
     * The sign-in page of the feature, for the kind of account it needs; after the sign-in it opens
     * featureUrl. With launch, the page is started here too.
     */
    public static Intent initLandingPage(Context context, SSOConfigData.SSOFeatureType type, YCUrl featureUrl, boolean launch) {
        SSOConfigData.Feature feature = findFeature(type);
        String url = featureUrl == null ? null : featureUrl.getSourceUrl();
        Intent intent;
        // The screen is picked by the account kind the feature needs; an unknown feature, or one
        // needing any other kind, gets YCLoginActivity, which is not given featureUrl.
        if (feature != null && feature.authenticationType == AuthenticationType.AWSCOGNITO) {
            intent = new Intent(context, AWSCognitoSSoActivity.class);
            intent.putExtra(AWSCognitoSSoActivity.EXTRA_FEATURE_ID, type.name());
            if (url != null) intent.putExtra(AWSCognitoSSoActivity.AWS_COGNITO_SSO_FEATURE_YCURL, url);
        } else if (feature != null && feature.authenticationType == AuthenticationType.GIGYA) {
            intent = new Intent(context, CavsGigyaSSOActivity.class);
            if (url != null) intent.putExtra(CavsGigyaSSOActivity.GIGYA_SSO_FEATURE_YCURL, url);
        } else {
            intent = new Intent(context, YCLoginActivity.class);
        }
        if (launch) {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return intent;
    }

    public static void authenticateUser(AuthenticationType type, AccountRequestListener listener, AccountCredentials credentials) {
        accountRequest(AccountRequestType.AUTHENTICATE, "/authenticate", credentialsJson(type, credentials), type, listener);
    }

    /** Registers a new account of this kind and signs it in. */
    public static void registerGigyaUser(AuthenticationType type, AccountRequestListener listener, RegistrationData data) {
        JSONObject body = new JSONObject(data);
        try {
            // put throws only for a null name or a non-finite number, neither possible with this
            // fixed key, so the catch is never reached in practice.
            body.put("type", type.name());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        accountRequest(AccountRequestType.REGISTER, "/register", body, type, listener);
    }

    /** Links the signed-in account with another account, given by its credentials. */
    public static void linkAccount(AccountRequestListener listener, AccountCredentials credentials) {
        // Without credentials both the body and type are empty, so a success is reported to the
        // profile listeners under the generic segment.
        AuthenticationType type = credentials == null ? null : credentials.type;
        accountRequest(AccountRequestType.LINK_ACCOUNT, "/link", credentialsJson(type, credentials), type, listener);
    }

    /** The signed-in account's profile segment; empty when no account is signed in or the server has none. */
    public static Observable<ProfileData> getProfileSegmentObservable(final String segment) {
        // Runs on an io thread when subscribed; with no ticket no request is made.
        return Observable.fromCallable(() -> {
            ProfileData profile = null;
            if (!TextUtils.isEmpty(accessTicket)) {
                Connection connection = request("/profile", "&segment=" + Uri.encode(segment), null);
                if (connection.successfulResponse() && connection.data != null) {
                    profile = new Gson().fromJson(new String(connection.data, StandardCharsets.UTF_8), ProfileData.class);
                }
            }
            // Gives an empty ProfileData when there is no ticket, the request fails or Gson yields
            // null; malformed JSON ends the stream with an error instead.
            return profile == null ? new ProfileData() : profile;
        }).subscribeOn(Schedulers.io());
    }

    private static Observable<SSOConfigData> configObservable() {
        SSOConfigData loaded = ssoConfig;
        // Once loaded, the stored config is reused; until then each subscription sends its own
        // request, so concurrent callers may load it more than once.
        if (loaded != null) return Observable.just(loaded);
        return Observable.fromCallable(() -> {
            Connection connection = request("/config", "", null);
            if (!connection.successfulResponse() || connection.data == null) {
                // Thrown so the failure reaches onErrorResumeNext, which logs it and completes
                // empty instead of passing an error on.
                throw new IOException("SSO config: error " + connection.code);
            }
            SSOConfigData config = new Gson().fromJson(new String(connection.data, StandardCharsets.UTF_8), SSOConfigData.class);
            // Stored before emitting, so getSSOConfig and the other lookups see it once any
            // subscriber has it.
            ssoConfig = config;
            return config;
        }).subscribeOn(Schedulers.io()).onErrorResumeNext(e -> {
            DLog.e("SSO config not loaded", e);
            return Observable.<SSOConfigData>empty();
        });
    }

    private static SSOConfigData.Workflow findWorkflow(SSOConfigData config, SSOConfigData.WorkflowType type) {
        if (config != null && config.workflows != null) {
            for (SSOConfigData.Workflow workflow : config.workflows) {
                if (workflow.type == type) return workflow;
            }
        }
        return null;
    }

    private static SSOConfigData.Feature findFeature(SSOConfigData.SSOFeatureType type) {
        SSOConfigData config = ssoConfig;
        if (config != null && config.features != null) {
            for (SSOConfigData.Feature feature : config.features) {
                if (feature.type == type) return feature;
            }
        }
        return null;
    }

    private static JSONObject credentialsJson(AuthenticationType type, AccountCredentials credentials) {
        JSONObject body = new JSONObject();
        try {
            if (type != null) body.put("type", type.name());
            if (credentials != null) {
                body.putOpt("token", credentials.token);
                body.putOpt("email", credentials.email);
                body.putOpt("password", credentials.password);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return body;
    }

    /** POSTs the request on an io thread; a good answer signs the account in (or updates it). */
    private static void accountRequest(final AccountRequestType requestType, final String path, final JSONObject body,
                                       final AuthenticationType type, final AccountRequestListener listener) {
        Observable.fromCallable(() -> request(path, "", body.toString().getBytes(StandardCharsets.UTF_8)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connection -> {
                    // Success needs a successful response and an answer signedIn can parse; a good
                    // status with an unreadable body is reported as a failure.
                    String ticket = connection.successfulResponse() && connection.data != null ? signedIn(connection.data, type) : null;
                    if (ticket != null) {
                        if (listener != null) listener.onSuccess(requestType, ticket);
                    } else {
                        SSOErrorResponse error = SSOErrorResponse.fromResponse(connection.code, connection.data);
                        if (listener != null) listener.onFailure(requestType, connection.code, error);
                    }
                });
    }

    /** Keeps the account of the answer; tells the profile listeners of its profile. Returns its ticket, or null. */
    private static String signedIn(byte[] data, AuthenticationType type) {
        HashMap<String, String> profileMap = new HashMap<String, String>();
        try {
            JSONObject account = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // The ticket is required: without it getString throws and the whole answer counts as a
            // failure; the other fields are optional.
            accessTicket = account.getString("ticket");
            yinzId = account.optString("yinzId", null);
            Set<String> linked = new HashSet<String>();
            JSONArray linkedArray = account.optJSONArray("linked");
            for (int i = 0; linkedArray != null && i < linkedArray.length(); i++) linked.add(linkedArray.getString(i));
            linkedAccounts = linked;
            JSONObject profile = account.optJSONObject("profile");
            for (Iterator<String> keys = profile == null ? Collections.<String>emptyIterator() : profile.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each profile entry must be an object and only its "value" is kept:
                // {"city":{"value":"Akron"}} gives city mapped to Akron.
                profileMap.put(key, profile.getJSONObject(key).optString("value", null));
            }
        } catch (JSONException e) {
            DLog.e("Sign-on answer not understood", e);
            return null;
        }
        // The preferences are written only after the whole answer has parsed, so they never hold a
        // half-read account.
        isUserAuthenticated = true;
        prefs.edit().putString(PREF_TICKET, accessTicket).putString(PREF_YINZ_ID, yinzId)
                .putStringSet(PREF_LINKED, linkedAccounts).apply();
        // Listeners hear about the segment of the account kind used, or the generic segment when
        // none was given; the second flag says whether that kind is among the linked accounts.
        String segment = type == null ? YinzSSOIntegrationManager.SEGMENT_BELRAVEL : type.name();
        for (YCProfileUpdateListener listener : YinzSSOIntegrationManager.getInstance().getListeners()) {
            listener.linkedProfileAvailable(true, linkedAccounts.contains(segment), segment, profileMap);
        }
        return accessTicket;
    }

    /** A request to the sign-on server (blocking): POST with a JSON body, else GET; with the ticket when signed in. */
    public static Connection request(String path, String query, byte[] body) {
        // query must begin with "&" because the application parameter already opens the query
        // string: path "/profile" with "&segment=a%20b" gives
        // serverUrl/profile?application=ID&segment=a%20b.
        String url = serverUrl + path + "?application=" + Uri.encode(Config.APP_ID) + query;
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        // Without a ticket the call goes out anonymous; this is how every signed-in request
        // carries the account.
        if (!TextUtils.isEmpty(accessTicket)) headers.put(HEADER_TICKET, accessTicket);
        return ConnectionFactory.getConnection(url, body == null ? ConnectionFactory.RequestMethod.GET : ConnectionFactory.RequestMethod.POST,
                body, headers, null, false, false, true);
    }
}
