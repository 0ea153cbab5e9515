/*
 * Fragment that lists the events the member has RSVPed to. newInstance packs an id list and two
 * resource strings into the arguments. onCreate restores the list, and onCreateView passes the
 * resource strings to the adapter's constructor. Event JSON can arrive in either order. If
 * setEvents runs first, the array is held and given to the adapter when the view is built; if it
 * runs later, it goes to the existing adapter at once.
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
import com.belravel.nba.mobile.application.adapter.WGURSVPEventListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;

public class WGURSVPEventsFragment extends Fragment {
    private static final String ARG_1 = "rsvp events upcoming";
    private static final String ARG_RESOURCE_MAJOR = "rsvp resource major";
    private static final String ARG_RESOURCE_MINOR = "rsvp resource minor";
    WGURSVPEventListAdapter mAdapter;
    JSONArray mEvents;
    ArrayList<String> rsvp;
    private Context mContext;

    /**
     * The list parameter is stored under ARG_1 and read back into the rsvp field. The two resource
     * strings are read only in onCreateView.
     */
    public static WGURSVPEventsFragment newInstance(ArrayList<String> attended, String resourceMajor, String resourceMinor) {
        final WGURSVPEventsFragment fragment = new WGURSVPEventsFragment();

        final Bundle args = new Bundle();

        args.putStringArrayList(ARG_1, attended);
        args.putString(ARG_RESOURCE_MAJOR, resourceMajor);
        args.putString(ARG_RESOURCE_MINOR, resourceMinor);

        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for building the adapter, and cleared in onDetach.
        mContext = activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey(ARG_1)) {
            rsvp = getArguments().getStringArrayList(ARG_1);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.events_fragment, container, false);

        final ExpandableListView eventList = (ExpandableListView) rootView.findViewById(R.id.event_list);

        ((TextView) rootView.findViewById(R.id.page_heading)).setText("My RSVPs");

        mAdapter = new WGURSVPEventListAdapter(mContext, getArguments().getString(ARG_RESOURCE_MAJOR),
                getArguments().getString(ARG_RESOURCE_MINOR));
        // Skips loading while no events have arrived yet; a later setEvents call fills the adapter
        // instead.
        if (mEvents != null) {
            mAdapter.setEvents(mEvents, rsvp);
        }

        eventList.setAdapter(mAdapter);

        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }


    /**
     * The parameter is the event JSON array and shadows the rsvp field, which holds the id list.
     */
    public void setEvents(JSONArray rsvp) {

        mEvents = rsvp;

        if (null != mAdapter) {
            // this.rsvp passes the stored id list, not the JSON parameter.
            mAdapter.setEvents(mEvents, this.rsvp);
        }
    }

}
