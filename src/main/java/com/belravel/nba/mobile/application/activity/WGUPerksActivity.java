/*
 * Shows the perks of the signed-in member's group as a list of name and description rows. The
 * member comes from MemberDataSingleton when it holds one; otherwise a spinner shows while the
 * /member request runs on an io thread. The reply is parsed on the main thread, its member is
 * cached in the singleton and the list is filled. An absent member or failed request leaves an
 * empty list, so the empty view shows.
 */
package com.belravel.nba.mobile.application.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.application.data.MemberDataSingleton;
import com.belravel.nba.mobile.application.data.WGUMember;
import com.belravel.nba.mobile.application.data.WGUParent;
import com.belravel.nba.mobile.application.data.WGUPerk;
import com.fenbenor.cavaliers.R;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The perks of the member's group. The member is the one the member hub loaded; without one, it
 * is loaded from the member server (signon_server_url + "/member") first.
 */
public class WGUPerksActivity extends YinzMenuActivity {

    /**
     * Optional intent extra with the screen title; when it is empty or absent, populateTitlebar
     * falls back to the wgu_perks_title string.
     */
    public static final String EXTRA_TITLE = "WGU perks title intent extra";

    private String title;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the title is already set if the base class builds the
        // titlebar during that call.
        title = getIntent().getStringExtra(EXTRA_TITLE);
        super.onCreate(savedInstanceState);

        // A member already held by the singleton is shown at once, with no request.
        WGUMember member = MemberDataSingleton.INSTANCE.getMember();
        if (member != null) {
            showPerks(member);
            return;
        }
        showSpinner();
        Observable.fromCallable(() -> BelravelAccountManager.request("/member", "", null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(conn -> {
                    // The reply can arrive after the screen is closed; then the views are gone and
                    // nothing is touched.
                    if (isDestroyed()) return;
                    hideSpinner();
                    // Null when the request failed, returned no body, or Gson could not produce a
                    // parent.
                    WGUParent parent = conn.successfulResponse() && conn.data != null
                            ? new Gson().fromJson(new String(conn.data, StandardCharsets.UTF_8), WGUParent.class) : null;
                    // Only a real member is cached, so a failed load never clears one stored
                    // earlier.
                    if (parent != null && parent.Member != null) MemberDataSingleton.INSTANCE.setMember(parent.Member);
                    // A null member still reaches showPerks, which then builds an empty adapter.
                    showPerks(parent == null ? null : parent.Member);
                });
    }

    @Override
    protected void populateViews() {
        setContentView(R.layout.wgu_perks_activity);
        list = findViewById(R.id.wgu_perks_list);
        // With an empty adapter the list hides itself and shows this view instead.
        list.setEmptyView(findViewById(R.id.wgu_perks_empty));
    }

    @Override
    protected void populateTitlebar() {
        super.populateTitlebar();
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.wgu_perks_title) : title);
    }

    @Override
    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_wgu_perks;
    }

    private void showPerks(WGUMember member) {
        ArrayList<WGUPerk> perks = new ArrayList<>();
        // Each link of member, group and perks may be null; any null gives an empty list rather
        // than an exception.
        if (member != null && member.Group != null && member.Group.Perks != null) perks.addAll(member.Group.Perks);
        list.setAdapter(new ArrayAdapter<WGUPerk>(this, R.layout.wgu_perk_row, R.id.wgu_perk_name, perks) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter inflates or reuses wgu_perk_row; both text views are then set
                // from the perk's own fields.
                View row = super.getView(position, convertView, parent);
                WGUPerk perk = getItem(position);
                ((TextView) row.findViewById(R.id.wgu_perk_name)).setText(perk.Name);
                ((TextView) row.findViewById(R.id.wgu_perk_description)).setText(perk.Description);
                return row;
            }
        });
    }
}
