/*
 * Shows a list of transactions passed in as a serializable ArrayList under the argument
 * "transactions", bound to rows by an inner adapter that reads the fragment's items field. Nothing
 * is fetched here: a swipe refresh only stops the spinner. Without that argument the list stays
 * empty.
 */
package quadatro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGITransaction;

import java.util.ArrayList;

public class IGITransactionHistoryFragment extends IGIBaseFragment
{
    RecyclerView mRecyclerView;
    /**
     * Starts empty so the adapter works when no argument is given; a supplied list replaces it.
     */
    ArrayList<IGITransaction> items = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public IGITransactionHistoryFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        fragmentContainer = container;

        if (this.getArguments() != null)
        {
            Bundle args = getArguments();

            // The cast is unchecked, so the argument must hold an ArrayList of IGITransaction; any
            // other type throws ClassCastException here.
            if (args.containsKey("transactions"))
                items = (ArrayList<IGITransaction>) args.getSerializable("transactions");
        }

        View view =  inflater.inflate(R.layout.fragment_i_g_i_transaction_history, container, false);

        mRecyclerView = view.findViewById(R.id.my_recycler_view);
        // Tells RecyclerView that content changes do not change its own size, so it can skip a
        // relayout.
        mRecyclerView.setHasFixedSize(true);

        // The inner adapter reads items at bind time, so it sees whichever list the field holds
        // then.
        TransactionHistoryAdapter adapter = new TransactionHistoryAdapter();
        mRecyclerView.setAdapter(adapter);

        LinearLayoutManager llm = new LinearLayoutManager(this.getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // No reload happens; the spinner is stopped straight away.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        return view;
    }

    /**
     * Inner, non-static class, so it reads the enclosing fragment's items directly rather than
     * keeping its own copy.
     */
    public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.ItemViewHolder>
    {


        public class ItemViewHolder extends RecyclerView.ViewHolder
        {
            public TextView transactionDateTV;
            public TextView priceTV;
            public TextView usernameTV;
            public TextView transactionIdTV;
            public TextView transactionTypeTV;

            public ItemViewHolder(View view)
            {
                super(view);

                transactionDateTV = view.findViewById(R.id.transaction_date_text_view);
                priceTV = view.findViewById(R.id.price_text_view);
                usernameTV = view.findViewById(R.id.username_text_view);
                transactionIdTV = view.findViewById(R.id.transaction_id_text_view);
                transactionTypeTV = view.findViewById(R.id.transaction_type_text_view);

            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_transaction, parent, false);

            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position)
        {
            IGITransaction item = items.get(position);

            holder.transactionDateTV.setText(item.getTransactionDateString());

            // Formats with the default locale: 3.5 gives "$ 3.50" in a US locale but "$ 3,50"
            // where the decimal separator is a comma.
            holder.priceTV.setText(String.format("$ %.2f", item.currentPrice));
            holder.usernameTV.setText(item.ownerUsername);
            holder.transactionIdTV.setText(item.transactionId);
            // Upper-cases with the default locale, so a Turkish locale turns "i" into "İ";
            // transactionType must be non-null.
            holder.transactionTypeTV.setText(item.transactionType.toUpperCase());
        }

        @Override
        public int getItemCount()
        {
            // Tracks the items field, so the row count is zero when no transactions were passed.
            return items.size();
        }
    }
}
