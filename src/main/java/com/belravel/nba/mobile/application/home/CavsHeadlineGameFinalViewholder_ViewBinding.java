/*
 * Wires each view field of CavsHeadlineGameFinalViewholder to its id in the source view, and
 * clears those fields again on unbind. ButterKnife.bind in the holder's constructor creates this
 * object, and unbind can run only once per instance.
 */
package com.belravel.nba.mobile.application.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenbenor.cavaliers.R;

public class CavsHeadlineGameFinalViewholder_ViewBinding implements Unbinder {
  private CavsHeadlineGameFinalViewholder target;

  public CavsHeadlineGameFinalViewholder_ViewBinding(CavsHeadlineGameFinalViewholder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // quoted field name is used in that error message.
    target.awayLogo = Utils.findRequiredViewAsType(source, R.id.home_screen_away_logo, "field 'awayLogo'", ImageView.class);
    target.homeLogo = Utils.findRequiredViewAsType(source, R.id.home_screen_home_logo, "field 'homeLogo'", ImageView.class);
    target.awayScore = Utils.findRequiredViewAsType(source, R.id.home_screen_away_score, "field 'awayScore'", TextView.class);
    target.homeScore = Utils.findRequiredViewAsType(source, R.id.home_screen_home_score, "field 'homeScore'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.home_screen_final_date, "field 'date'", TextView.class);
    target.state = Utils.findRequiredViewAsType(source, R.id.home_screen_state_final, "field 'state'", TextView.class);
    target.arena = Utils.findRequiredViewAsType(source, R.id.home_screen_arena_name, "field 'arena'", TextView.class);
    target.detailsContainer = Utils.findRequiredViewAsType(source, R.id.details_container, "field 'detailsContainer'", LinearLayout.class);
    target.buttonsContainer = Utils.findRequiredViewAsType(source, R.id.headline_button_container, "field 'buttonsContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CavsHeadlineGameFinalViewholder target = this.target;
    // A second unbind throws here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so this binding no longer holds the holder.
    this.target = null;

    // Nulling drops the holder's references to its views; the holder's rootView field is not
    // touched.
    target.awayLogo = null;
    target.homeLogo = null;
    target.awayScore = null;
    target.homeScore = null;
    target.date = null;
    target.state = null;
    target.arena = null;
    target.detailsContainer = null;
    target.buttonsContainer = null;
  }
}
