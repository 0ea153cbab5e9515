package com.games.snapbatch;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SnapBatch_PrizeArrayAdapter extends ArrayAdapter<SnapBatch_PrizeModel> {
    private final Context _context;
    /**
     * The same list backs the superclass, so add or remove calls on the adapter change what
     * getView reads.
     */
    private ArrayList<SnapBatch_PrizeModel> _prizes;
    private Typeface tfs;
    public SnapBatch_PrizeArrayAdapter(Context context, ArrayList<SnapBatch_PrizeModel> values) {
        super(context,R.layout.snapbatch_list_prize,values);
        this._context=context;
        this._prizes= values;
        this.tfs = Typeface.createFromAsset(context.getAssets(), "fonts/bignoodle.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        //we use a view holder to make the lookup for views more efficient
        ViewHolder holder;
        //check if existing view is being reused, otherwise inflate the view
        if(rowView==null){
            //only going to get called once for each view which we need to a layout inflater to get the row
            LayoutInflater inflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.snapbatch_list_prize, parent, false);
            // configure view holder
            holder = new ViewHolder();
            holder.eventTitle = (TextView) rowView.findViewById(R.id.prize_title);
            // The typeface is set only at inflation, because recycled rows keep it.
            holder.eventTitle.setTypeface(tfs, Typeface.NORMAL);
            rowView.setTag(holder);
        }else{
            holder = (ViewHolder) rowView.getTag();
        }

        //now so long as the global index remained the same then the model will be the same
        holder.eventTitle.setText(_prizes.get(position).eventTitle);


        return rowView;
    }

    //creating a ViewHolder class that holds the views we are trying to get access to
    private static class ViewHolder {
        public TextView eventTitle;
    }
}
