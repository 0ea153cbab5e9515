/*
 * Runs a four-page sign-in flow in a ViewPager: a WGU membership question, a Cavs Nation question,
 * a login page and a register page. The pages are built from a Gigya workflow config delivered by
 * an observable. LoginWorkflow picks the starting page from membership answers stored in shared
 * preferences, and it moves between pages as the fragments report answers through the
 * WGUMembership and CavsNationMember callbacks. Back returns to the previous page until page 0,
 * where it leaves the activity. After login or registration the activity finishes and opens the
 * feature link from the intent, if one was passed.
 */
package com.belravel.nba.mobile.application.sso;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobile.application.sso.fragments.GigyaSSOCavsNationFragment;
import com.belravel.nba.mobile.application.sso.fragments.GigyaSSOLoginFragment;
import com.belravel.nba.mobile.application.sso.fragments.GigyaSSORegisterFragment;
import com.belravel.nba.mobile.application.sso.fragments.GigyaSSOWGUMemberFragment;
import com.belravel.nba.mobile.application.sso.interfaces.CavsNationMember;
import com.belravel.nba.mobile.application.sso.interfaces.GigyaLoginType;
import com.belravel.nba.mobile.application.sso.interfaces.HandleSSOEvent;
import com.belravel.nba.mobile.application.sso.interfaces.WGUMembership;
import com.belravel.nba.mobile.application.sso.interfaces.WebActivityLaunch;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Implements the callback interfaces the page fragments use to report answers, open a web page,
 * and report login or registration success.
 */
public class CavsGigyaSSOActivity extends YinzActivity implements WGUMembership, CavsNationMember, GigyaLoginType, WebActivityLaunch, HandleSSOEvent {

    /**
     * Name of the preference file that holds the stored membership answers and a first-run flag.
     */
    private static final String GIGYA_SSO_PREFS_FILE = "gigya sso preferences file";
    private static final String GIGYA_FIRST_RUN_PREF_KEY = "gigya login first run pref key";
    private static final String GIGYA_WGU_MEMBER_PREF_KEY = "gigya login wgu membner pref key";
    private static final String GIGYA_CAVS_NATION_MEMBER_PREF_KEY = "gigya login cavs nation member pref key";
    public static final String GIGYA_SSO_FEATURE_YCURL = "gigya sso feature ycurl";

    private YCUrl featureYCUrl;
    /**
     * Tracks the current page index and the membership answers; page changes made in this class go
     * through it so that its index matches the pager.
     */
    private LoginWorkflow workflow;

