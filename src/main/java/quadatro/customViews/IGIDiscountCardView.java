/*
 * Fills a discount item into a card. The item is stored on the base card and the shared fields are
 * loaded first; then the discount text and the remaining claim time go in, both formatted by the
 * item.
 */
package quadatro.customViews;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGIDiscountItemObject;

/**
 * Card for discount items: the discount and the time left to claim it.
 */
public class IGIDiscountCardView extends IGICardView {

    public TextView priceTV, timeLeftTitleTV, timeleftTV;

    public IGIDiscountCardView(Context ctx, View itemView) {
        super(itemView);
        context = ctx;
        priceTV = itemView.findViewById(R.id.price_text_view);
        timeLeftTitleTV = itemView.findViewById(R.id.time_left_title_text_view);
        timeleftTV = itemView.findViewById(R.id.time_left_text_view);
    }

    public void updateWithDiscountItem(IGIDiscountItemObject item) {
        refItem = item;
        loadCommonItems();
        priceTV.setText(item.discountString());
        // The label is fixed here, unlike on the raffle card, which takes its label from the item.
        timeLeftTitleTV.setText("Time Remaining");
        timeleftTV.setText(item.timeLeftAsString());
    }
}
