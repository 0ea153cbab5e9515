package com.games.snapbatch;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

//from this point forward the only reference to view objects can be done through a view holder
public class SnapBatch_NotificationArrayAdapter extends ArrayAdapter<SnapBatch_NotificationModel> {

    private final Context _context;
    private SnapBatch_NotificationModel[] _notifications;
    private Typeface tfs;

    /**
     * values must be non-null. The same array backs both the superclass and getView.
     */
    public SnapBatch_NotificationArrayAdapter(Context context, SnapBatch_NotificationModel[] values) {
        super(context, R.layout.snapbatch_list_notification, values);
        this._context = context;
        this._notifications = values;
        this.tfs = Typeface.createFromAsset(context.getAssets(), "fonts/bignoodle.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        //we use a view holder to make the lookup for views more efficient
        ViewHolder viewHolder;
        //check if existing view is being reused, otherwise inflate the view
        if(rowView==null){
            //only going to get called once for each view which we need to a layout inflater to get the row
            LayoutInflater inflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.snapbatch_list_notification, parent, false);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.message = (TextView) rowView.findViewById(R.id.notification_message);
            viewHolder.isRead = (ImageView)rowView.findViewById(R.id.isMessageRead);
            // The tag carries the holder, so a recycled row skips the findViewById lookups.
            rowView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) rowView.getTag();
        }

        //now so long as the global index remained the same then the model will be the same
        viewHolder.message.setText(_notifications[position].message);
        if(_notifications[position].isRead){
            //hide the unread indicator
            viewHolder.isRead.setVisibility(View.INVISIBLE);
        }else{
            //a recycled row may have it hidden
            viewHolder.isRead.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

    //creating a ViewHolder class that holds the views we are trying to get access to
    private static class ViewHolder {
        public TextView message;
        public ImageView isRead;
    }
}
