package com.cyberen.sdk.ui;

import android.view.View;
import android.view.ViewGroup;

import com.cyberen.sdk.core.Sonic;
import com.cyberen.sdk.core.objects.SonicCodeHeard;
import com.cyberen.sdk.core.objects.SonicContent;
import com.cyberen.sdk.ui.activities.SonicContentNavigatorActivity;
import com.cyberen.sdk.ui.activities.SonicContentWebViewActivity;

public interface SonicUIClient {

    //Custom Notification Properties
    public Boolean didHearCode(Sonic code, SonicCodeHeard codeHeard);                   // Option to override default notification procedure
    public int getNotificationIconResourceId();                                         // return R.drawable.iconResource
    /**
     * Overload keyed by a title and a long value instead of a SonicCodeHeard event.
     */
    public Boolean didHearCode(Sonic code, String title, long authentication); // Option to override default notification procedure


    //Cards
    public void decorateContentWebViewActivity(SonicContentWebViewActivity sonicWebView);           // Add a style to the web view
    /**
     * Receives the activity instance directly, so changes apply to that live screen.
     */
    public void decorateContentNavigatorActivity(SonicContentNavigatorActivity sonicNavigationView);// Modify content list

    // Content List Row Modification
    public android.view.View getContentNavigatorRowView(View convertView, ViewGroup parent, SonicContent content);  // Custom Row overrides the default and fills in the info required from the SonicContent
}
