/*
 * Fragment that lists upcoming events the member can select, up to a limit. newInstance stores the
 * event id list, the count already selected, an optional maximum and two resource strings in the
 * arguments, and onCreate restores the first three into fields. Event JSON can arrive before or
 * after the view exists. onCreateView and setEvents each load it into the adapter and then call
 * applyLimit. Whether the empty-state text or the list is shown depends on the size of the id
 * list, not on the JSON array.
 */
package com.belravel.nba.mobile.application.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.nba.mobile.application.adapter.WGUEventsListAdapter;
import com.belravel.nba.mobile.application.data.MemberDataSingleton;

import java.util.ArrayList;

import org.json.JSONArray;

public class WGUUpcomingEventsFragment extends Fragment {
    private static final String ARG_1 = "keys of upcoming events";
    private static final String ARG_2 = "keys of upcoming events number selected";
    private static final String ARG_3 = "keys of max number of allowed events selected";
    private static final String ARG_4 = "keys of resource major";
    private static final String ARG_5 = "keys of resource minor";
    WGUEventsListAdapter mAdapter;
    JSONArray mEvents;
    Context mContext;
    int currentlySelected;
    /**
     * -1 is the sentinel for "no explicit maximum given"; applyLimit then derives the limit from
     * the member level.
     */
    int maxAllowed = -1;
    private ArrayList<String> ids;
    TextView noEventsText;
    ExpandableListView listView;

    /**
     * Passing -1 as maxAllowed lets applyLimit choose the limit from the member level instead. Any
     * other value, including 0, is used as given.
     */
    public static WGUUpcomingEventsFragment newInstance(ArrayList<String> attended, int currentlySelected, int maxAllowed, String resourceMajor, String resourceMinor) {
        final WGUUpcomingEventsFragment fragment = new WGUUpcomingEventsFragment();

        final Bundle args = new Bundle();

        args.putStringArrayList(ARG_1, attended);
        args.putInt(ARG_2, currentlySelected);
        args.putInt(ARG_3, maxAllowed);
        args.putString(ARG_4, resourceMajor);
        args.putString(ARG_5, resourceMinor);

        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Saved for creating the adapter, and set back to null in onDetach.
        mContext = activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey(ARG_1)) {
            ids = getArguments().getStringArrayList(ARG_1);
        }

        if (getArguments().containsKey(ARG_2)) {
            currentlySelected = getArguments().getInt(ARG_2);
        }

        // When the key is absent, maxAllowed keeps its -1 default and the level-based limit
        // applies.
        if (getArguments().containsKey(ARG_3)) {
            maxAllowed = getArguments().getInt(ARG_3);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.events_fragment, container, false);

        listView = rootView.findViewById(R.id.event_list);
        noEventsText = rootView.findViewById(R.id.no_events_text);

        ((TextView) rootView.findViewById(R.id.page_heading)).setText(R.string.upcoming_events);

        // ids comes from the arguments and must be non-null here. An empty list shows the
        // no-events text and hides the list.
        if (ids.size() == 0) {
            noEventsText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noEventsText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }


        YinzActivity activity = (YinzActivity) mContext;

        mAdapter = new WGUEventsListAdapter(mContext, getArguments().getString(ARG_4), getArguments().getString(ARG_5));
        // Limits are set here when events arrived before the view was built. If they arrive later,
        // setEvents loads the events and sets the limit.
        if (mEvents != null) {
            mAdapter.setEvents(mEvents, ids);
            applyLimit();
        }

        listView.setAdapter(mAdapter);

        return rootView;
    }

    /**
     * Sets the adapter's limit from maxAllowed, or from the member level when maxAllowed is -1.
     * Levels 0 and 1 allow 1 event, level 2 allows 3, level 3 allows 5 and level 4 allows 7. For
     * example, level 2 with 1 event already selected calls setLimit(3, 1). A level outside 0 to 4
     * matches no case, so no setLimit call is made. mAdapter must be non-null, which both callers
     * check first.
     */
    private void applyLimit() {
        if (maxAllowed == -1) {
            switch (MemberDataSingleton.INSTANCE.getLevel()) {
                case 0: {
                    mAdapter.setLimit(1, currentlySelected);
                    break;
                }
                case 1: {
                    mAdapter.setLimit(1, currentlySelected);
                    break;
                }
                case 2: {
                    mAdapter.setLimit(3, currentlySelected);
                    break;
                }
                case 3: {
                    mAdapter.setLimit(5, currentlySelected);
                    break;
                }
                case 4: {
                    mAdapter.setLimit(7, currentlySelected);
                    break;
                }
            }
        } else {
            // An explicit maximum overrides the member level. For example, maxAllowed 2 with 1
            // selected gives setLimit(2, 1) whatever the level is.
            mAdapter.setLimit(maxAllowed, currentlySelected);
        }
    }


    /**
     * The parameter named ids is the event JSON array and shadows the field of the same name;
     * this.ids is the id list from the arguments.
     */
    public void setEvents(JSONArray ids) {

        mEvents = ids;

        // The views exist only after onCreateView, so before that this call only stores the array.
        if (noEventsText != null && listView != null) {
            // The choice uses the id list, not the new array. An empty array with a non-empty id
            // list still shows the list.
            if (this.ids.size() == 0) {
                noEventsText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                noEventsText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }

        if (null != mAdapter) {
            // Uses the same order as onCreateView: the events are loaded first, then the limit is
            // applied.
            mAdapter.setEvents(ids, this.ids);
            applyLimit();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the activity.
        mContext = null;
    }

}
