/*
 * Renders a list of won or purchased request items in a ListView, with one reused row layout per
 * item. Each row shows the item title and the charged amount as dollars. It also shows a size or
 * edition line chosen from the item's digital and package flags. A status label says "PAYMENT
 * FAILED" in red when payment failed, and otherwise "YOU PURCHASED" or "YOU WON" in green.
 */
package quadatro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGIItemObject;
import quadatro.model.IGIRequestItem;

import java.util.List;

public class IGIItemsAdapter extends ArrayAdapter {

    private Context context;

    public IGIItemsAdapter(Context context, List items) {
        super(context, R.layout.item_list_item, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The list is raw, but every element must be an IGIRequestItem; anything else throws
        // ClassCastException here.
        IGIRequestItem item = (IGIRequestItem) this.getItem(position);
        IGIItemObject eventItem = item.eventItem;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The holder is created and tagged only on first inflation; reused views take it back from
        // their tag, which avoids repeated findViewById calls.
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_item, null);
            holder = new ViewHolder();
            holder.titleTV = (TextView) convertView.findViewById(R.id.title_text_view);
            holder.priceTV = (TextView) convertView.findViewById(R.id.price_text_view);
            holder.sizeTitleTV = (TextView) convertView.findViewById(R.id.size_title_text_view);
            holder.sizeTV = (TextView) convertView.findViewById(R.id.size_text_view);
            holder.itemTypeTV = (TextView)convertView.findViewById(R.id.item_type_text_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleTV.setText(eventItem.title);
        // Formats to two decimals, for example 12.5 becomes "$12.50"; chargedAmount must yield a
        // floating or decimal value for %.2f.
        holder.priceTV.setText(String.format("$%.2f", (item.chargedAmount())));

        // Digital packages show Size "N/A", other digital items show "Edition:" with the item's
        // information title, and physical items show the selected size title or "N/A" when none is
        // chosen.
        if(item.eventItem.isDigital) {
            if(item.eventItem.isPackage) {
                holder.sizeTitleTV.setText("Size:");
                holder.sizeTV.setText("N/A");
            } else {
                holder.sizeTitleTV.setText("Edition:");
                holder.sizeTV.setText(item.eventItem.itemInformationTitle());
            }
        } else {
            holder.sizeTitleTV.setText("Size:");
            if (item.selectedSizeOption != null) {
                holder.sizeTV.setText(item.selectedSizeOptionTitle());
            } else {
                holder.sizeTV.setText("N/A");
            }
        }

        // A failed payment takes precedence over the item-type label; both branches set the
        // colour, so a recycled row never keeps the previous row's colour.
        if(item.isPaymentFailed()) {
            holder.itemTypeTV.setText("PAYMENT FAILED");
            holder.itemTypeTV.setTextColor(Color.parseColor("#ff0000"));
        } else {
            if (item.eventItem.itemType.equals(context.getString(R.string.ItemTypeBuyOnly))) {
                holder.itemTypeTV.setText("YOU PURCHASED");
            } else {
                holder.itemTypeTV.setText("YOU WON");
            }
            holder.itemTypeTV.setTextColor(Color.parseColor("#00ff00"));
        }

        return convertView;
    }

    private class ViewHolder {
        TextView titleTV;
        TextView priceTV;
        TextView sizeTitleTV;
        TextView sizeTV;
        TextView itemTypeTV;
    }

}
