package com.belravel.common.android.loading;

import android.widget.AdapterView;
import android.widget.ListView;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.fenbenor.cavaliers.R;

/**
 * A loading screen that shows its document as a list of rows of type T.
 */
public abstract class ListLoadingActivity<T> extends LoadingActivity implements AdapterView.OnItemClickListener {

    protected ArrayListAdapter<T> listAdapter;
    protected ListView list;

    protected abstract ArrayListAdapter<T> getAdapter();

    /** The content layout; it holds the ListView R.id.list. */
    protected int getLayoutId() {
        return R.layout.list_loading_activity;
    }

    @Override
    protected void populateViews() {
        setContentView(getLayoutId());
        list = (ListView) findViewById(R.id.list);
        listAdapter = getAdapter();
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(this);
    }
}
