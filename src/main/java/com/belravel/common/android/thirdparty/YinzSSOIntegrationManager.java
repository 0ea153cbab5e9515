package com.belravel.common.android.thirdparty;

import com.belravel.common.android.interfaces.YCProfileUpdateListener;
import com.belravel.common.android.util.DLog;

import java.util.ArrayList;
import java.util.List;

/**
 * This class houses the necessary methods and information related to the YinzSDK third party manager.
 * <p>
 *     It exposes the {@link YinzSSOIntegrationManager#init()} and {@link YinzSSOIntegrationManager#getInstance()} methods to the consuming class.
 * </p>
 */
public class YinzSSOIntegrationManager {

    /**
     * Keys looked up in the linked profile map, as YinzSSOIntegration does.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_YINZ_ID = "yinzid";
    public static final String KEY_SEGMENT = "segment";

    public static final String KEY_TICKETING_ID = "id_global";
    public static final String KEY_FACEBOOK_AGE_RANGE_MIN = "age_range_min";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_DOB = "birth_date";
    public static final String KEY_ADDRESS_STREET_1 = "address_street_1";
    public static final String KEY_ADDRESS_STREET_2 = "address_street_2";
    public static final String KEY_ADDRESS_CITY = "address_city";
    public static final String KEY_ADDRESS_DIVISION_1 = "profile_division_1";
    public static final String KEY_ADDRESS_POSTAL = "profile_postal";
    public static final String KEY_TIMESTAMP_EXPIRATION = "timestamp_expiration";
    public static final String KEY_PROFILE_IMAGE = "image_url";
    public static final String KEY_URBAN_AIRSHIP_CARD_URL = "wgu_card_android_url";
    public static final String KEY_URBAN_AIRSHIP_CARD_TIMESTAMP = "wgu_card_android_timestamp";
    public static final String KEY_STH_PLAN_NAME = "sth_plan_name";
    public static final String KEY_STH_PLAN_NAME_LONG = "sth_plan_name";
    public static final String KEY_VIDEO_FILTER_PRESETS = "filter_presets";
    public static final String KEY_FAVORITE_PLAYERS = "favorite_players";

    public static final String KEY_ABI_OPT_OUT = "abi_optout";
    public static final String KEY_INVISION_TOKEN = "token_auth";
    public static final String KEY_FF_LOGIN_TOKEN = "token_login_dcg";
    public static final String KEY_FF_HUB_URL = "url_login_dcg";
    public static final String KEY_PROFILE_PIC = "profile_pic";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_TM_ID_LINKS = "id_links";

    public static final String KEY_GALROTRO_CRM_ID = "galrotro_crm_id";

    /**
     * The default segment.
     */
    public static final String SEGMENT_DEFAULT = "DEFAULT";
    /**
     * The Facebook segment.
     */
    public static final String SEGMENT_FACEBOOK = "FACEBOOK";
    /**
     * The AXS segment.
     */
    public static final String SEGMENT_AXS = "AXS";
    /**
     * The Ticketmaster Archtics segment.
     */
    public static final String SEGMENT_TICKETMASTER_ARCTICS = "TICKETMASTER_ARCHTICS";
    /**
     * The Ticketmaster segment.
     */
    public static final String SEGMENT_TICKETMASTER = "TICKETMASTER";
    /**
     * The GalroTro segment.
     */
    public static final String SEGMENT_GALROTRO = "GALROTRO";
    /**
     * The Invision segment.
     */
    public static final String SEGMENT_INVISION = "INVISION";
    /**
     * The FiveHundredFriends segment.
     */
    public static final String SEGMENT_FIVEHUNDREDFRIENDS = "FIVEHUNDREDFRIENDS";
    /**
     * The user segment.
     */
    public static final String SEGMENT_USER = "USER";

    /**
     * The Gigya segment.
     */
    public static final String SEGMENT_GIGYA = "GIGYA";

    /**
     * The AWSCognito segment.
     */
    public static final String SEGMENT_AWSCOGNITO = "AWSCOGNITO";

    /**
     * The Janrain segment.
     */
    public static final String SEGMENT_JANRAIN = "JANRAIN";

    /**
     * The BelraVel segment.
     */
    public static final String SEGMENT_BELRAVEL = "BELRAVEL";

    /**
     * The combined segment.
     */
    public static final String SEGMENT_COMBINED = "COMBINED";

    /**
     * A custom segment for the Sixth Man data structure.
     */
    public static final String SEGMENT_PHX_SIXTHMAN = "SIXTHMAN-NBA_PHX";


    /**
     * The singleton instance of this class.
     * @see YinzSSOIntegrationManager#init()
     * @see YinzSSOIntegrationManager#getInstance()
     */
    private static YinzSSOIntegrationManager INSTANCE;

    /**
     * The constant for the log Tag.
     */
    private static final String TAG = "YinzSSOIntegrationManager";

    /**
     * The list of listeners.
     */
    private List<YCProfileUpdateListener> listeners = new ArrayList<YCProfileUpdateListener>();



    /**
     * Initializes the singleton instance of this class.
     */
    public static void init() {
        // Calling init again keeps the existing instance, since getInstance only creates one while
        // INSTANCE is null.
        INSTANCE = getInstance();
    }

    /**
     * Gets the INSTANCE of this class.
     *
     * @return The INSTANCE of this class.
     */
    public static YinzSSOIntegrationManager getInstance() {
        // Logs on every call, including each addListener.
        DLog.v(TAG, "Getting YinzSDKIntegrationManager instance.");
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (INSTANCE == null) {
            synchronized (YinzSSOIntegrationManager.class) {
                if (INSTANCE == null)
                    INSTANCE = new YinzSSOIntegrationManager();
            }
        }

        return INSTANCE;
    }


    public void addListener(YCProfileUpdateListener listener) {
        // Adds to the singleton's list rather than this object's, creating the singleton if
        // needed; duplicates and null are kept as given.
        getInstance().listeners.add(listener);
    }

    public List<YCProfileUpdateListener> getListeners(){
        // Reads INSTANCE without creating it, so before init or getInstance has run this throws
        // NullPointerException. The live list is returned, so changes to it change the registered
        // listeners.
        return INSTANCE.listeners;
    }

    public boolean isTicketingSegment(String segment){
        // Exact, case-sensitive match against the AXS, Ticketmaster Archtics, Ticketmaster and
        // GalroTro segments only; a null segment throws NullPointerException.
        return segment.equals(YinzSSOIntegrationManager.SEGMENT_AXS) || segment.equals(YinzSSOIntegrationManager.SEGMENT_TICKETMASTER_ARCTICS) || segment.equals(YinzSSOIntegrationManager.SEGMENT_TICKETMASTER) || segment.equals(YinzSSOIntegrationManager.SEGMENT_GALROTRO);
    }

}
