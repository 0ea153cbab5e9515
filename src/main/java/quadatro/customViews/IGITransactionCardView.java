/*
 * Holds the views of a transaction card for a RecyclerView row, looking them up once in the
 * constructor. updateWithTransaction fills the asset name, thumbnail, index-of-quantity line,
 * upper-cased transaction type, price and date from the transaction, and a null transaction leaves
 * the card unchanged.
 */
package quadatro.customViews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.igotitinc.igilibraryv2.R;
import com.squareup.picasso.Picasso;

import quadatro.model.IGITransaction;

public class IGITransactionCardView extends RecyclerView.ViewHolder {

    public CardView cardView;
    public ImageView cardIV;
    public TextView cardTitleTV, assetIndexTV, transactionTypeTV, priceTV, transactionDateTV;

    public IGITransactionCardView(View v) {
        super(v);
        cardView = (CardView) v.findViewById(R.id.card_view);
        cardIV = (ImageView) v.findViewById(R.id.imageView3);
        cardTitleTV = (TextView) v.findViewById(R.id.title_text_view);
        assetIndexTV = (TextView) v.findViewById(R.id.asset_index_text_view);
        transactionTypeTV = (TextView) v.findViewById(R.id.transaction_type_text_view);
        priceTV = (TextView) v.findViewById(R.id.price_text_view);
        transactionDateTV = (TextView) v.findViewById(R.id.transaction_date_text_view);
    }

    public void updateWithTransaction(IGITransaction transaction) {
        if (transaction != null) {
            // Title TV
            this.cardTitleTV.setText(transaction.assetName);
            // Thumbnail IV
            if (!transaction.assetThumbnail.equals("")) {
                // Loads the image at 500 px wide with its proportions kept, and onlyScaleDown
                // keeps smaller images from being enlarged. An empty thumbnail skips the load
                // entirely.
                Picasso.get().load(transaction.assetThumbnail).resize(500, 0).onlyScaleDown().into(this.cardIV);
            }
            // Asset index TV
            this.assetIndexTV.setText(String.format("%d of %d", transaction.assetIndex, transaction.quantity));
            // Transaction type
            this.transactionTypeTV.setText(transaction.transactionType.toUpperCase());
                    // Price
            priceTV.setText(String.format("$ %.2f", transaction.currentPrice));
            // Date
            transactionDateTV.setText(transaction.getTransactionDateString());
        }
    }
}
