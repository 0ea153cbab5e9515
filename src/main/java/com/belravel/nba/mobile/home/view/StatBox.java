/*
 * A FrameLayout that inflates a stat-box layout with up to four rows, each showing two home
 * values, two away values and a name label. It also has a button that cycles through extra
 * labelled stats. The constructors inflate and look up the views, but populate writes nothing
 * until setData supplies a model, because data starts null. Each click on the button advances
 * button_count and wraps it to zero after the last label. The button then shows that label, and
 * the detail view shows the stat stored under it in button_stats.
 */
package com.belravel.nba.mobile.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.util.TeamTwoValue;

import java.util.ArrayList;
import java.util.Arrays;

public class StatBox extends FrameLayout implements View.OnClickListener {

    private static final String BUTTON_LABEL_REC = "REC";
    private static final String BUTTON_LABEL_RUSH = "RUSH";
    private static final String BUTTON_LABEL_PASS = "PASS";

    /**
     * Fully qualified because the data model has the same simple name as this view.
     */
    private com.belravel.nba.mobile.home.data.StatBox data;
    private String current_button_label;
    /**
     * Index into data.button_labels of the label shown on the button; the same label is the key
     * used in button_stats.
     */
    private int button_count = 0;
    private TextView stat0Away1,
            stat0Away2, stat0Home1, stat0Home2,
            stat1Away1, stat1Away2, stat1Home1,
            stat1Home2, stat2Away1, stat2Away2,
            stat2Home1, stat2Home2, stat3Away1,
            stat3Away2, stat3Home1, stat3Home2,
            statLabel0, statLabel1,
            statLabel2, statLabel3, detailValue;
    private Button statButton;

    public StatBox(Context context) {
        this(context, null);
    }

    public StatBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so inflation also happens when the view is created from XML.
     */
    public StatBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflated with no parent and then added as the only child, so all the TextViews below are
        // found inside it.
        View v = inflate(context, R.layout.home_activity_stat_box, null);
        super.addView(v);

        stat0Away1 = (TextView) v.findViewById(R.id.home_activity_stat_box_stat_0_away1);
        stat1Away1 = (TextView) v.findViewById(R.id.home_activity_stat_box_stat_1_away1);
        stat2Away1 = (TextView) v.findViewById(R.id.home_activity_stat_box_stat_2_away1);
        stat3Away1 = (TextView) v.findViewById(R.id.home_activity_stat_box_stat_3_away1);

        stat0Away2 = (TextView) v.findViewById(R.id.home_activity_stat_box_stat_0_away2);
        stat1Away2 = (TextView) v.findViewById(R.id.home_activity_stat_box_stat_1_away2);
        stat2Away2 = (TextView) v.findViewById(R.id.home_activity_stat_box_stat_2_away2);
        stat3Away2 = (TextView) v.findViewById(R.id.home_activity_stat_box_stat_3_away2);

        stat0Home1 = (TextView) v.findViewById(R.id.home_activity_stat_box_stat_0_home1);
        stat1Home1 = (TextView) v.findViewById(R.id.home_activity_stat_box_stat_1_home1);
        stat2Home1 = (TextView) v.findViewById(R.id.home_activity_stat_box_stat_2_home1);
        stat3Home1 = (TextView) v.findViewById(R.id.home_activity_stat_box_stat_3_home1);

        stat0Home2 = (TextView) v.findViewById(R.id.home_activity_stat_box_stat_0_home2);
        stat1Home2 = (TextView) v.findViewById(R.id.home_activity_stat_box_stat_1_home2);
        stat2Home2 = (TextView) v.findViewById(R.id.home_activity_stat_box_stat_2_home2);
        stat3Home2 = (TextView) v.findViewById(R.id.home_activity_stat_box_stat_3_home2);

        statLabel0 = (TextView) v.findViewById(R.id.home_activity_stat_box_stat_0_label);
        statLabel1 = (TextView) v.findViewById(R.id.home_activity_stat_box_stat_1_label);
        statLabel2 = (TextView) v.findViewById(R.id.home_activity_stat_box_stat_2_label);
        statLabel3 = (TextView) v.findViewById(R.id.home_activity_stat_box_stat_3_label);

        statButton = (Button) v.findViewById(R.id.home_activity_stat_box_button);
        detailValue = (TextView) v.findViewById(R.id.home_activity_stat_box_detail_value);

        current_button_label = "";
        populate();
    }

    private void populate() {
        if (data != null) {
            ArrayList<TextView> home1Stats = new ArrayList<TextView>(Arrays.asList(stat0Home1, stat1Home1, stat2Home1, stat3Home1));
            ArrayList<TextView> home2Stats = new ArrayList<TextView>(Arrays.asList(stat0Home2, stat1Home2, stat2Home2, stat3Home2));
            ArrayList<TextView> away1Stats = new ArrayList<TextView>(Arrays.asList(stat0Away1, stat1Away1, stat2Away1, stat3Away1));
            ArrayList<TextView> away2Stats = new ArrayList<TextView>(Arrays.asList(stat0Away2, stat1Away2, stat2Away2, stat3Away2));
            ArrayList<TextView> labels = new ArrayList<TextView>(Arrays.asList(statLabel0, statLabel1, statLabel2, statLabel3));

            // n is the smallest of the four-row view lists and data.size(). With three data rows,
            // rows 0 to 2 are written and row 3 keeps its earlier text; with six, only the first
            // four are shown.
            int n = Math.min(Math.min(Math.min(Math.min(Math.min(home1Stats.size(), away1Stats.size()), labels.size()), data.size()), home2Stats.size()), away2Stats.size());

            for (int i = 0; i < n; i++) {
                TextView home1 = home1Stats.get(i);
                TextView away1 = away1Stats.get(i);
                TextView home2 = home2Stats.get(i);
                TextView away2 = away2Stats.get(i);
                TextView label = labels.get(i);
                TeamTwoValue value = data.get(i);

                // Four spaces pad the first home value on the left and the first away value on the
                // right.
                home1.setText("    " + value.home1);
                away1.setText(value.away1 + "    ");

                home2.setText(value.home2);
                away2.setText(value.away2);

                // TeamTwoValue name label
                label.setText(value.name);
            }
            // The click listener is set only here, so the button does nothing until data has been
            // supplied.
            populateButtonStat(button_count);
            statButton.setOnClickListener(this);
            super.invalidate();
        }
    }

    private void populateButtonStat(int count) {
        // Both collections must be non-empty, otherwise the button text and detail value keep
        // whatever they last showed.
        if (data.button_labels.size() != 0 && data.button_stats.size() != 0) {
            statButton.setText(data.button_labels.get(button_count));
            detailValue.setText(data.button_stats.get(data.button_labels.get(button_count)));
            super.invalidate();
        }
    }

    private void cycleButtonStat() {
        button_count++;
        // The count wraps to zero after the last label, so with three labels the clicks show 1, 2,
        // 0, 1 in turn.
        if (button_count == data.button_labels.size()) {
            button_count = 0;
        }
        populateButtonStat(button_count);
    }

    public void setData(com.belravel.nba.mobile.home.data.StatBox data) {
        // button_count is reset, so the new data starts at its first label.
        button_count = 0;
        this.data = data;
        populate();
    }

    /**
     * Listening for the button to be pressed.
     */
    @Override
    public void onClick(View v) {
        // Only the stat button registered in populate advances the shown stat; any other view
        // passed in is ignored.
        if (v.equals(statButton) ) {
            cycleButtonStat();
        }
    }

}
