/*
 * Binds a list of event objects to RecyclerView rows. Each row shows the event photo, which
 * Picasso loads from the large URL, the title, the venue name and a status line. The status line
 * says "LIVE NOW" and shows the red icon while the event is live. It says "FINISHED" once the
 * event is over, and otherwise shows a date string built from the start time.
 */
package quadatro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.igotitinc.igilibraryv2.R;
import com.squareup.picasso.Picasso;

import quadatro.model.IGIEventObject;
import quadatro.support.IGIEventsViewHolder;
import quadatro.support.IGIUtils;

import java.util.List;

public class IGIEventsListViewAdapter extends RecyclerView.Adapter<IGIEventsViewHolder> {

    /**
     * Held by reference exactly as passed in; a null list is treated as empty by getItemCount, so
     * no row is ever bound.
     */
    private List<IGIEventObject> eventViewItemList;
    private Context mContext;

    public IGIEventsListViewAdapter(Context mContext, List<IGIEventObject> eventViewItemList) {
        this.eventViewItemList = eventViewItemList;
        this.mContext = mContext;
    }

    @Override
    public IGIEventsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_view_revised, null);
        return new IGIEventsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IGIEventsViewHolder holder, int position) {
        IGIEventObject contact = eventViewItemList.get(position);

        Picasso.get().load(contact.photo.largeUrl).into(holder.eventImageView);
        holder.titleTV.setText(contact.title);
        holder.locationTV.setText(contact.venue.name);
        // The live check runs first, so an event that reports both live and finished is shown as
        // "LIVE NOW"; every branch sets the icon visibility so a recycled row never keeps a stale
        // icon.
        if(contact.isEventLive()) {
            holder.liveNowTV.setText("LIVE NOW");
            holder.redLiveIcon.setVisibility(View.VISIBLE);
        } else if(contact.isEventFinished()) {
            holder.liveNowTV.setText("FINISHED");
            holder.redLiveIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.liveNowTV.setText(IGIUtils.stringFromDateForEventLive(contact.startAt));
            holder.redLiveIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return (null != eventViewItemList ? eventViewItemList.size() : 0);
    }
}
