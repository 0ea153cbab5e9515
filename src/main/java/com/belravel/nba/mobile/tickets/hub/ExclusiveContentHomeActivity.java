/*
 * Shows the Item entries of an Items list fetched from the URL in EXTRA_HUB_URL, each row with its
 * Title and, when given, its IconURL image. Tapping a row resolves its URL through the app's URL
 * resolver. onCreate starts the fetch on an IO thread; onItemsLoaded, back on the main thread,
 * appends the items to the list the adapter was built on and refreshes it. The title comes from
 * EXTRA_TITLE and replaces the title bar's title only when non-empty.
 */
package com.belravel.nba.mobile.tickets.hub;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.fenbenor.cavaliers.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Season ticket holders' exclusive content: the items of the list at the URL the link gives
 * (Items/Item with Title, IconURL and URL), a row each; a row opens its link.
 */
public class ExclusiveContentHomeActivity extends YinzMenuActivity implements AdapterView.OnItemClickListener {

    public static final String EXTRA_TITLE = "Ticket hub home activity title";
    public static final String EXTRA_HUB_URL = "Ticket hub home url";

    private String title;
    private final ArrayList<Node> items = new ArrayList<>();
    private ArrayAdapter<Node> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent i = getIntent();
        // Read before super.onCreate so the field is set before populateTitlebar reads it.
        title = i.getStringExtra(EXTRA_TITLE);
        super.onCreate(savedInstanceState);

        final String url = i.getStringExtra(EXTRA_HUB_URL);
        // Without a URL the list stays empty and no spinner is shown.
        if (url == null) return;
        showSpinner();
        // The request runs on an IO thread, and its Connection is delivered on the main thread,
        // where the views may be touched.
        Observable.fromCallable(() -> ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onItemsLoaded);
    }

    @Override
    protected void populateViews() {
        setContentView(R.layout.ticket_hub_home_activity);
        ListView list = findViewById(R.id.ticket_home_list_view);
        // The adapter is backed by the items list itself, so appending to items and calling
        // notifyDataSetChanged is enough to show new rows.
        adapter = new ArrayAdapter<Node>(this, R.layout.wgu_hub_row, R.id.exclusive_category_title, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Node item = getItem(position);
                ((TextView) row.findViewById(R.id.exclusive_category_title)).setText(item.getTextForChild("Title"));
                ImageView icon = row.findViewById(R.id.exclusive_category_icon);
                String iconUrl = item.getTextForChild("IconURL");
                // A recycled row may still have a pending load or an image from its previous item,
                // so both are cleared when this item has no icon.
                if (TextUtils.isEmpty(iconUrl)) {
                    Picasso.get().cancelRequest(icon);
                    icon.setImageDrawable(null);
                }
                else Picasso.get().load(iconUrl).into(icon);
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    protected void populateTitlebar() {
        super.populateTitlebar();
        if (!TextUtils.isEmpty(title)) setTitle(title);
    }

    @Override
    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_exclusive_content;
    }

    private void onItemsLoaded(Connection conn) {
        // A result that arrives after the screen is destroyed is dropped.
        if (isDestroyed()) return;
        hideSpinner();
        // A failed response and unparsable bytes both end up as null and show the error popup.
        Node data = conn.successfulResponse() ? NodeFactory.nodeFromBytes(conn.data) : null;
        if (data == null) {
            Popup.popup(this, getString(R.string.loading_error_title), Connection.errorPopupMessage(conn));
            return;
        }
        // Items are appended, not replaced; a reply without Items leaves the list as it was.
        if (data.hasChildWithName("Items")) items.addAll(data.getChildWithName("Items").getChildrenWithName("Item"));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        YCUrlResolver.get().resolveUrl(new YCUrl(items.get(position).getTextForChild("URL")), this, URLResolver.LaunchType.PUSH_TOP);
    }
}
