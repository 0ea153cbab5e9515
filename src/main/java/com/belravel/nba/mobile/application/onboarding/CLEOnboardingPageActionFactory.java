/*
 * Supplies onboarding page actions, turning a page whose action is PUSH into a push-notification
 * opt-in and handing every other page to DefaultOnboardingPageActionFactory. Each create call
 * stores its activity in a field that the inner action classes read when they run. The push action
 * opts in through BetterC2DMManager with a listener that holds the activity weakly. On success or
 * error, the listener records acknowledgement in BetterC2DMManager.HAS_ACKED and in private
 * preferences, then runs the page callback on the UI thread.
 */
package com.belravel.nba.mobile.application.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.belravel.common.android.onboarding.Action0;
import com.belravel.common.android.onboarding.OnboardingPage;
import com.belravel.common.android.onboarding.OnboardingPageAction;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.IntegrationEventManager;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.c2dm.NotificationTag;
import com.belravel.nba.mobile.c2dm.NotificationTags;
import com.belravel.nba.mobile.onboarding.DefaultOnboardingPageActionFactory;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import java.lang.ref.WeakReference;

public class CLEOnboardingPageActionFactory extends DefaultOnboardingPageActionFactory {

    private static final String TAG = CLEOnboardingPageActionFactory.class.getSimpleName();

    /**
     * Set by every create call and read by the inner actions when call runs, not when they are
     * built, so an action made earlier uses whichever activity the latest create call passed.
     */
    private Context mContext;

    /**
     * Records the activity before choosing an action so the actions can reach it; a null action or
     * any value other than PUSH falls through to the default factory.
     */
    @Override
    public OnboardingPageAction create(OnboardingPage page, Activity context) {
        mContext = context;
        if (page.action != null) {
            switch (page.action) {
                case PUSH:
                    return new EnablePushNotifications();
                default:
                    break;
            }
        }
        return super.create(page, context);
    }

    /**
     * Starts the opt-in only when an activity has been stored; with mContext null nothing happens
     * and the page callback is never invoked.
     */
    private class EnablePushNotifications implements OnboardingPageAction {

        @Override
        public void call(final Action0 callback) {
            Log.v(TAG, "Push");
            if (mContext != null) {
                BetterC2DMManager.optIn(true, new PushNotificationsRegistrationListener(callback, mContext));
            }
        }
    }

    /**
     * Static, so it holds no reference to the factory; the activity sits in a WeakReference so a
     * pending registration does not keep it alive.
     */
    private static class PushNotificationsRegistrationListener implements BetterC2DMManager.RegistrationListener {
        private Action0 callback;
        private WeakReference<Context> mContext;

        public PushNotificationsRegistrationListener(Action0 callback, Context context) {
            this.callback = callback;
            mContext = new WeakReference<Context>(context);
        }

        @Override
        public void onRegistrationSuccess(BetterC2DMManager.C2DMCode code) {
            Log.w(TAG, "regsiter for notifications. Code: " + code);
            // If the activity has been collected or the context is not an Activity, nothing is
            // saved and the callback is not run.
            if (mContext != null && mContext.get() != null && mContext.get() instanceof Activity) {
                Activity current_activity = (Activity) mContext.get();
                NotificationTags tag_data = BetterC2DMManager.getTagData();
                String[] enabled_by_default_tag_ids = new String[tag_data.size()];
                boolean[] defaults = new boolean[tag_data.size()];
                // Builds parallel arrays from the tag data: for tag A enabled by default and tag B
                // not, the ids become {A, B} and the flags {true, false}, so the id array holds
                // every tag, not only enabled ones.
                for (int i = 0; i < tag_data.size(); i++) {
                    NotificationTag tag = tag_data.get(i);
                    enabled_by_default_tag_ids[i] = tag.tag_id;
                    defaults[i] = tag.enabled_by_default;
                    Log.d(TAG, enabled_by_default_tag_ids[i] + ":" + defaults[i]);
                }
                // Passes this listener, so the settings result lands in onSettingsUpdateSuccess or
                // onSettingsUpdateError, which only log it.
                BetterC2DMManager.updateSetting(enabled_by_default_tag_ids, defaults, this);
                BetterC2DMManager.HAS_ACKED = true;
                SharedPreferences prefs = mContext.get().getSharedPreferences("C2DM Preferences File Name", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("Pref Has Acked", true).commit();
                IntegrationEventManager.performActionEvent("gcm tag register action type", tag_data);
                IntegrationEventManager.performActionEvent("sso login event action type", "linked-veritix");

                // Runs the callback on the UI thread whichever thread delivered the result, and
                // only after the acknowledgement is saved.
                current_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.call();
                    }
                });
            }
        }

        /**
         * A failed registration still marks the user as having acknowledged, in memory and in
         * preferences, so onboarding moves on; the callback runs first, then a short toast reports
         * the failure.
         */
        @Override
        public void onRegistrationError(BetterC2DMManager.C2DMCode code) {
            Log.w(TAG, "Failed to register for notifications. Code: " + code);
            if (mContext != null && mContext.get() != null && mContext.get() instanceof Activity) {
                final Activity current_activity = (Activity) mContext.get();
                SharedPreferences prefs = mContext.get().getSharedPreferences("C2DM Preferences File Name", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("Pref Has Acked", true).commit();
                BetterC2DMManager.HAS_ACKED = true;
                current_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.call();
                        Toast.makeText(mContext.get(), "Push Registration Failed At This Time, Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onSettingsUpdateSuccess() {
            Log.w(TAG, "Settings Success");
        }

        @Override
        public void onSettingsUpdateError() {
            Log.w(TAG, "Settings Failure");
        }
    }

    private class EnableGimbalAction implements OnboardingPageAction {

        @Override
        public void call(Action0 callback) {
            IntegrationEventManager.performActionEvent("gimbal enable action type", mContext);
            callback.call();
        }
    }

    private class EnableMicrophoneAction implements OnboardingPageAction {

        @Override
        public void call(Action0 callback) {
            Log.v(TAG, "Mic");

            if (mContext != null) {
                IntegrationEventManager.performActionEvent("lisnr register action type", mContext);
            }

            callback.call();
        }

    }

    private class OpenUrlAction implements OnboardingPageAction {
        private OnboardingPage page;

        public OpenUrlAction(OnboardingPage page) {
            this.page = page;
        }

        @Override
        public void call(Action0 callback) {
            Log.v(TAG, "Url: " + page.url);
            if (page != null && page.url != null && !page.url.isEmpty() && mContext != null) {
                YCUrl action_url = new YCUrl(page.url);
                YCUrlResolver.get().resolveUrl(action_url, mContext);
            }

            callback.call();
        }

    }
}
