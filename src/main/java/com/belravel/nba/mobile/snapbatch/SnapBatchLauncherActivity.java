/*
 * Launches the SnapBatch trivia game. onCreate shows a spinner and passes this activity and the
 * Facebook app id from resources to SnapBatch_Init. The title bar shows "Real-Time Trivia".
 */
package com.belravel.nba.mobile.snapbatch;

import android.os.Bundle;

import com.fenbenor.cavaliers.R;
import com.games.snapbatch.SnapBatch_Init;
import com.belravel.common.android.ui.Titlebar;
import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * Activity for launching the SnapBatch game
 */

public class SnapBatchLauncherActivity extends YinzMenuActivity
{
	public static final String GCM_SB_ACTION_KEY = "sb_action";
	
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        this.postShowSpinner();
        new SnapBatch_Init(this).Init(this.getResources().getString( R.string.facebook_app_id ));
    }
    
    @Override
    protected void populateTitlebar() {
    	super.populateTitlebar();
    	titlebar.setCenterTitleAndWidth("Real-Time Trivia", Titlebar.LABEL_WIDTH_ONE_BUTTON);
    }
}
