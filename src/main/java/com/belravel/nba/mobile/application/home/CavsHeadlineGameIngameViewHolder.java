/*
 * Fills a live-game headline card from a BoxScoreData: logos, scores, quarter, clock, a detail
 * value, timeouts and fouls for each team, and one tappable view per headline button.
 * ButterKnife.bind in the constructor fills the @BindView fields before bind can use them. A
 * button tap goes to the supplied WatchListenClickHandler when its ycUrl reports the WATCH_LISTEN
 * feature, and otherwise opens the url through YCUrlResolver with PUSH_TOP.
 */
package com.belravel.nba.mobile.application.home;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenbenor.cavaliers.R;
import com.squareup.picasso.Picasso;
import com.belravel.common.android.util.FontService;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.home.WatchListenClickHandler;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

public class CavsHeadlineGameIngameViewHolder {

    @BindView(R.id.headline_button_container)
    LinearLayout buttonsContainer;

    @BindView(R.id.home_screen_away_logo)
    ImageView awayLogo;

    @BindView(R.id.home_screen_home_logo)
    ImageView homeLogo;

    @BindView(R.id.home_screen_away_score)
    TextView awayScore;

    @BindView(R.id.home_screen_home_score)
    TextView homeScore;

    @BindView(R.id.home_screen_current_quarter)
    TextView quarter;

    @BindView(R.id.home_screen_current_clock)
    TextView clock;

    @BindView(R.id.home_screen_the_diff)
    TextView diff;

    @BindView(R.id.home_team_time_outs_left)
    TextView homeTOL;

    @BindView(R.id.away_team_time_outs_left)
    TextView awayTOL;

    @BindView(R.id.home_team_fouls)
    TextView homeFouls;

    @BindView(R.id.away_team_fouls)
    TextView awayFouls;

    @BindView(R.id.details_container)
    LinearLayout detailsContainer;

    @BindView(R.id.home_team_tol_pf_container)
    LinearLayout home_team_tol_pf_container;

    @BindView(R.id.away_team_tol_pf_container)
    LinearLayout away_team_tol_pf_container;

    View rootView;

    //Constructor
    public CavsHeadlineGameIngameViewHolder(View rootView) {
        this.rootView = rootView;
        // Fails with an exception if any bound id is missing from rootView.
        ButterKnife.bind(this, rootView);
    }

    /**
     * gameData and watchListenClickHandler are final because the anonymous listeners capture them;
     * both are read at tap time, not only at bind time.
     */
    public void bind(final BoxScoreData gameData, final WatchListenClickHandler watchListenClickHandler)
    {
        //Logos
        Picasso.get().load(LogoFactory.logoUrl(gameData.awayTeam.triCode,
                LogoFactory.BackgroundType.SCOREBOARD))
                .into(awayLogo);

        Picasso.get().load(LogoFactory.logoUrl(gameData.homeTeam.triCode,
                LogoFactory.BackgroundType.SCOREBOARD))
                .into(homeLogo);


        //Details
        FontService.applyTypeface(rootView.getContext(), "HelveticaCdBd.ttf", detailsContainer, Typeface.NORMAL);
        FontService.applyTypeface(rootView.getContext(), "HelveticaCdBd.ttf", home_team_tol_pf_container, Typeface.NORMAL);
        FontService.applyTypeface(rootView.getContext(), "HelveticaCdBd.ttf", away_team_tol_pf_container, Typeface.NORMAL);

        // toUpperCase uses the default locale and throws NullPointerException if scoreboardQuarter
        // is null.
        quarter.setText(gameData.scoreboardQuarter.toUpperCase());
        clock.setText(gameData.clock);
        diff.setText(gameData.detail_value);


        //Scores
        homeScore.setText(gameData.homeTeam.score);
        awayScore.setText(gameData.awayTeam.score);


        //TOL
        homeTOL.setText(Integer.toString(gameData.homeTeam.timeouts));
        // Timeouts are turned into a String first, since TextView.setText with a plain int would
        // be read as a string resource id.
        awayTOL.setText(Integer.toString(gameData.awayTeam.timeouts));


        //Personal Fouls
        homeFouls.setText(gameData.homeTeam.fouls);
        awayFouls.setText(gameData.awayTeam.fouls);


        /**********Setup buttons*********************/
        if (gameData.hasXmlButtonSupport && gameData.headlineButtons != null && gameData.headlineButtons.size() > 0) {
            // Buttons are built only with hasXmlButtonSupport set and a non-null, non-empty list;
            // the null check guards the size() call.
            for (int i = 0; i < gameData.headlineButtons.size(); i++) {
                final BoxScoreData.HeadlineButton button = gameData.headlineButtons.get(i);
                LayoutInflater inflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // attachToRoot is false so the returned view is the new TextView, attached below
                // by addView; with true, inflate would return the container and the cast would
                // fail.
                TextView buttonView = (TextView) inflater.inflate(R.layout.cavs_headline_button, buttonsContainer, false);
                buttonView.setAllCaps(true);
                buttonView.setText(button.title);
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only WATCH_LISTEN urls go to the handler, which also receives the whole
                        // gameData; all other urls open via YCUrlResolver.
                        if (button.ycUrl.isBelraVelFeature("WATCH_LISTEN")) {
                            watchListenClickHandler.onWatchListenClick(button.ycUrl, gameData);
                        } else {
                            YCUrlResolver.get().resolveUrl(button.ycUrl, rootView.getContext(), URLResolver.LaunchType.PUSH_TOP);
                        }
                    }
                });
                // Appended in list order; earlier children of buttonsContainer stay in place, so
                // each bind call adds one view per button.
                buttonsContainer.addView(buttonView);
            }
        }
    }
}
