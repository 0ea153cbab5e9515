package com.games.snapbatch;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * Shown when there are no results. Pulling down hands the refresh to the host activity.
 */
public class SnapBatch_NoResultFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_SECTION_NUMBER = "section_number";
    OnNoResultsPullDownCallBacks _callBacks;
    View _noResultsView;
    /**
     * This is static and not reset by the constructor, so the message from the last NewInstance
     * call applies to every instance.
     */
    private static String _message="";
    ScrollView mScrollView;
    PullToRefreshScrollView mPullRefreshScrollView;

    public SnapBatch_NoResultFragment() {
        Bundle arguments = new Bundle(1);
        arguments.putInt(ARG_SECTION_NUMBER, 1);
        this.setArguments(arguments);
    }

    public static Fragment NewInstance(int section,String message) {
        // The int passed to Bundle is only a capacity hint. The section number itself is stored by
        // putInt.
        Bundle arguments = new Bundle(section);
        arguments.putInt(ARG_SECTION_NUMBER, section);
        Fragment fragment = new SnapBatch_NoResultFragment();
        fragment.setArguments(arguments);
        _message = message;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _noResultsView = inflater.inflate(R.layout.snapbatch_fragment_no_games, container, false);
        TextView view = (TextView)_noResultsView.findViewById(R.id.empty_results);
        // The font asset must exist. It is reloaded every time the view is created.
        Typeface tfs = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Helvetica.ttf");
        view.setTypeface(tfs, Typeface.NORMAL);
        //here we take care of the pull to refresh scrollview
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshScrollView = (PullToRefreshScrollView) _noResultsView.findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //call network update call-back
                //pass this off to the parent activity

                _callBacks.OnCallBack();


            }
        });
        //now we attach this pull to refresh scroll view to our scroll view variable
        mScrollView= mPullRefreshScrollView.getRefreshableView();
        view.setText(_message);
        return _noResultsView;
    }
    //no need to watch for click-able items

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OnNoResultsPullDownCallBacks and also be SnapBatch_MainActivity.
        // Otherwise one of these casts throws ClassCastException.
        _callBacks = (OnNoResultsPullDownCallBacks) activity;

        ((SnapBatch_MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified when the
     * user pulls down to refresh.
     */
    public interface OnNoResultsPullDownCallBacks {
        public void OnCallBack();
    }



}
