/*
 * Builds one personalization slide from a Slide passed in its arguments: newInstance serializes
 * the slide into the bundle, onCreateView reads it back to fill the title, the text and an
 * optional image, and the Next and Back buttons forward to the hosting activity when that activity
 * implements EmbeddableFragmentListener.
 */
package com.belravel.nba.mobile.personalization;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belravel.nba.mobile.accounts.data.Slide;
import com.belravel.nba.mobile.onboarding.EmbeddableFragmentListener;
import com.fenbenor.cavaliers.R;
import com.squareup.picasso.Picasso;

/**
 * One personalization slide: its image, title and text; Next and Back go to the host.
 */
public class SSOPersonalizationFragment extends Fragment {

    private static final String ARG_SLIDE = "SSO personalization fragment slide";

    private EmbeddableFragmentListener listener;

    /**
     * Use this rather than the constructor: onCreateView reads the slide from the arguments set
     * here and cannot work on a fragment that has none.
     */
    public static SSOPersonalizationFragment newInstance(Slide slide) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SLIDE, slide);
        SSOPersonalizationFragment fragment = new SSOPersonalizationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a listener leaves listener null, so the buttons then do nothing
        // instead of failing.
        if (context instanceof EmbeddableFragmentListener) listener = (EmbeddableFragmentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sso_personalization_fragment, container, false);
        Slide slide = (Slide) getArguments().getSerializable(ARG_SLIDE);
        ((TextView) v.findViewById(R.id.sso_personalization_title)).setText(slide.title);
        ((TextView) v.findViewById(R.id.sso_personalization_text)).setText(slide.text);
        // The image is loaded only for a non-empty URL; otherwise the image view keeps what its
        // layout gives it.
        if (!TextUtils.isEmpty(slide.imageUrl)) {
            Picasso.get().load(slide.imageUrl).into((ImageView) v.findViewById(R.id.sso_personalization_image));
        }
        v.findViewById(R.id.sso_personalization_next).setOnClickListener(b -> {
            if (listener != null) listener.embeddedSendToNextPage();
        });
        v.findViewById(R.id.sso_personalization_back).setOnClickListener(b -> {
            if (listener != null) listener.embeddedReturnToPreviousPage();
        });
        return v;
    }
}
