/*
 * Builds the help screen in code, with no layout resource: the help string goes into a padded 16sp
 * text view inside a scroll view, so long text can scroll.
 */
package com.games.snapbatch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * How the game works: one page of text.
 */
public class SnapBatch_HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView helpText = new TextView(this);
        // Converts 16dp to pixels; for example, a density of 2.0 gives 32 px of padding on each
        // side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        helpText.setPadding(padding, padding, padding, padding);
        helpText.setTextSize(16);
        helpText.setText(R.string.snapbatch_help_text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(helpText);
        setContentView(scrollView);
    }
}
