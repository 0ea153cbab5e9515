/*
 * Holds the views of a portfolio card for a RecyclerView row, looking them up once in the
 * constructor. updateWithRequestItem fills the title, thumbnail, item information line and current
 * price from the request item, and a null item leaves the card unchanged.
 */
package quadatro.customViews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.igotitinc.igilibraryv2.R;
import com.squareup.picasso.Picasso;

import quadatro.model.IGIRequestItem;

public class IGIPortfolioCardView extends RecyclerView.ViewHolder {
    public CardView cardView;
    public ImageView cardIV;
    public TextView cardTitleTV, assetIndexTV, currentPriceTV;

    public IGIPortfolioCardView(View v) {
        super(v);
        cardView = (CardView) v.findViewById(R.id.card_view);
        cardIV = (ImageView) v.findViewById(R.id.imageView3);
        cardTitleTV = (TextView) v.findViewById(R.id.title_text_view);
        assetIndexTV = (TextView) v.findViewById(R.id.asset_index_text_view);
        currentPriceTV = (TextView) v.findViewById(R.id.price_text_view);
    }

    public void updateWithRequestItem(IGIRequestItem item) {
        if (item != null) {
            // Title TV
            this.cardTitleTV.setText(item.eventItem.title);
            // Thumbnail IV
            if (!item.eventItem.thumbnailUrl.equals("")) {
                // Scales the image to 500 px wide with the height kept in proportion, and
                // onlyScaleDown leaves smaller images at their own size.
                Picasso.get().load(item.eventItem.thumbnailUrl).resize(500, 0).onlyScaleDown().into(this.cardIV);
            } else {
                // Cancelling first stops a pending load from this recycled holder's earlier item
                // from later filling the cleared image.
                Picasso.get().cancelRequest(this.cardIV);
                this.cardIV.setImageDrawable(null);
            }
            // Asset index TV
            this.assetIndexTV.setText(item.eventItem.itemInformationTitle());

            // Current price
            currentPriceTV.setText(String.format("$ %.2f", item.currentPrice));
        }


    }
}
