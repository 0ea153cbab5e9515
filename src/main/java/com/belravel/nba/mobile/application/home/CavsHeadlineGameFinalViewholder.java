/*
 * Fills a finished-game headline card from a BoxScoreData: team logos, scores, date, arena, a
 * fixed FINAL label and one tappable view per headline button. ButterKnife.bind in the constructor
 * must fill the @BindView fields before bind reads them. Each button opens its ycUrl through
 * YCUrlResolver with PUSH_TOP.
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
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.util.FontService;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import java.text.ParseException;

public class CavsHeadlineGameFinalViewholder {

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

    @BindView(R.id.home_screen_final_date)
    TextView date;

    @BindView(R.id.home_screen_state_final)
    TextView state;

    @BindView(R.id.details_container)
    LinearLayout detailsContainer;

    @BindView(R.id.home_screen_arena_name)
    TextView arena;

    View rootView;

    //Constructor
    public CavsHeadlineGameFinalViewholder(View rootView) {
        this.rootView = rootView;
        // Fills the annotated fields through the generated binding class; a missing id fails here
        // rather than later in bind.
        ButterKnife.bind(this, rootView);
    }

    /**
     * Text views are overwritten on each call, but button views are appended, so a second call on
     * the same card adds a second set of buttons.
     */
    public void bind(BoxScoreData gameData)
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

        try
        {
            // A ParseException from the ISO 8601 parse leaves the date view holding whatever text
            // it had before.
            String date_formatted = DateFormatter.formatDate(DateFormatter.parseIso8601(gameData.timestamp), DateFormatter.DATE_FORMATTER_MONTH_DAY_ONLY);
            // Keeps all but the last character, e.g. 6 characters become 5; an empty result would
            // throw StringIndexOutOfBoundsException, which the catch below does not handle.
            date.setText(date_formatted.substring(0, date_formatted.length() - 1));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }


        state.setText("FINAL");
        arena.setText(gameData.arena);


        //Scores
        homeScore.setText(gameData.homeTeam.score);
        awayScore.setText(gameData.awayTeam.score);

        /**********Setup buttons*********************/
        if (gameData.hasXmlButtonSupport && gameData.headlineButtons != null && gameData.headlineButtons.size() > 0) {
            // Needs hasXmlButtonSupport and a non-null, non-empty list; the null check must come
            // before size().
            for (int i = 0; i < gameData.headlineButtons.size(); i++) {
                // Declared final so the anonymous listener captures this iteration's button.
                final BoxScoreData.HeadlineButton button = gameData.headlineButtons.get(i);
                LayoutInflater inflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // attachToRoot is false so inflate returns the TextView itself, sized with the
                // container's layout params; with true it would return the container and the cast
                // would fail.
                TextView buttonView = (TextView) inflater.inflate(R.layout.cavs_headline_button, buttonsContainer, false);
                buttonView.setAllCaps(true);
                buttonView.setText(button.title);
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YCUrlResolver.get().resolveUrl(button.ycUrl, rootView.getContext(), URLResolver.LaunchType.PUSH_TOP);
                    }
                });
                buttonsContainer.addView(buttonView);
            }
        }
    }

}
