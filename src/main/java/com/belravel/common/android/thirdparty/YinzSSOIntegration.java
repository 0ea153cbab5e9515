/*
 * Caches profile values from a string map into protected string fields for subclasses to read,
 * using key constants from YinzSSOIntegrationManager. The logout callback only writes a log line.
 * The profile callback logs every argument but acts on the map alone. Given a non-empty map, it
 * keeps a reference to it and copies each of seven known keys into the matching field.
 */
package com.belravel.common.android.thirdparty;

import com.belravel.common.android.interfaces.YCProfileUpdateListener;
import com.belravel.common.android.util.DLog;

import java.util.HashMap;

public class YinzSSOIntegration implements YCProfileUpdateListener {

    protected static final String TAG = "YinzSSOIntegration";

    protected HashMap<String, String> profileMap;

    /**
     * Fields start as empty strings, not null. A key that is present but holds a null value still
     * overwrites its field with null.
     */
    protected String email = "";
    protected String firstName = "";
    protected String lastName = "";
    protected String sdkID = "";
    protected String yinzID = "";
    protected String phoneNumber = "";
    protected String sgCRMID = "";

    @Override
    public void ycSSOLogout() {
        DLog.v(TAG, "Logging third parties out due to YC SSO logout");
    }

    @Override
    public void linkedProfileAvailable(boolean success, boolean profileLinked, String relevantSegment, HashMap<String, String> profileMap) {
        DLog.v(TAG, "Success: " + success + "\nLinked: " + profileLinked + "\nSegment: " + relevantSegment + "\nProfile Values: " + profileMap);
        // A null or empty map changes nothing, so the earlier map reference and field values stay.
        if (profileMap != null && !profileMap.isEmpty()) {
            this.profileMap = profileMap;

            // A key missing from the map leaves its field at the previous value rather than
            // clearing it.
            if (profileMap.containsKey(YinzSSOIntegrationManager.KEY_EMAIL)) {
                email = profileMap.get(YinzSSOIntegrationManager.KEY_EMAIL);
            }
            if (profileMap.containsKey(YinzSSOIntegrationManager.KEY_FIRST_NAME)) {
                firstName = profileMap.get(YinzSSOIntegrationManager.KEY_FIRST_NAME);
            }
            if (profileMap.containsKey(YinzSSOIntegrationManager.KEY_LAST_NAME)) {
                lastName = profileMap.get(YinzSSOIntegrationManager.KEY_LAST_NAME);
            }
            if (profileMap.containsKey(YinzSSOIntegrationManager.KEY_TICKETING_ID)) {
                sdkID = profileMap.get(YinzSSOIntegrationManager.KEY_TICKETING_ID);
            }
            if (profileMap.containsKey(YinzSSOIntegrationManager.KEY_YINZ_ID)) {
                yinzID = profileMap.get(YinzSSOIntegrationManager.KEY_YINZ_ID);
            }

            if(profileMap.containsKey(YinzSSOIntegrationManager.KEY_PHONE)){
                phoneNumber = profileMap.get(YinzSSOIntegrationManager.KEY_PHONE);
            }

            if(profileMap.containsKey(YinzSSOIntegrationManager.KEY_GALROTRO_CRM_ID)){
                sgCRMID = profileMap.get(YinzSSOIntegrationManager.KEY_GALROTRO_CRM_ID);
            }
        }
    }
}
