/*
 * Fragment that shows attended events in an expandable list. newInstance stores the attended id
 * list in the arguments bundle, onCreate reads it back, and onCreateView builds the adapter and
 * hands it both the event JSON and that list. setEvents only stores the array and never updates an
 * adapter that already exists. The JSON must therefore be set before the view is built to appear
 * in the list.
 */
package com.belravel.nba.mobile.application.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenbenor.cavaliers.R;
import com.belravel.nba.mobile.application.adapter.WGUAttendedEventListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;

public class WGUAttendedEventsFragment extends Fragment {
    private static final String ARG_1 = "attended events wgu";
    WGUAttendedEventListAdapter mAdapter;
    JSONArray mEvents;
    ArrayList<String> attended;
    private Context mContext;

    public static WGUAttendedEventsFragment newInstance(ArrayList<String> attended) {
        final WGUAttendedEventsFragment fragment = new WGUAttendedEventsFragment();

        final Bundle args = new Bundle();

        args.putStringArrayList(ARG_1, attended);

        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept as context for the heading string and the adapter. It is cleared in
        // onDetach so the fragment holds no reference to it once detached.
        mContext = activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() returns null unless arguments were set, so this relies on the fragment
        // having been created through newInstance.
        if (getArguments().containsKey(ARG_1)) {
            attended = getArguments().getStringArrayList(ARG_1);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.events_fragment, container, false);

        final ExpandableListView eventList = (ExpandableListView) rootView.findViewById(R.id.event_list);

        ((TextView) rootView.findViewById(R.id.page_heading)).setText(mContext.getString(R.string.attended));

        mAdapter = new WGUAttendedEventListAdapter(mContext);
        // mEvents is passed as it is, which is null if setEvents has not run yet.
        mAdapter.setEvents(mEvents, attended);


        eventList.setAdapter(mAdapter);

        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the activity.
        mContext = null;
    }


    public void setEvents(JSONArray attended) {

        mEvents = attended;
    }

}
