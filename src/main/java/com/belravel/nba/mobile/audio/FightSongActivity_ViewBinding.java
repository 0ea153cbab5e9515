/*
 * Binds FightSongActivity's button, seek bar and text views by id and sends button clicks to
 * onClickButton. The one-argument constructor searches the activity's decor view. unbind nulls the
 * bound fields and removes the click listener; a second call throws IllegalStateException.
 */
package com.belravel.nba.mobile.audio;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenbenor.cavaliers.R;

public class FightSongActivity_ViewBinding implements Unbinder {
  private FightSongActivity target;

  /**
   * Kept only so unbind can remove the listener.
   */
  private View fightSongButtonView;

  public FightSongActivity_ViewBinding(FightSongActivity target) {
    // Lookups search the whole window, so the layout must be set before binding; FightSongActivity
    // binds right after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public FightSongActivity_ViewBinding(final FightSongActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or wrong view type throws at bind time, with the field description in the
    // message.
    view = Utils.findRequiredView(source, R.id.fight_song_button, "field 'button' and method 'onClickButton'");
    target.button = Utils.castView(view, R.id.fight_song_button, "field 'button'", ImageView.class);
    fightSongButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButton();
      }
    });
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.fight_song_seek_bar, "field 'seekBar'", SeekBar.class);
    target.timeElapsed = Utils.findRequiredViewAsType(source, R.id.time_elapsed, "field 'timeElapsed'", TextView.class);
    target.timeRemaining = Utils.findRequiredViewAsType(source, R.id.time_remaining, "field 'timeRemaining'", TextView.class);
    target.fightSongText = Utils.findRequiredViewAsType(source, R.id.fight_song_text, "field 'fightSongText'", TextView.class);
    target.fightSongTitle = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'fightSongTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    FightSongActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so a second unbind fails at the guard above.
    this.target = null;

    target.button = null;
    target.seekBar = null;
    target.timeElapsed = null;
    target.timeRemaining = null;
    target.fightSongText = null;
    target.fightSongTitle = null;

    fightSongButtonView.setOnClickListener(null);
    fightSongButtonView = null;
  }
}
