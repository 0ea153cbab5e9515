/*
 * Fills a headline card from a BoxScoreData with team logos and records, the game's date and time,
 * arena, TV and radio text, and one tappable view per headline button. ButterKnife.bind in the
 * constructor fills the @BindView fields first. Each button opens its ycUrl through YCUrlResolver
 * with PUSH_TOP.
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
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.util.FontService;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import java.text.ParseException;
import java.util.Date;

public class CavsHeadlineGamePreviewViewHolder {

    @BindView(R.id.home_screen_pre_time)
    TextView time;

    @BindView(R.id.home_screen_pre_date)
    TextView date;

    @BindView(R.id.headline_button_container)
    LinearLayout buttonsContainer;

    @BindView(R.id.home_screen_away_logo)
    ImageView awayLogo;

    @BindView(R.id.home_screen_home_logo)
    ImageView homeLogo;

    @BindView(R.id.home_screen_away_record)
    TextView awayRecord;

    @BindView(R.id.home_screen_home_record)
    TextView homeRecord;

    @BindView(R.id.details_container)
    LinearLayout detailsContainer;

    @BindView(R.id.home_screen_arena_name)
    TextView arena;

    @BindView(R.id.home_screen_radio_info)
    TextView radio_info;

    @BindView(R.id.home_screen_tv_info)
    TextView tv_info;

    View rootView;

    //Constructor
    public CavsHeadlineGamePreviewViewHolder(View rootView) {
        this.rootView = rootView;
        // Any bound id absent from rootView makes this throw.
        ButterKnife.bind(this, rootView);
    }

    /**
     * Text views are overwritten on each call, but button views are appended to buttonsContainer.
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
            // Parsed once and reused for both the date and time strings.
            final Date date_date = DateFormatter.parseIso8601(gameData.timestamp);
            String date_formatted = DateFormatter.formatDate(date_date, DateFormatter.DATE_FORMATTER_MONTH_DAY_ONLY);
            // Keeps all but the last formatted character, e.g. 6 characters become 5; an empty
            // result would throw StringIndexOutOfBoundsException, which is not a ParseException
            // and escapes the catch.
            date.setText(date_formatted.substring(0, date_formatted.length() - 1));

            String time_formatted = DateFormatter.formatDate(date_date, DateFormatter.TIME_FORMATTER);
            time.setText(time_formatted);
        }
        catch (ParseException e)
        {
            // Both views are cleared so a failed parse does not leave text from an earlier bind.
            date.setText("");
            time.setText("");
            e.printStackTrace();
        }

        // Verbose log only; time_formatted is not shown in any view.
        DLog.v("checkCavs", "data.timeformatted : " + gameData.time_formatted);

        tv_info.setText(gameData.tv);
        radio_info.setText(gameData.radio);
        arena.setText(gameData.arena);


        //Records
        homeRecord.setText(gameData.homeTeam.record);
        awayRecord.setText(gameData.awayTeam.record);


        /**********Setup buttons*********************/
        if (gameData.hasXmlButtonSupport && gameData.headlineButtons != null && gameData.headlineButtons.size() > 0) {
            // Requires hasXmlButtonSupport and a non-null, non-empty list; the null check guards
            // size().
            for (int i = 0; i < gameData.headlineButtons.size(); i++) {
                final BoxScoreData.HeadlineButton button = gameData.headlineButtons.get(i);
                LayoutInflater inflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With attachToRoot false, inflate returns the new TextView using the container's
                // layout params; addView below attaches it.
                TextView buttonView = (TextView) inflater.inflate(R.layout.cavs_headline_button, buttonsContainer, false);
                buttonView.setAllCaps(true);
                buttonView.setText(button.title);
                // button is final so this listener captures the current iteration's item.
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YCUrlResolver.get().resolveUrl(button.ycUrl, rootView.getContext(), URLResolver.LaunchType.PUSH_TOP);
                    }
                });
                // Views go in the order of headlineButtons.
                buttonsContainer.addView(buttonView);
            }
        }
    }

}
