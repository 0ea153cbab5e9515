/*
 * Base recycler holder for item cards. It looks up the shared image, title and digital-label views
 * once. Subclasses set refItem before calling loadCommonItems to fill those views, and their
 * constructors assign the package-visible context.
 */
package quadatro.customViews;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.igotitinc.igilibraryv2.R;
import com.squareup.picasso.Picasso;

import quadatro.model.IGIItemObject;

public class IGICardView extends RecyclerView.ViewHolder {

    public IGIItemObject refItem;

    public CardView cardView;
    public ImageView cardIV;
    public TextView cardTitleTV, digitalItemLabel;

    Context context;

    public IGICardView(View itemView) {
        super(itemView);

        cardView = (CardView) itemView.findViewById(R.id.card_view);
        cardIV = itemView.findViewById(R.id.imageView3);
        cardTitleTV = itemView.findViewById(R.id.title_text_view);
        digitalItemLabel = itemView.findViewById(R.id.digital_item_label);

    }

    public void loadCommonItems() {
        // With no item bound nothing is changed, so the views keep their previous content.
        if (refItem != null) {
            // Non-package digital items load the thumbnail URL unless it is empty; others load the
            // first photo's large URL when any photo exists. Picasso resizes to 500 px width,
            // keeping aspect ratio, and only shrinks larger images.
            if(refItem.isDigital && !refItem.isPackage) {
                if (!refItem.thumbnailUrl.equals(""))
                    Picasso.get().load(refItem.thumbnailUrl).resize(500, 0).onlyScaleDown().into(cardIV);
            }else {
                if (refItem.photos.size() > 0)
                    Picasso.get().load(refItem.photos.get(0).largeUrl).resize(500, 0).onlyScaleDown().into(cardIV);
            }

            cardTitleTV.setText(refItem.title);

            // INVISIBLE rather than GONE keeps the label's space in the layout.
            if(refItem.isDigital)
                digitalItemLabel.setVisibility(View.VISIBLE);
            else
                digitalItemLabel.setVisibility(View.INVISIBLE);
        }
    }
}
