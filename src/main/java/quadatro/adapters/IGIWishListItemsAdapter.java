/*
 * Turns a list of event items into rows of the shared item layout, with its size fields hidden.
 * getView reuses a recycled row when the list offers one, then fills in the title, a price text
 * and the upper-cased status. priceString picks the price text by the item's concrete type,
 * because each subclass formats its own price. Items of any other type show an empty price.
 */
package quadatro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGIAuctionItemObject;
import quadatro.model.IGIBidItemObject;
import quadatro.model.IGIBuyItemObject;
import quadatro.model.IGIItemObject;
import quadatro.model.IGIRaffleItemObject;

import java.util.ArrayList;

/**
 * Rows of event items (wish list, items bid on): title, current price and status.
 */
public class IGIWishListItemsAdapter extends ArrayAdapter<IGIItemObject> {

    public IGIWishListItemsAdapter(Context context, ArrayList<IGIItemObject> items) {
        super(context, R.layout.item_list_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Size views are hidden only when a row is inflated; recycled rows come from this
            // adapter, so theirs are already hidden.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_item, parent, false);
            convertView.findViewById(R.id.size_title_text_view).setVisibility(View.GONE);
            convertView.findViewById(R.id.size_text_view).setVisibility(View.GONE);
        }
        // The item's status must not be null, because it is upper-cased for the type label.
        IGIItemObject item = getItem(position);
        ((TextView) convertView.findViewById(R.id.title_text_view)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.price_text_view)).setText(priceString(item));
        ((TextView) convertView.findViewById(R.id.item_type_text_view)).setText(item.status.toUpperCase());
        return convertView;
    }

    private static String priceString(IGIItemObject item) {
        if (item instanceof IGIBidItemObject) {
            return ((IGIBidItemObject) item).priceString();
        } else if (item instanceof IGIBuyItemObject) {
            return ((IGIBuyItemObject) item).priceString();
        } else if (item instanceof IGIAuctionItemObject) {
            return ((IGIAuctionItemObject) item).priceString();
        } else if (item instanceof IGIRaffleItemObject) {
            return ((IGIRaffleItemObject) item).priceString();
        }
        return "";
    }
}
