/*
 * Keeps one static list of lifecycle extensions shared by every subclass; each of the six
 * lifecycle overrides first lets the superclass handle the step, then calls the matching extension
 * method with this activity.
 */
package com.belravel.common.android.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the platform's screens. Integrations that follow the screens' lifecycle register an
 * extension, which every YinzActivity calls from its own lifecycle methods.
 */
public class YinzActivity extends AppCompatActivity {

    public interface ActivityLifecycleExtension {
        void onActivityCreated(Activity activity);
        void onActivityStarted(Activity activity);
        void onActivityResumed(Activity activity);
        void onActivityPaused(Activity activity);
        void onActivityStopped(Activity activity);
        void onActivityDestroyed(Activity activity);
    }

    /**
     * Static, so an extension registered once is called by every YinzActivity from then on,
     * including those already alive; nothing here removes one, and extensions run in the order
     * they were added.
     */
    private static final List<ActivityLifecycleExtension> extensions = new ArrayList<ActivityLifecycleExtension>();

    public static void registerLifecycleExtension(ActivityLifecycleExtension extension) {
        // The list keeps duplicates, so registering the same extension twice makes it run twice
        // per step.
        extensions.add(extension);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (ActivityLifecycleExtension e : extensions) e.onActivityCreated(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ActivityLifecycleExtension e : extensions) e.onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityLifecycleExtension e : extensions) e.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause, stop and destroy also call super first, so extensions see each step after the
        // framework has handled it.
        for (ActivityLifecycleExtension e : extensions) e.onActivityPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ActivityLifecycleExtension e : extensions) e.onActivityStopped(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ActivityLifecycleExtension e : extensions) e.onActivityDestroyed(this);
    }
}
