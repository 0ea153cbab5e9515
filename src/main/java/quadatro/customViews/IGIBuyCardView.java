/*
 * Fills a buy-now item into a card. The item is stored on the base card and the shared card fields
 * are loaded; then the price goes in, and the time-left slot is reused to show how many units
 * remain.
 */
package quadatro.customViews;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGIBuyItemObject;

/**
 * Card for buy-now items: price and the quantity left.
 */
public class IGIBuyCardView extends IGICardView {

    public TextView priceTV, timeLeftTitleTV, timeleftTV;

    public IGIBuyCardView(Context ctx, View itemView) {
        super(itemView);
        context = ctx;
        priceTV = itemView.findViewById(R.id.price_text_view);
        timeLeftTitleTV = itemView.findViewById(R.id.time_left_title_text_view);
        timeleftTV = itemView.findViewById(R.id.time_left_text_view);
    }

    public void updateWithBuyItem(IGIBuyItemObject item) {
        refItem = item;
        loadCommonItems();
        priceTV.setText(item.priceString());
        timeLeftTitleTV.setText("Quantity left");
        // A quantity of zero or less shows "Sold out"; a quantity of 3 shows "3".
        timeleftTV.setText(item.quantity > 0 ? String.valueOf(item.quantity) : "Sold out");
    }
}
