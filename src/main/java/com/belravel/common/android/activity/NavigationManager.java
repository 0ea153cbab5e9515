package com.belravel.common.android.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's stack of screens, oldest (the home screen) first: pops the top screen, replaces it, or
 * makes an Intent the second screen, right above the first. init() has it follow the app's screens.
 */
public class NavigationManager {

    private static final List<Activity> stack = new ArrayList<Activity>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Application application) {
        // a new application starts with no screens
        stack.clear();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                stack.add(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                stack.remove(activity);
            }

            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        });
    }

    /** Finishes the top screen, revealing the one below it. */
    public static void popActivity() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).isFinishing()) {
                stack.get(i).finish();
                return;
            }
        }
    }

    /** Starts the Intent in place of the given (top) screen. */
    public static void replaceTopActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.finish();
    }

    /** Finishes every screen above the first and starts the Intent above it. */
    public static void setSecondIntent(Context context, Intent intent) {
        for (int i = stack.size() - 1; i > 0; i--) {
            stack.get(i).finish();
        }
        context.startActivity(intent);
    }

    /** setSecondIntent after the delay (milliseconds), e.g. when a closing menu animation must end first. */
    public static void setSecondIntentDelayed(final Context context, final Intent intent, int delay) {
        handler.postDelayed(new Runnable() {
            public void run() {
                setSecondIntent(context, intent);
            }
        }, delay);
    }
}
