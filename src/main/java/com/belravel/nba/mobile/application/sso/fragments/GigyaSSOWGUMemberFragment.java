/*
 * Shows a yes/no question screen built from a serialized workflow step config. newInstance stores
 * the config under "CONFIG" in the arguments, and onCreate reads it back. onCreateView then fills
 * the header image, title and description from it. Tapping yes or no reports true or false through
 * the WGUMembership callback, which onAttach takes from the hosting context when that context
 * implements the interface.
 */
package com.belravel.nba.mobile.application.sso.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenor.cavaliers.R;
import com.squareup.picasso.Picasso;
import com.belravel.common.android.fragment.YinzSupportFragment;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobile.application.sso.interfaces.WGUMembership;

public class GigyaSSOWGUMemberFragment extends YinzSupportFragment {
  /**
   * Restored from the arguments in onCreate, so it is set before onCreateView reads it.
   */
  SSOConfigData.WorkflowStepConfig config;
  /**
   * Set only in onAttach, and only when the attached context implements WGUMembership.
   */
  WGUMembership callback;

  public static GigyaSSOWGUMemberFragment newInstance(SSOConfigData.WorkflowStepConfig c) {
    Bundle args = new Bundle();
    // Passing the config through arguments lets the system recreate the fragment with the same
    // config after a restart.
    args.putSerializable("CONFIG", c);
    GigyaSSOWGUMemberFragment fragment = new GigyaSSOWGUMemberFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    config = (SSOConfigData.WorkflowStepConfig) getArguments().getSerializable("CONFIG");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View ask_view = inflater.inflate(R.layout.gigya_wgu_ask_fragment, container, false);
    ask_view.findViewById(R.id.wgu_member_ask_yes).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        callback.isWguMember(true);
      }
    });

    // extraData values are cast to String, so "header_image_url" and "description" must hold
    // strings or a ClassCastException is thrown.
    String header_url = (String) config.extraData.get("header_image_url");
    // Picasso fetches and decodes the image off the main thread and sets it on the header view
    // when it arrives.
    Picasso.get().load(header_url).into((ImageView) ask_view.findViewById(R.id.wgu_login_header));

    TextView title = ask_view.findViewById(R.id.wgu_login_title);
    title.setText(config.title);

    TextView description = ask_view.findViewById(R.id.wgu_login_text);
    description.setText((String) config.extraData.get("description"));

    ask_view.findViewById(R.id.wgu_member_ask_no).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        callback.isWguMember(false);
      }
    });
    return ask_view;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof WGUMembership) {
      callback = (WGUMembership) context;
    }
  }
}
