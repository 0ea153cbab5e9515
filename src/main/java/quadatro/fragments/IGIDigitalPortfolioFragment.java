/*
 * Lists the current user's digital items in a two-column staggered grid and opens a receipt screen
 * for a tapped card. onCreateView builds the grid with an adapter that reads the shared items
 * field. It then loads the items once right away and again on each pull-to-refresh. getItems asks
 * IGIManager for the items: on success it replaces the list and tells the adapter to redraw, and
 * on failure it shows the first message from the error's "errors" array. While no user is signed
 * in nothing is requested, so the grid stays empty.
 */
package quadatro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.igotitinc.igilibraryv2.R;

import quadatro.customViews.IGIPortfolioCardView;
import quadatro.model.IGIManager;
import quadatro.model.IGIRequestItem;
import quadatro.support.IGIUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The digital items the user owns, as a two-column grid. A card opens the item's receipt, from
 * which it can be offered for sale.
 */
public class IGIDigitalPortfolioFragment extends IGIBaseFragment {

    /**
     * Read by the adapter at every bind and count, and replaced as a whole by each successful
     * load, so a refresh swaps out the earlier results rather than adding to them.
     */
    ArrayList<IGIRequestItem> items = new ArrayList<>();
    RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that card taps can add the receipt screen into the same container this screen
        // occupies.
        fragmentContainer = container;
        title = "Digital Portfolio";
        View rootView = inflater.inflate(R.layout.fragment_igidigital_portfolio, container, false);

        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(new PortfolioAdapter());

        final SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once rather than when the response arrives, so the
                // reload runs with no indicator.
                swipeRefreshLayout.setRefreshing(false);
                getItems();
            }
        });

        getItems();
        return rootView;
    }

    private void getItems() {
        if (IGIManager.getInstance().currentUser == null) {
            return;
        }
        IGIManager.getInstance().getMyDigitalItemsWithCallback(new IGIManagerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject error) {
                if (error == null) {
                    // The manager's callback hands back an untyped Object, which for this call is
                    // cast to a list of request items.
                    items = (ArrayList<IGIRequestItem>) response;
                    // A full data-set notification, since the whole list was swapped rather than
                    // edited.
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    try {
                        // If the "errors" array is missing or empty, the JSONException is caught
                        // and only printed, so the user sees no message.
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) error.getJSONArray("errors").get(0), getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private class PortfolioAdapter extends RecyclerView.Adapter<IGIPortfolioCardView> {

        @Override
        public IGIPortfolioCardView onCreateViewHolder(ViewGroup parent, int viewType) {
            return new IGIPortfolioCardView(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_portfolio, parent, false));
        }

        @Override
        public void onBindViewHolder(IGIPortfolioCardView holder, int position) {
            // Captured as final so the listener set just below opens the receipt for the item
            // bound at this position. The listener is set again on each bind, so a reused holder
            // does not keep an old item.
            final IGIRequestItem item = items.get(position);
            holder.updateWithRequestItem(item);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The receipt is added over this grid rather than replacing it, and pushed on
                    // the back stack, so Back returns here with the grid as it was.
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(fragmentContainer.getId(), IGIManager.getInstance().getReceiptFragment(item));
                    transaction.addToBackStack("IGIReceiptFragment");
                    transaction.commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
