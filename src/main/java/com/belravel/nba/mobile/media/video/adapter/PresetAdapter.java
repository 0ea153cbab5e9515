/*
 * Shows a list of named video filter presets, one row per preset with its key as the label, and
 * reports taps and removals to a single listener. Each preset pairs a key with a map from strings
 * to string lists. A tap hands that map, a force flag of true and the row's text to the listener.
 * Rows are always read from the list last given to the constructor or to updatePresets.
 */
package com.belravel.nba.mobile.media.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbenor.cavaliers.R;
import com.belravel.nba.mobile.media.video.data.VideoKeyValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.ViewHolder> {

    /**
     * Read by position when binding and clicking; the adapter itself never copies or edits it.
     */
    private ArrayList<VideoKeyValuePair<HashMap<String, LinkedList<String>>>> presets;

    private OnPresetSelected mListener;
    private Context mContext;


    public PresetAdapter(Context context, ArrayList<VideoKeyValuePair<HashMap<String, LinkedList<String>>>> presets) {
        this.presets = presets;
        mContext = context;
    }

    @Override
    public PresetAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with a null root, so the row's own root layout parameters are not applied from
        // a parent group.
        View v = View.inflate(mContext, R.layout.filter_video_preset_row,null);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(PresetAdapter.ViewHolder holder, int position) {

        VideoKeyValuePair<HashMap<String, LinkedList<String>>> item = presets.get(position);
        // Only the key is displayed; the map in the value is passed on when the row is tapped.
        holder.textView.setText(item.getKey());
    }

    @Override
    public int getItemCount() {
        return presets.size();
    }

    /**
     * Swaps the list reference without any notify call, so the caller must trigger a redraw
     * itself.
     */
    public void updatePresets(ArrayList<VideoKeyValuePair<HashMap<String, LinkedList<String>>>> presets) {
        this.presets = presets;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.filter_video_preset_list_row_text);
            itemView.setOnClickListener(this);
            // The label view is stored as the row's tag so onClick can read the displayed text
            // from the clicked view.
            itemView.setTag(textView);
        }

        @Override
        public void onClick(View view) {

            int position = this.getAdapterPosition();
            // A click can arrive while the row is being removed or rebound, when it has no adapter
            // position.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            VideoKeyValuePair<HashMap<String, LinkedList<String>>> item = presets.get(position);
            if(mListener != null && view.getTag() != null && view.getTag() instanceof TextView) {
                mListener.selected(item.getValue(), true, ((TextView)view.getTag()).getText().toString());
            }

        }


    }

    public void remove(int position) {
        VideoKeyValuePair<HashMap<String, LinkedList<String>>> filter = presets.get(position);
        // notifyItemRemoved assumes the list is already one item shorter, so the listener's remove
        // must drop that entry from the list this adapter holds, and the listener must already be
        // set when this runs.
        if(presets.contains(filter)) {
            mListener.remove(position);
            notifyItemRemoved(position);
        }
    }




    public interface OnPresetSelected {
        void selected(HashMap<String, LinkedList<String>> list, boolean force, String key);
        void remove(int i);
    }

    public void setOnPresetSelectedListener(OnPresetSelected listener){
        mListener = listener;
    }
}
