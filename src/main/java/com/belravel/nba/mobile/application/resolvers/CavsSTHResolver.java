/*
 * Resolves URLs for the STH_HUB, TM_HUB and STH_EXCLUSIVES features into an Intent. When the
 * STH_HUB feature requires SSO and the user is not authenticated, it returns the account manager's
 * landing page. Otherwise it opens the barcode, exclusive-content or hub screen and passes along
 * the parsed title and URL.
 */
package com.belravel.nba.mobile.application.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobile.application.activity.WGUHubActivity;
import com.belravel.nba.mobile.tickets.hub.ExclusiveContentHomeActivity;
import com.belravel.nba.mobile.tickets.hub.STHBarcodeActivity;

public class CavsSTHResolver extends AbstractYcUrlResolver {
    @Override
    public String[] getFeatures() {
        return new String[]{"STH_HUB", "TM_HUB", "STH_EXCLUSIVES"};
    }

    @Override
    public Intent resolve(YCUrl url, Context c) {

        // Both checks use STH_HUB even when the URL's feature is TM_HUB or STH_EXCLUSIVES.
        final boolean isSSOFeature = BelravelAccountManager.isSSOFeature(SSOConfigData.SSOFeatureType.STH_HUB);
        final boolean isAuthed = BelravelAccountManager.isFeatureAuthenticated(SSOConfigData.SSOFeatureType.STH_HUB);

        parseYCUrl(url);
        // The value is compared ignoring case, so true, True and TRUE all launch the barcode screen.
        boolean shouldLaunchBarcode = "TRUE".equalsIgnoreCase(url.getQueryParameter("shouldLaunchBarCode"));

        DLog.v("SSO", "Loading sth hub from yc url, isSSOFeature?: " + isSSOFeature + " is authed: " + isAuthed);

        Intent intent = null;
        if (isSSOFeature && !isAuthed) {
            intent = BelravelAccountManager.initLandingPage(c, SSOConfigData.SSOFeatureType.STH_HUB, url, false);
        } else {
            // The barcode flag wins over the feature: STH_EXCLUSIVES with shouldLaunchBarCode=true
            // opens STHBarcodeActivity, while TM_HUB and STH_HUB without the flag both open
            // WGUHubActivity.
            if (shouldLaunchBarcode) {
                intent = new Intent(c, STHBarcodeActivity.class);
            } else if (feature.equals("STH_EXCLUSIVES")) {
                intent = new Intent(c, ExclusiveContentHomeActivity.class);
            } else {
                intent = new Intent(c, WGUHubActivity.class);
            }
            //TODO: Move this string to a constant
            if (!TextUtils.isEmpty(title))
                intent.putExtra("Ticket hub home activity title", title);

            // this.url is the inherited field read after parseYCUrl, not the YCUrl parameter; an
            // empty value adds no extra.
            if(!TextUtils.isEmpty(this.url))
                intent.putExtra("Ticket hub home url", this.url);
        }

        return intent;
    }
}
