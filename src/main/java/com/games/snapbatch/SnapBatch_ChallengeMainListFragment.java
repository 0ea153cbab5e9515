package com.games.snapbatch;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hosts a ViewPager with one SnapBatch_ChallengeFragment per entry in R.array.challenge_title.
 */
public class SnapBatch_ChallengeMainListFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Static, shared by all instances. A constructor call creates an empty model only when none is set.
     */
    private static SnapBatch_ChallengeModel _model;
    private ViewPager _pager;
    View _frameView;
    private static Context _context;
    private static FragmentManager _fragManager;

    /**
     * A fragment the system recreates through this constructor keeps the current model; an empty
     * model, whose lists are null, is created only when none is set.
     */
    public SnapBatch_ChallengeMainListFragment() {
        if (_model == null) {
            _model = new SnapBatch_ChallengeModel();
        }

        Bundle args = new Bundle(1);
        args.putInt(ARG_SECTION_NUMBER, 1);
        this.setArguments(args);
    }
    public static Fragment NewInstance(int sectionNumber, SnapBatch_ChallengeModel chals, Context c, FragmentManager fragManager) {

        // The Bundle argument is only a capacity hint; the section is set by putInt.
        Bundle args = new Bundle(sectionNumber);
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        // Constructed before the statics are set below, so the model passed in is the one kept.
        Fragment fragment = new SnapBatch_ChallengeMainListFragment();
        fragment.setArguments(args);

        _model = chals;
        _context = c;
        _fragManager = fragManager;

        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        _frameView = inflater.inflate(R.layout.snapbatch_fragment_challenges, container, false);

        // Uses this fragment's child manager and the hosting activity as context.
        SBChallengePagerAdapter _pagerAdapter = new SBChallengePagerAdapter(getChildFragmentManager(), getActivity(), _model);

        // Setup the ViewPager and PagerAdapter.
        _pager = (ViewPager) _frameView.findViewById(R.id.pager);
        _pager.setAdapter(_pagerAdapter);

        return _frameView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((SnapBatch_MainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Page count equals the number of titles. Each page gets its position as mode, so page 0 is
     * pending and the rest are history.
     */
    private static class SBChallengePagerAdapter extends FragmentStatePagerAdapter {
        String[] _titles;
        SnapBatch_ChallengeModel _challengeModels;

        public SBChallengePagerAdapter(FragmentManager fm, Context c, SnapBatch_ChallengeModel challengeModel) {
            super(fm);
            Resources res = c.getResources();
            _titles = res.getStringArray(R.array.challenge_title);

            _challengeModels = challengeModel;
        }

        @Override
        public CharSequence getPageTitle(int position){
            return _titles[position];
        }

        @Override
        public Fragment getItem(int pos) {
            return SnapBatch_ChallengeFragment.newInstance(pos, _challengeModels);
        }

        @Override
        public int getCount() {
            return _titles.length;
        }

    }

}
