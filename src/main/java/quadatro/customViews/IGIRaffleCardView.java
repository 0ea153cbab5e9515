/*
 * Fills a sweepstakes item into a card. It stores the item on the base card, loads the shared
 * fields, then shows the entry price and a time-left label and value.
 */
package quadatro.customViews;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGIRaffleItemObject;

/**
 * Card for sweepstakes items: entry price and the time left.
 */
public class IGIRaffleCardView extends IGICardView {

    public TextView priceTV, timeLeftTitleTV, timeleftTV;

    public IGIRaffleCardView(Context ctx, View itemView) {
        super(itemView);
        context = ctx;
        priceTV = itemView.findViewById(R.id.price_text_view);
        timeLeftTitleTV = itemView.findViewById(R.id.time_left_title_text_view);
        timeleftTV = itemView.findViewById(R.id.time_left_text_view);
    }

    public void updateWithRaffleItem(IGIRaffleItemObject item) {
        refItem = item;
        loadCommonItems();
        priceTV.setText(item.priceString());
        // The item supplies both this label and its value, so it decides the label's wording as
        // well as the time shown.
        timeLeftTitleTV.setText(item.timeleftTitleString());
        timeleftTV.setText(item.timeLeftString());
    }
}
