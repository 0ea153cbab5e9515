/*
 * Wires each of the fifteen view fields of CavsHeadlineGameIngameViewHolder to its id in the
 * source view, and nulls them on unbind. It is created by ButterKnife.bind in the holder's
 * constructor, and unbind may be called once.
 */
package com.belravel.nba.mobile.application.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenbenor.cavaliers.R;

public class CavsHeadlineGameIngameViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; null after unbind, which is how a repeated unbind is detected.
   */
  private CavsHeadlineGameIngameViewHolder target;

  public CavsHeadlineGameIngameViewHolder_ViewBinding(CavsHeadlineGameIngameViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is not found or the view is not of the requested class, naming
    // the quoted field in the message; bind in the holder relies on every field being set.
    target.awayLogo = Utils.findRequiredViewAsType(source, R.id.home_screen_away_logo, "field 'awayLogo'", ImageView.class);
    target.homeLogo = Utils.findRequiredViewAsType(source, R.id.home_screen_home_logo, "field 'homeLogo'", ImageView.class);
    target.awayScore = Utils.findRequiredViewAsType(source, R.id.home_screen_away_score, "field 'awayScore'", TextView.class);
    target.homeScore = Utils.findRequiredViewAsType(source, R.id.home_screen_home_score, "field 'homeScore'", TextView.class);
    target.quarter = Utils.findRequiredViewAsType(source, R.id.home_screen_current_quarter, "field 'quarter'", TextView.class);
    target.clock = Utils.findRequiredViewAsType(source, R.id.home_screen_current_clock, "field 'clock'", TextView.class);
    target.diff = Utils.findRequiredViewAsType(source, R.id.home_screen_the_diff, "field 'diff'", TextView.class);
    target.homeTOL = Utils.findRequiredViewAsType(source, R.id.home_team_time_outs_left, "field 'homeTOL'", TextView.class);
    target.awayTOL = Utils.findRequiredViewAsType(source, R.id.away_team_time_outs_left, "field 'awayTOL'", TextView.class);
    target.homeFouls = Utils.findRequiredViewAsType(source, R.id.home_team_fouls, "field 'homeFouls'", TextView.class);
    target.awayFouls = Utils.findRequiredViewAsType(source, R.id.away_team_fouls, "field 'awayFouls'", TextView.class);
    target.detailsContainer = Utils.findRequiredViewAsType(source, R.id.details_container, "field 'detailsContainer'", LinearLayout.class);
    target.buttonsContainer = Utils.findRequiredViewAsType(source, R.id.headline_button_container, "field 'buttonsContainer'", LinearLayout.class);
    // These two containers are bound as LinearLayout, so the layout must use that class for these
    // ids.
    target.home_team_tol_pf_container = Utils.findRequiredViewAsType(source, R.id.home_team_tol_pf_container, "field 'home_team_tol_pf_container'", LinearLayout.class);
    target.away_team_tol_pf_container = Utils.findRequiredViewAsType(source, R.id.away_team_tol_pf_container, "field 'away_team_tol_pf_container'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CavsHeadlineGameIngameViewHolder target = this.target;
    // Throws on a second call because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding stops referencing the holder.
    this.target = null;

    // Drops the holder's view references; its rootView field stays set, and calling bind on the
    // holder afterwards would dereference these nulls.
    target.awayLogo = null;
    target.homeLogo = null;
    target.awayScore = null;
    target.homeScore = null;
    target.quarter = null;
    target.clock = null;
    target.diff = null;
    target.homeTOL = null;
    target.awayTOL = null;
    target.homeFouls = null;
    target.awayFouls = null;
    target.detailsContainer = null;
    target.buttonsContainer = null;
    target.home_team_tol_pf_container = null;
    target.away_team_tol_pf_container = null;
  }
}
