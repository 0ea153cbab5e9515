/*
 * Holds one event row's views for a RecyclerView, looked up once when the row is created so that
 * binding can set images and text without searching the layout again.
 */
package quadatro.support;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGIEventObject;

public class IGIEventsViewHolder extends RecyclerView.ViewHolder {

    public ImageView bgImageView;
    public ImageView eventImageView;
    public TextView liveNowTV;
    public ImageButton redLiveIcon;
    public TextView titleTV;
    public TextView locationTV;
    /**
     * The constructor does not set refEvent, so it stays null until other code assigns the event
     * shown in this row.
     */
    public IGIEventObject refEvent;


    public IGIEventsViewHolder(View itemView) {
        super(itemView);

        this.bgImageView = itemView.findViewById(R.id.imageView);
        this.redLiveIcon = itemView.findViewById(R.id.redIcon);
        this.eventImageView = itemView.findViewById(R.id.event_imageview);
        this.titleTV = itemView.findViewById(R.id.title_text_view);
        this.locationTV = itemView.findViewById(R.id.location_text_view);
        this.liveNowTV = itemView.findViewById(R.id.live_now_text_view);


    }
}
