package com.belravel.nba.mobile.application.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.belravel.common.android.thirdparty.YinzSSOIntegrationManager;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.data.ProfileValue;
import com.fenbenor.cavaliers.R;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Adds the member's Wine & Gold United card to the phone's wallet. Urban Airship makes the card a
 * wallet pass; its link is in the signed-in account's profile (wgu_card_android_url) and is opened,
 * so the wallet app saves the pass. Without a card, the screen says so.
 */
public class AddToWalletUrbanAirshipActivity extends YinzMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSpinner();
        BelravelAccountManager.getProfileSegmentObservable(YinzSSOIntegrationManager.SEGMENT_AWSCOGNITO)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profile -> {
                    if (isDestroyed()) return;
                    hideSpinner();
                    ProfileValue card = profile.get(YinzSSOIntegrationManager.KEY_URBAN_AIRSHIP_CARD_URL);
                    if (card != null && !TextUtils.isEmpty(card.value)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(card.value)));
                        finish();
                    } else {
                        ((TextView) findViewById(R.id.no_content_text)).setText(R.string.wgu_no_wallet_card);
                    }
                });
    }

    @Override
    protected void populateViews() {
        setContentView(R.layout.no_content);
    }
}
