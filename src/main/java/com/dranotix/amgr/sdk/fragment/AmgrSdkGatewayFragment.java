package com.dranotix.amgr.sdk.fragment;

import android.support.v4.app.Fragment;

import com.dranotix.amgr.sdk.objects.AmgrSdkEvent;

public class AmgrSdkGatewayFragment extends Fragment {

    /**
     * Returns a new fragment on every call; no instance is shared.
     */
    public static AmgrSdkGatewayFragment getInstance() {
        return new AmgrSdkGatewayFragment();
    }

    public interface OnAmgrSdkEventListener {
        public void onAmgrSdkEvent(AmgrSdkEvent event);
    }
}
