/*
 * Sets up the Amgr SDK from the launching intent, a loaded config node and app resources, then
 * hosts its gateway fragment. onCreate reads the title and analytics key, fills an AmgrConfig,
 * calls AmgrGlobal.initialize, and adds AmgrSdkGatewayFragment to the container view. The SDK
 * reports back through onAmgrSdkEvent. Only login results are acted on, and a failed login shows a
 * popup.
 */
package com.belravel.nba.mobile.tickets.hub;

import android.content.Intent;
import android.os.Bundle;

import com.fenbenor.cavaliers.R;
import com.dranotix.amgr.sdk.app.AmgrConfig;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.fragment.AmgrSdkGatewayFragment;
import com.dranotix.amgr.sdk.objects.AmgrSdkEvent;
import com.dranotix.amgr.sdk.objects.AmgrSdkLoginEvent;
import com.belravel.common.android.ui.Titlebar;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.common.android.xml.Node;

public class TicketMasterLauncherActivity extends YinzMenuActivity implements AmgrSdkGatewayFragment.OnAmgrSdkEventListener {

    public static String EXTRA_TITLE = "tm manager activity extra title";
    public static String EXTRA_ANALYTICS_MAJOR_RES = "tm manager activity extra analytics major res";

    private String page_title;
    private String analyticsMajorRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so both fields are already set if the base
        // class calls populateTitlebar or getAnalyticsMajorString during its own onCreate; either
        // is null when the launcher left it out.
        Intent i = getIntent();
        page_title = i.getStringExtra(EXTRA_TITLE);
        analyticsMajorRes = i.getStringExtra(EXTRA_ANALYTICS_MAJOR_RES);

        super.onCreate(savedInstanceState);

        Node tmConfig = ConfigLoader.retrieveConfig("ticketmaster_manager_config");

        AmgrConfig config = new AmgrConfig();

        //add primary color
        config.setPrimaryColor(getResources().getColor(R.color.team_primary));

        // Both flags and the two text values come from child nodes of the
        // "ticketmaster_manager_config" node loaded above.
        config.setShowAccountLink(tmConfig.getBooleanChildWithName("ShowAccountLink"));
        config.setShowNavigation(tmConfig.getBooleanChildWithName("ShowNavigation"));
        // The team name is read through com.unity3d.player.R rather than the imported R.
        config.setTeamName(getResources().getString(com.unity3d.player.R.string.app_name));
        config.setTeamNumber(tmConfig.getTextForChild("TeamPhoneNumber"));
        config.setTicketMasterId(tmConfig.getTextForChild("TicketmasterTeamId"));

        DLog.v("TM CONFIG OPTIONS: ");
        DLog.v("TEAM NAME: " + config.getTeamName());
        DLog.v("TM ID: " + config.getTicketMasterId());
        DLog.v("TEAM PRIMARY: " + config.getPrimaryColor());
        DLog.v("TEAM PHONE: " + config.getTeamNumber());
        DLog.v("SHOW ACCOUNT: " + config.getShowAccountLink());
        DLog.v("SHOW NAVIGATION: " + config.getShowNavigation());

        // The SDK is initialized with the finished config before its fragment is fetched below.
        AmgrGlobal.initialize(this,config);

        // Get the SDK Fragment, which provides callback
        // functionality in onAmgrSdkEvent.
        try {
            AmgrSdkGatewayFragment fragment = AmgrSdkGatewayFragment.getInstance();
            // On recreation the fragment manager restores fragments it already holds, so adding
            // only on a fresh start keeps a second gateway fragment out of the container.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            }
        }catch(Exception e){
            // Any failure while getting or adding the fragment is logged, and the activity stays
            // open without it.
            DLog.e("Error starting TM Manager SDK",e);
        }
    }

    @Override
    protected void populateTitlebar() {
        super.populateTitlebar();
        // Shows the EXTRA_TITLE value, which is null when the launcher did not pass one.
        titlebar.setCenterTitleAndWidth(page_title, Titlebar.LABEL_WIDTH_ONE_BUTTON);

        DLog.v("SET PAGE TITLE: " + page_title);


    }

    @Override
    protected void populateViews() {
        super.populateViews();
        // This layout must contain the view with id container, because onCreate adds the SDK
        // fragment to it.
        setContentView(R.layout.ticketmaster_manager_activity);
    }

    @Override
    protected String getAnalyticsMajorString() {
        return analyticsMajorRes;
    }


    /**
     * Events other than login are ignored. A successful login takes no further action, and only a
     * failure is shown to the user.
     */
    @Override
    public void onAmgrSdkEvent(AmgrSdkEvent event) {

        // An example of handling callback events
        if (event instanceof AmgrSdkLoginEvent) {
            AmgrSdkLoginEvent loginEvent = (AmgrSdkLoginEvent) event;
            if (loginEvent.isSuccess) {
                // Login Success
                String email = loginEvent.email;
            } else {
                // Login Failed
                Popup.popup(this, "Login Failed", "Please check your username and password and try again");
            }
        }

    }

}
