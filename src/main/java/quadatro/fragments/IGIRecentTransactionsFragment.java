/*
 * Loads the user's recent transactions and shows them as cards in a two-column staggered grid.
 * onCreateView sets up the RecyclerView with the inner adapter and starts a load. The adapter
 * reads the fragment's items list directly, and pulling to refresh starts the same load again.
 * Each load shows a blocking progress dialog, then either replaces items and redraws the list or
 * shows the first server error.
 */
package quadatro.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.igotitinc.igilibraryv2.R;

import quadatro.customViews.IGITransactionCardView;
import quadatro.model.IGIManager;
import quadatro.model.IGITransaction;
import quadatro.support.IGIUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IGIRecentTransactionsFragment extends IGIBaseFragment {
    RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mLayoutManager;
    /**
     * Shared with the inner adapter. Each load replaces the list rather than appending to it, so
     * the adapter must be notified after every replacement.
     */
    ArrayList<IGITransaction> items = new ArrayList<>();

    private SwipeRefreshLayout mSwipeRefreshLayout;

    public IGIRecentTransactionsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentContainer = container;
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_i_g_i_recent_transactions, container, false);

        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);

        // Tells the RecyclerView that item changes do not resize it, so it can skip re-measuring
        // itself.
        mRecyclerView.setHasFixedSize(true);

        IGITransactionsAdapter mAdapter = new IGITransactionsAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mLayoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The progress dialog replaces the swipe indicator while reloading.
                mSwipeRefreshLayout.setRefreshing(false);
                getRecentTransactions();
            }
        });
        // A fresh load runs every time the view is created, not only the first time.
        getRecentTransactions();
        return rootView;
    }

    private void getRecentTransactions() {
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Loading ...", true);
        ringProgressDialog.setCancelable(false);
        IGIManager.getInstance().getRecentTransactionsWithCallback(new IGIManagerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errorJSON) {
                // The dialog is dismissed before the activity check, so it closes even when the
                // fragment has been detached; in that case the result is dropped.
                dismissProgressDialog(ringProgressDialog);
                if (getActivity() == null) {
                    return;
                }
                if (errorJSON == null) {
                    // Unchecked cast: the manager is expected to deliver an ArrayList of
                    // IGITransaction; a full redraw follows because the whole list changed.
                    items = (ArrayList) response;
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    try {
                        // Only the first entry of the "errors" array is shown; a malformed error
                        // body is just printed.
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) errorJSON.getJSONArray("errors").get(0), getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Inner class rather than static nested, so it can read the enclosing fragment's current items
     * on every call.
     */
    public class IGITransactionsAdapter extends RecyclerView.Adapter<IGITransactionCardView> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(final IGITransactionCardView holder, final int position) {
            // The position comes from the RecyclerView and stays below getItemCount, i.e. within
            // the current items.
            IGITransaction item = items.get(position);
            holder.updateWithTransaction(item);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        @Override
        public IGITransactionCardView onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the card view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_transaction, parent, false);

            return new IGITransactionCardView(v);
        }
    }

}
