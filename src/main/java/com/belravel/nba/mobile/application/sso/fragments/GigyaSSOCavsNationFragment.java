/*
 * Shows a yes/no question screen whose header image, title and description come from the
 * WorkflowStepConfig passed to newInstance, and reports the answer to the host. newInstance stores
 * the config in the arguments bundle, onCreate reads it back, and onCreateView fills the layout
 * from it. The host context is captured in onAttach when it implements CavsNationMember; it
 * receives true from the yes button and false from the no button.
 */
package com.belravel.nba.mobile.application.sso.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenbenor.cavaliers.R;
import com.squareup.picasso.Picasso;
import com.belravel.common.android.fragment.YinzSupportFragment;
import com.belravel.nba.mobile.accounts.data.SSOConfigData.WorkflowStepConfig;
import com.belravel.nba.mobile.application.sso.interfaces.CavsNationMember;

public class GigyaSSOCavsNationFragment extends YinzSupportFragment {

    WorkflowStepConfig config;
    CavsNationMember callback;

    /**
     * Puts the config under the "CONFIG" key that onCreate reads; because it travels in the
     * arguments bundle as a Serializable, it is still there when the fragment is recreated from
     * its arguments.
     */
    public static GigyaSSOCavsNationFragment newInstance(WorkflowStepConfig config) {
        Bundle args = new Bundle();
        args.putSerializable("CONFIG", config);
        GigyaSSOCavsNationFragment fragment = new GigyaSSOCavsNationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (WorkflowStepConfig) getArguments().getSerializable("CONFIG");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gigya_cavs_nation_ask_fragment, container, false);

        // The image URL and the description come from the extraData keys "header_image_url" and
        // "description", and both values are cast to String.
        Picasso.get().load((String) config.extraData.get("header_image_url")).into((ImageView) v.findViewById(R.id.wgu_login_header));
        ((TextView) v.findViewById(R.id.wgu_login_title)).setText(config.title);
        ((TextView) v.findViewById(R.id.wgu_login_text)).setText((String) config.extraData.get("description"));

        v.findViewById(R.id.wgu_member_ask_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.isCavsNationMember(true);
            }
        });

        v.findViewById(R.id.wgu_member_ask_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.isCavsNationMember(false);
            }
        });

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // callback is assigned only when the host implements CavsNationMember, and both click
        // listeners call it.
        if(context instanceof CavsNationMember)
            callback = (CavsNationMember) context;
    }
}
