/*
 * Stand-in for the list-fragment base of pull-to-refresh's "extras" module, which the registry does not serve
 * (the library itself comes from its apklib): a support ListFragment whose list is the
 * PullToRefreshExpandableListView that the subclass makes. Its inner list has the id android.R.id.list.
 */
package com.handmark.pulltorefresh.library;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class PullToRefreshExpandableListFragment extends ListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreatePullToRefreshListView(inflater, savedInstanceState);
    }

    protected abstract PullToRefreshExpandableListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState);
}
