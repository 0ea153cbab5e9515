/*
 * Shows marketplace items as cards in a two-column staggered grid, reloads them on swipe, and
 * opens a detail fragment for a tapped card. getMarketplaceItems fetches the list from IGIManager
 * and stores it in items. The inner IGIMarketplaceAdapter reads that field on every call, so
 * swapping the list and notifying the adapter is enough to redraw. Each item's itemType string
 * picks one of five card view types, and the same string picks the detail fragment in
 * showItemDetailFor, which stacks it on the container captured in onCreateView.
 */
package quadatro.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.igotitinc.igilibraryv2.R;

import quadatro.customViews.IGIAuctionCardView;
import quadatro.customViews.IGIBidCardView;
import quadatro.customViews.IGIBuyCardView;
import quadatro.customViews.IGICardView;
import quadatro.customViews.IGIDiscountCardView;
import quadatro.customViews.IGIRaffleCardView;
import quadatro.model.IGIAuctionItemObject;
import quadatro.model.IGIBidItemObject;
import quadatro.model.IGIBuyItemObject;
import quadatro.model.IGIDiscountItemObject;
import quadatro.model.IGIItemObject;
import quadatro.model.IGIManager;
import quadatro.model.IGIRaffleItemObject;
import quadatro.support.IGIUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IGIMarketplaceFragment extends IGIBaseFragment {

    RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Shared with the adapter; each successful load replaces the whole list rather than editing it
     * in place.
     */
    ArrayList<IGIItemObject> items = new ArrayList<>();
    private StaggeredGridLayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept so showItemDetailFor can add the detail fragment into the same container this
        // fragment lives in.
        fragmentContainer = container;

        View root = inflater.inflate(R.layout.fragment_i_g_i_marketplace, container, false);
        mRecyclerView = root.findViewById(R.id.my_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // specify an adapter
        mRecyclerView.setAdapter(new IGIMarketplaceAdapter());


        // Two columns laid out vertically; staggered so cards of different heights need not line
        // up in rows.
        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator is hidden at once because getMarketplaceItems shows its own
                // progress dialog while loading.
                mSwipeRefreshLayout.setRefreshing(false);
                getMarketplaceItems();
            }
        });
        // Initial load; the adapter starts with an empty list, so the grid is blank until the
        // response arrives.
        getMarketplaceItems();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

