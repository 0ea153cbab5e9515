/*
 * Hosts a sequence of personalization slides, one fragment at a time, in a FrameLayout built in
 * code. onCreate picks the personalization by the id in the intent, or the first one when no id is
 * given. It then picks the slide by id or falls back to the first slide, and when nothing launches
 * an error dialog finishes the activity on OK. When no slide id was given, the embedded fragment
 * can advance through next-slide names via embeddedSendToNextPage; with a single requested slide,
 * moving next ends the activity instead.
 */
package com.belravel.nba.mobile.personalization.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.data.Personalization;
import com.belravel.nba.mobile.accounts.data.Slide;
import com.belravel.nba.mobile.onboarding.EmbeddableFragmentListener;
import com.belravel.nba.mobile.personalization.SSOPersonalizationFragment;

/**
 * Implements EmbeddableFragmentListener so the slide fragment can ask for the next or previous
 * page.
 */
public class PersonalizationWrapperActivity extends YinzMenuActivity implements EmbeddableFragmentListener {
    private static final String PERSONALIZATION_ID = "Personalization Wrapper Activity Personalization ID";
    private static final String SLIDE_ID = "Personalization Wrapper Activity Slide ID";
    private static final String CONTAINER_ID = "Personalization Wrapper Activity Container ID";

    /**
     * Generated view id for the fragment container. It is saved in instance state and restored
     * before super.onCreate, so fragments restored by the framework refer to the same id as the
     * FrameLayout built below.
     */
    private int fragmentContainer = View.generateViewId();

    /**
     * True only when no slide id was requested; it gates walking on to following slides.
     */
    private boolean showAll = true;
    private Slide currentSlide;
    private Personalization currentPersonalization;

    public static Intent buildIntent(Context context, String personalizationID, String slideId) {
        Intent intent = new Intent(context, PersonalizationWrapperActivity.class);
        intent.putExtra(PERSONALIZATION_ID, personalizationID);
        intent.putExtra(SLIDE_ID, slideId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fragmentContainer = savedInstanceState.getInt(CONTAINER_ID, fragmentContainer);
        }
        super.onCreate(savedInstanceState);

        titlebar.setVisibility(View.GONE);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frameLayout.setId(fragmentContainer);

        setContentView(frameLayout);

        boolean slideLaunched = false;
        String personalizationId = getIntent().getStringExtra(PERSONALIZATION_ID);
        String slideId = getIntent().getStringExtra(SLIDE_ID);
        // A null personalization list skips straight to the error dialog.
        if (BelravelAccountManager.getPersonalizations() != null) {
            if (!TextUtils.isEmpty(personalizationId)) {
                // The loop does not stop at a match, so every personalization with this id is
                // examined; a later match replaces currentPersonalization and launches again.
                for (Personalization personalization : BelravelAccountManager.getPersonalizations()) {
                    if (personalization.getId().equals(personalizationId)) {
                        // A matching personalization with null slides launches nothing and,
                        // without another match, leads to the error dialog.
                        if (personalization.getSlides() != null) {
                            currentPersonalization = personalization;
                            if (!TextUtils.isEmpty(slideId)) {
                                showAll = false;
                                    // Every slide with this id is launched in turn; if none
                                    // matches, slideLaunched stays false and the error dialog
                                    // appears.
                                    for (Slide slide : personalization.getSlides()) {
                                        if (slide.getId().equals(slideId)) {
                                            currentSlide = slide;
                                            launchSlideFragment();
                                            slideLaunched = true;
                                        }
                                    }
                            } else {
                                // With no slide id, showAll stays true and the flow starts at the
                                // first slide.
                                currentSlide = personalization.getFirstSlide();
                                launchSlideFragment();
                                slideLaunched = true;
                            }
                        }
                    }
                }
            } else if (!BelravelAccountManager.getPersonalizations().isEmpty()) {
                Personalization personalization = BelravelAccountManager.getPersonalizations().get(0);
                if (personalization.getSlides() != null) {
                    currentPersonalization = personalization;
                    if (TextUtils.isEmpty(slideId)) {
                        currentSlide = personalization.getFirstSlide();
                        launchSlideFragment();
                        slideLaunched = true;
                    } else {
                        showAll = false;
                        for (Slide slide : personalization.getSlides()) {
                            if (slide.getId().equals(slideId)) {
                                currentSlide = slide;
                                launchSlideFragment();
                                slideLaunched = true;
                            }
                        }
                    }
                }
            }
        }
        // Reached when no personalization or slide matched; pressing OK finishes the activity.
        if(!slideLaunched) {
            new AlertDialog.Builder(PersonalizationWrapperActivity.this)
                    .setTitle("Error")
                    .setMessage("Content not found, please try again later")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PersonalizationWrapperActivity.this.finish();
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the generated container id across recreation, matching the read in onCreate.
        outState.putInt(CONTAINER_ID, fragmentContainer);
    }

    /**
     * Each launch after the first goes onto the back stack, so Back returns to the previous slide.
     */
    private void launchSlideFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // On the first launch the container is empty, so that replace is not recorded and Back
        // from the first slide leaves the activity.
        if (getSupportFragmentManager().findFragmentById(fragmentContainer) != null) {
            transaction.addToBackStack(null);
        }
        transaction.replace(fragmentContainer, SSOPersonalizationFragment.newInstance(currentSlide))
                .commit();
    }

    @Override
    public void embeddedSendToNextPage() {
        // The next slide is resolved by name in the current personalization. A null name or a failed
        // lookup ends the flow.
        if (showAll && (currentSlide.getNextSlide() != null) && (currentPersonalization.getSlideByName(currentSlide.getNextSlide()) != null)) {
            currentSlide = currentPersonalization.getSlideByName(currentSlide.getNextSlide());
            launchSlideFragment();
        } else {
            finish();
        }
    }

    @Override
    public void embeddedReturnToPreviousPage() {
        // Closes the whole activity rather than popping back to the previous slide on the back
        // stack.
        finish();
    }
}
