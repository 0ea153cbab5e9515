/*
 * Resolves WEBSITE_SSO URLs: a logged-in user, judged by a non-empty cached access ticket, gets a
 * WebActivity Intent carrying the parsed URL and an SSO flag set to true.
 */
package com.belravel.nba.mobile.application.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobile.web.WebActivity;

public class WGURSVPResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[]{"WEBSITE_SSO"};
    }

    @Override
    public Intent resolve(YCUrl url, Context context) {
        parseYCUrl(url);
        // Null and empty tickets both count as logged out.
        boolean isLoggedIn = !TextUtils.isEmpty(BelravelAccountManager.getCachedAccessTicket());

        Intent intent = null;
        if(isLoggedIn) {
            intent = new Intent(context, WebActivity.class);
            intent.putExtra("Web activity extra url", this.url);
            intent.putExtra("Web activity extra is sso", true);
        } else {
            // For a logged-out user initLandingPage is called for the SETTINGS feature with no
            // URL, and resolve returns null because intent stays unassigned.
            BelravelAccountManager.initLandingPage(context, SSOConfigData.SSOFeatureType.SETTINGS, null, true);
        }

        return intent;
    }

}
