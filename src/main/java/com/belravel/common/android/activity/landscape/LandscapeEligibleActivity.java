package com.belravel.common.android.activity.landscape;

import android.content.res.Configuration;
import android.os.Bundle;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

import java.util.HashMap;

/**
 * Base of a screen that may turn to landscape. Its state survives the turn in a retained map: the
 * screen puts its fields into it in saveConfigInfo, and retrieveConfigInfo gives them back to the
 * recreated screen when it starts, before its views are built.
 */
public abstract class LandscapeEligibleActivity extends YinzMenuActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        HashMap<String, Object> retainMap = (HashMap<String, Object>) getLastCustomNonConfigurationInstance();
        if (retainMap != null) retrieveConfigInfo(retainMap);
        super.onCreate(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        HashMap<String, Object> retainMap = new HashMap<String, Object>();
        saveConfigInfo(retainMap);
        return retainMap;
    }

    protected void saveConfigInfo(HashMap<String, Object> retainMap) {
    }

    protected void retrieveConfigInfo(HashMap<String, Object> retainMap) {
    }

    protected boolean isPortraitOrientation() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