/////////// Methods ///////////

    private void getMarketplaceItems() {
        // Not cancelable, so the user cannot interact with the screen until the response dismisses
        // it.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Loading ...", true);
        ringProgressDialog.setCancelable(false);

        IGIManager.getInstance().getMarketplaceItemsWithCallback(new IGIManagerCallback() {
            @Override
            public void responseReceived(Object data, JSONObject error) {
                ringProgressDialog.dismiss();
                if (error == null) {
                    // Assigning the new list and calling notifyDataSetChanged is enough because
                    // getItemCount, getItemViewType and onBindViewHolder all read the items field
                    // directly; a full change is signalled since every position may differ.
                    items = (ArrayList<IGIItemObject>) data;
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    try {
                        // Only the first entry of the "errors" array is shown, and the cards
                        // already on screen stay as they are.
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) error.getJSONArray("errors").get(0), getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showItemDetailFor(String itemId, String itemType) {
        IGIBaseDetailViewFragment itemFragment = null;

        // Each branch builds a bare item carrying only ID and itemType and asks IGIManager for the
        // matching detail fragment, so no other card data is handed over from here. The type
        // strings come from resources and must equal the itemType values of the loaded items.
        if (itemType.equals(getContext().getString(R.string.ItemTypeBidOnly))) {
            IGIBidItemObject item = new IGIBidItemObject();
            item.ID = itemId;
            item.itemType = itemType;
            itemFragment = IGIManager.getInstance().getBidItemDetailFragmentForItem(item);
        } else if (itemType.equals(getContext().getString(R.string.ItemTypeBuyOnly))) {
            IGIBuyItemObject item = new IGIBuyItemObject();
            item.ID = itemId;
            item.itemType = itemType;
            itemFragment = IGIManager.getInstance().getBuyItemDetailFragmentForItem(item);
        } else if (itemType.equals(getContext().getString(R.string.ItemTypeAuction))) {
            IGIAuctionItemObject item = new IGIAuctionItemObject();
            item.ID = itemId;
            item.itemType = itemType;
            itemFragment = IGIManager.getInstance().getAuctionItemDetailFragmentForItem(item);
        } else if (itemType.equals(getContext().getString(R.string.ItemTypeRaffle))) {
            IGIRaffleItemObject item = new IGIRaffleItemObject();
            item.ID = itemId;
            item.itemType = itemType;
            itemFragment = IGIManager.getInstance().getRaffleItemDetailFragmentForItem(item);
        } else if (itemType.equals(getContext().getString(R.string.ItemTypeDiscount))) {
            IGIDiscountItemObject item = new IGIDiscountItemObject();
            item.ID = itemId;
            item.itemType = itemType;
            itemFragment = IGIManager.getInstance().getDiscountItemDetailFragmentForItem(item);
        }

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Using add rather than replace keeps the marketplace beneath the detail fragment, and the
        // back-stack entry lets Back pop the detail and return to the grid.
        ft.add(fragmentContainer.getId(), itemFragment);
        ft.addToBackStack("DetailFragment");
        ft.commit();
    }

    private void updateWatchCount(String itemId) {
        // The response is ignored; the detail is opened right after this call regardless of its
        // outcome.
        IGIManager.getInstance().updateWatchCount(itemId, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object data, JSONObject error) {
            }
        });
    }


/////////// Adapter ///////////

    public class IGIMarketplaceAdapter extends RecyclerView.Adapter<IGICardView> {

        /**
         * Maps itemType to a view type code: bid 0, buy 1, raffle 2, auction 3, discount 4. These
         * codes must agree with the branches in onCreateViewHolder. For example, a raffle item
         * gets 2 here, onCreateViewHolder then inflates raffle_card_view into an
         * IGIRaffleCardView, and onBindViewHolder casts the holder back to that class.
         */
        @Override
        public int getItemViewType(int position) {
            IGIItemObject item = items.get(position);
            if (item.itemType.equals(IGIMarketplaceFragment.this.getActivity().getString(R.string.ItemTypeBidOnly))) {
                return 0;
            } else if (item.itemType.equals(IGIMarketplaceFragment.this.getActivity().getString(R.string.ItemTypeBuyOnly))) {
                return 1;
            } else if (item.itemType.equals(IGIMarketplaceFragment.this.getActivity().getString(R.string.ItemTypeRaffle))) {
                return 2;
            } else if (item.itemType.equals(IGIMarketplaceFragment.this.getActivity().getString(R.string.ItemTypeAuction))) {
                return 3;
            } else if (item.itemType.equals(IGIMarketplaceFragment.this.getActivity().getString(R.string.ItemTypeDiscount))) {
                return 4;
            } else {
                return -1;
            }
        }

        @Override
        public void onBindViewHolder(IGICardView holder, int position) {
            final IGIItemObject item = items.get(position);
            // The casts hold because the holder was created for this position's view type, which
            // was derived from the same itemType string.
            if (item.itemType.equals(IGIMarketplaceFragment.this.getActivity().getString(R.string.ItemTypeBidOnly))) {
                ((IGIBidCardView) holder).updateWithBidItem((IGIBidItemObject) item);
            } else if (item.itemType.equals(IGIMarketplaceFragment.this.getActivity().getString(R.string.ItemTypeBuyOnly))) {
                ((IGIBuyCardView) holder).updateWithBuyItem((IGIBuyItemObject) item);
            } else if (item.itemType.equals(IGIMarketplaceFragment.this.getActivity().getString(R.string.ItemTypeAuction))) {
                ((IGIAuctionCardView) holder).updateWithAuctionItem((IGIAuctionItemObject) item);
            } else if (item.itemType.equals(IGIMarketplaceFragment.this.getActivity().getString(R.string.ItemTypeRaffle))) {
                ((IGIRaffleCardView) holder).updateWithRaffleItem((IGIRaffleItemObject) item);
            } else if (item.itemType.equals(IGIMarketplaceFragment.this.getActivity().getString(R.string.ItemTypeDiscount))) {
                ((IGIDiscountCardView) holder).updateWithDiscountItem((IGIDiscountItemObject) item);
            }

            // The listener is set on every bind because holders are recycled across positions; the
            // captured final item ties the tap to the item bound most recently.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateWatchCount(item.ID);
                    showItemDetailFor(item.ID, item.itemType);
                }
            });
        }

        @Override
        public IGICardView onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is one of the codes from getItemViewType. Bid items use the
            // auction_card_view_revised layout, while auction items use
            // flash_auction_card_view_revised.
            IGICardView holder = null;
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.auction_card_view_revised, parent, false);
                holder = new IGIBidCardView(IGIMarketplaceFragment.this.getActivity(), view);
            } else if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.buy_card_view_revised, parent, false);
                holder = new IGIBuyCardView(IGIMarketplaceFragment.this.getActivity(), view);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raffle_card_view, parent, false);
                holder = new IGIRaffleCardView(IGIMarketplaceFragment.this.getActivity(), view);
            } else if (viewType == 3) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.flash_auction_card_view_revised, parent, false);
                holder = new IGIAuctionCardView(IGIMarketplaceFragment.this.getActivity(), view);
            } else if (viewType == 4) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discount_card_view, parent, false);
                holder = new IGIDiscountCardView(IGIMarketplaceFragment.this.getActivity(), view);
            }

            return holder;
        }

        @Override
        public int getItemCount() {
            // Zero before the first load completes, so nothing is bound until then.
            return items.size();
        }
    }
}