    private LoginPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private Subscription workflowSubscription;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gigya_sso_activity);
        workflow = new LoginWorkflow(CavsGigyaSSOActivity.this);
        mViewPager = findViewById(R.id.view_pager);

        Observable<SSOConfigData.Workflow> observable = BelravelAccountManager.getWorkflowObservable(SSOConfigData.WorkflowType.GIGYA);
        // The adapter is built only when the workflow config arrives, on the main thread; if the
        // observable errors, the activity finishes.
        workflowSubscription = observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SSOConfigData.Workflow>() {
            @Override
            public void call(SSOConfigData.Workflow workflow) {
                mAdapter = new LoginPagerAdapter(getSupportFragmentManager(), workflow);
                mViewPager.setAdapter(mAdapter);
                // Uses the outer LoginWorkflow field, not the callback parameter of the same name,
                // which holds the config.
                mViewPager.setCurrentItem(CavsGigyaSSOActivity.this.workflow.getInitialPageIndex());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                finish();
            }
        });

        // Reads the optional feature link; without it, a success only finishes the activity.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(GIGYA_SSO_FEATURE_YCURL)) {
            featureYCUrl = new YCUrl(getIntent().getStringExtra(GIGYA_SSO_FEATURE_YCURL));
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels the config subscription so its callback cannot touch the views after the
        // activity is destroyed.
        if (workflowSubscription != null) {
            workflowSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Page 0 is the first question, so back leaves the activity there; on other pages it moves
        // without animation to the page LoginWorkflow computes.
        if (workflow.getCurrentpageIdx() == 0) {
            super.onBackPressed();
        } else {
            mViewPager.setCurrentItem(workflow.getBackPageIndex(), false);
        }
    }

    @Override
    public void isWguMember(boolean isWguMember) {
        workflow.setWguMember(isWguMember);
        mViewPager.setCurrentItem(workflow.getNextPageIdx(), false);
    }

    @Override
    public void isCavsNationMember(boolean isCavsNationMember) {
        workflow.setCavsMember(isCavsNationMember);
        mViewPager.setCurrentItem(workflow.getNextPageIdx(), false);
    }

    @Override
    public boolean isWGUMemberLogin() {
        // Reports the WGU membership answer currently held by the workflow, whether loaded from
        // preferences or just set.
        return workflow.isWGUMember;
    }

    @Override
    public void launch(String url) {
        // Passes the URL to WebActivity under the "Web activity extra url" extra.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("Web activity extra url", url);
        startActivity(intent);
    }

    @Override
    public void loginSuccess() {
        // Finishes first and then resolves the link with this activity as context; registerSuccess
        // below does the same.
        if (featureYCUrl != null) {
            finish();
            YCUrlResolver.get().resolveUrl(featureYCUrl, CavsGigyaSSOActivity.this);
        } else {
            finish();
        }
    }

    @Override
    public void registerSuccess() {
        if (featureYCUrl != null) {
            finish();
            YCUrlResolver.get().resolveUrl(featureYCUrl, CavsGigyaSSOActivity.this);
        } else {
            finish();
        }

    }

    /**
     * Keeps track of page indices 0 to 3 in the adapter's order, and keeps the answers in shared
     * preferences so they carry over to later launches.
     */
    private static class LoginWorkflow {
        SharedPreferences prefs;
        boolean isWGUMember;
        boolean isCavsMember;
        int currentpageIdx = 0;

        LoginWorkflow(Context context) {
            prefs = context.getSharedPreferences(GIGYA_SSO_PREFS_FILE, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The first-run flag is written as true on every construction, synchronously through
            // commit.
            editor.putBoolean(GIGYA_FIRST_RUN_PREF_KEY, true).commit();
            // Each answer is loaded only if it was saved before; an answer that was never saved
            // stays false.
            if (prefs.contains(GIGYA_WGU_MEMBER_PREF_KEY)) {
                isWGUMember = prefs.getBoolean(GIGYA_WGU_MEMBER_PREF_KEY, false);
            }
            if (prefs.contains(GIGYA_CAVS_NATION_MEMBER_PREF_KEY)) {
                isCavsMember = prefs.getBoolean(GIGYA_CAVS_NATION_MEMBER_PREF_KEY, false);
            }
        }

        public int getInitialPageIndex() {
            // With both answers stored, the flow resumes at register (3) if both are no, and at
            // login (2) otherwise; for example, WGU no and Cavs yes gives 2. If either answer is
            // missing, it starts at page 0.
            if (prefs.contains(GIGYA_WGU_MEMBER_PREF_KEY) && prefs.contains(GIGYA_CAVS_NATION_MEMBER_PREF_KEY)) {
                if (!isWGUMember && !isCavsMember) {
                    currentpageIdx = 3;
                } else {
                    currentpageIdx = 2;
                }
            } else {
                currentpageIdx = 0;
            }
            return currentpageIdx;
        }

        public int getCurrentpageIdx() {
            return currentpageIdx;
        }

        /**
         * Moves forward and stores the new index; pages 2 and 3 are final and return their own
         * index.
         */
        public int getNextPageIdx() {
            int nextIndex;
            switch (currentpageIdx) {
                case 0:
                    if (!isWGUMember) {
                        //go to step two
                        nextIndex = 1;
                    } else {
                        //don't go to step two
                        nextIndex = 2;
                    }
                    break;
                case 1:
                    if (!isCavsMember) {
                        //send to register
                        nextIndex = 3;
                    } else {
                        //send to login
                        nextIndex = 2;
                    }
                    break;
                default:
                    nextIndex = currentpageIdx;
            }
            currentpageIdx = nextIndex;
            return currentpageIdx;
        }

        /**
         * From register 3, back always goes to 1; from login 2 it goes to 1 when the Cavs answer
         * is yes and to 0 otherwise; page 0 stays where it is.
         */
        public int getBackPageIndex() {
            int backIndex;
            switch (currentpageIdx) {
                case 3:
                    backIndex = 1;
                    break;
                case 2:
                    if (isCavsMember) {
                        backIndex = 1;
                    } else {
                        backIndex = 0;
                    }
                    break;
                case 1:
                    backIndex = 0;
                    break;
                default:
                    backIndex = currentpageIdx;
            }
            currentpageIdx = backIndex;
            return currentpageIdx;
        }

        /**
         * Saves with apply, so the write happens in the background and getInitialPageIndex sees
         * the answer on the next launch.
         */
        void setWguMember(boolean isWGUMember) {
            this.isWGUMember = isWGUMember;
            prefs.edit().putBoolean(GIGYA_WGU_MEMBER_PREF_KEY, isWGUMember).apply();
        }

        void setCavsMember(boolean isCavsMember) {
            this.isCavsMember = isCavsMember;
            prefs.edit().putBoolean(GIGYA_CAVS_NATION_MEMBER_PREF_KEY, isCavsMember).apply();
        }

        boolean isWGUMember() {
            return isWGUMember;
        }

        boolean isCavsMember() {
            return isCavsMember;
        }
    }

    /**
     * The order of the fragments fixes the indices LoginWorkflow uses: 0 is the WGU member
     * question, 1 the Cavs Nation question, 2 login and 3 register.
     */
    private class LoginPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragmentsList = new ArrayList<>();

        LoginPagerAdapter(FragmentManager fm, SSOConfigData.Workflow workflow) {
            super(fm);
            mFragmentsList.add(GigyaSSOWGUMemberFragment.newInstance(workflow.getStepConfig("member_landing")));
            mFragmentsList.add(GigyaSSOCavsNationFragment.newInstance(workflow.getStepConfig("website_landing")));
            // The login page receives both the member login config and the website login config.
            mFragmentsList.add(GigyaSSOLoginFragment.newInstance(workflow.getStepConfig("member_login"), workflow.getStepConfig("website_login")));
            mFragmentsList.add(GigyaSSORegisterFragment.newInstance(workflow.getStepConfig("register")));
        }

        @Override
        public Fragment getItem(int index) {
            return mFragmentsList.get(index);
        }

        @Override
        public int getCount() {
            return mFragmentsList.size();
        }
    }
}
