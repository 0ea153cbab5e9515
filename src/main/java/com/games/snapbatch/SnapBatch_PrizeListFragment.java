package com.games.snapbatch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

public class SnapBatch_PrizeListFragment extends ListFragment {
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Static, so every instance shares one array. The constructor sets it to empty only when no
     * array has been given yet, and NewInstance then replaces it, so a recreated fragment keeps the
     * last array given to NewInstance.
     */
    private static SnapBatch_PrizeModel _model[];

    ListView _prizeListView;
    /**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static Fragment NewInstance(int sectionNumber, SnapBatch_PrizeModel[] model) {
        Bundle args = new Bundle(sectionNumber);
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        Fragment frag = new SnapBatch_PrizeListFragment();
		frag.setArguments(args);
        _model = model;
		return frag;
	}

	/**
	 * Defaults to section 1. NewInstance replaces these arguments with its own bundle.
	 */
	public SnapBatch_PrizeListFragment() {
        if (_model == null) {
            _model = new SnapBatch_PrizeModel[0];
        }
        Bundle args = new Bundle(1);
        args.putInt(ARG_SECTION_NUMBER, 1);
        setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View theView = inflater.inflate(R.layout.snapbatch_fragment_prizes,
				container, false);
		// The cast requires the root of snapbatch_fragment_prizes to be a ListView.
		_prizeListView = (ListView) theView;
		return theView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        Context context = this.getActivity();

        // The rows are copied into a growable list, because Arrays.asList is fixed-size. A null
        // array passed to NewInstance would fail here.
        ArrayList<SnapBatch_PrizeModel> lst = new ArrayList<SnapBatch_PrizeModel>();
        lst.addAll(Arrays.asList(_model));

        SnapBatch_PrizeArrayAdapter adapter = new SnapBatch_PrizeArrayAdapter(context,lst);
        _prizeListView.setAdapter(adapter);
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity must be a SnapBatch_MainActivity, or this cast throws.
		super.onAttach(activity);
		((SnapBatch_MainActivity) activity).onSectionAttached(getArguments()
				.getInt(ARG_SECTION_NUMBER));
	}

	@Override
	public void onDetach(){
        super.onDetach();
    }

}
