/*
 * Wires the eleven view fields of CavsHeadlineGamePreviewViewHolder to their ids in the source
 * view, and nulls them on unbind; ButterKnife.bind in the holder's constructor creates it.
 */
package com.belravel.nba.mobile.application.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenbenor.cavaliers.R;

public class CavsHeadlineGamePreviewViewHolder_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run.
   */
  private CavsHeadlineGamePreviewViewHolder target;

  public CavsHeadlineGamePreviewViewHolder_ViewBinding(CavsHeadlineGamePreviewViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not the requested class, and the
    // quoted field name goes into that message; the holder's bind assumes all eleven are set.
    target.awayLogo = Utils.findRequiredViewAsType(source, R.id.home_screen_away_logo, "field 'awayLogo'", ImageView.class);
    target.homeLogo = Utils.findRequiredViewAsType(source, R.id.home_screen_home_logo, "field 'homeLogo'", ImageView.class);
    target.awayRecord = Utils.findRequiredViewAsType(source, R.id.home_screen_away_record, "field 'awayRecord'", TextView.class);
    target.homeRecord = Utils.findRequiredViewAsType(source, R.id.home_screen_home_record, "field 'homeRecord'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.home_screen_pre_date, "field 'date'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.home_screen_pre_time, "field 'time'", TextView.class);
    target.arena = Utils.findRequiredViewAsType(source, R.id.home_screen_arena_name, "field 'arena'", TextView.class);
    target.detailsContainer = Utils.findRequiredViewAsType(source, R.id.details_container, "field 'detailsContainer'", LinearLayout.class);
    target.tv_info = Utils.findRequiredViewAsType(source, R.id.home_screen_tv_info, "field 'tv_info'", TextView.class);
    target.radio_info = Utils.findRequiredViewAsType(source, R.id.home_screen_radio_info, "field 'radio_info'", TextView.class);
    target.buttonsContainer = Utils.findRequiredViewAsType(source, R.id.headline_button_container, "field 'buttonsContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CavsHeadlineGamePreviewViewHolder target = this.target;
    // Guards against a second unbind, since the first cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so this binding holds no reference to the holder.
    this.target = null;

    // Only the bound views are nulled; the holder's rootView is kept, and bind called after this
    // would hit a NullPointerException on these fields.
    target.awayLogo = null;
    target.homeLogo = null;
    target.awayRecord = null;
    target.homeRecord = null;
    target.date = null;
    target.time = null;
    target.arena = null;
    target.detailsContainer = null;
    target.tv_info = null;
    target.radio_info = null;
    target.buttonsContainer = null;
  }
}
