/*
 * Shows the items of one event in a two-column staggered grid, filtered by item kind through a
 * spinner and sortable by status, then closing time. Each load goes through IGIManager into the
 * shared items list via ItemsHandler, which sorts it ascending and refreshes the adapter. The
 * adapter reads that list on every call and picks one card class per item type. Live changes
 * arrive two ways: a Pusher channel appends newly added items that match the current filter, and
 * local broadcasts patch buy quantities, current bids and auctions of items already shown. The
 * channel is subscribed in onCreateView and dropped in onDestroy, while the broadcast receiver is
 * registered only between onStart and onStop.
 */
package quadatro.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.igotitinc.igilibraryv2.R;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;

import quadatro.customViews.IGIAuctionCardView;
import quadatro.customViews.IGIBidCardView;
import quadatro.customViews.IGIBuyCardView;
import quadatro.customViews.IGICardView;
import quadatro.customViews.IGIDiscountCardView;
import quadatro.customViews.IGIRaffleCardView;
import quadatro.model.IGIAuction;
import quadatro.model.IGIAuctionItemObject;
import quadatro.model.IGIBid;
import quadatro.model.IGIBidItemObject;
import quadatro.model.IGIBuyItemObject;
import quadatro.model.IGIDiscountItemObject;
import quadatro.model.IGIItemObject;
import quadatro.model.IGIManager;
import quadatro.model.IGIRaffleItemObject;
import quadatro.support.IGIPusherManager;
import quadatro.support.IGIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads EVENT_ID, CHANNEL_NAME and EVENT_NAME from its arguments in onCreateView. Tapping a card
 * records a watch and pushes a detail fragment onto the back stack.
 */
public class IGIItemsExploreFragment extends IGIBaseFragment {

    /**
     * Filter choices, indexed by spinner position: EVENT_ITEMS.values()[position] maps the
     * selection. The entries of the event_items_choices array must therefore appear in this same
     * order: all, bids, purchases, auctions, raffles, discounts.
     */
    public enum EVENT_ITEMS {
        ITEMS_ALL,
        ITEMS_BIDS,
        ITEMS_PURCHASES,
        ITEMS_AUCTIONS,
        ITEMS_RAFFLES,
        ITEMS_DISCOUNTS,
    }

    /**
     * The one list behind the grid. The adapter, sorting, the Pusher listener, the broadcast
     * receiver and onDestroy all read this field. Each completed load replaces it with the list
     * the manager returns rather than filling it.
     */
    ArrayList<IGIItemObject> items = new ArrayList<IGIItemObject>();
    /**
     * Set from the fragment arguments: eventID scopes every item request, channelName names the
     * Pusher channel, and eventName becomes the fragment title.
     */
    String eventID = "";
    String channelName = "";
    String eventName = "";
    /**
     * Kept so the listener can be unbound from the same channel object in onDestroy.
     */
    Channel pusherChannel;

    int pageNo = 1;
    int perPage = 50;
    /**
     * True when the list was last sorted with descendingComp. sortItems flips it, and each
     * completed load resets it to false.
     */
    boolean isDescending = false;
    RecyclerView mRecyclerView;
    TextView filterTv;
    TextView sortTv;
    Spinner spinner;
    /**
     * Built in onCreateView. Both order by status first and closing time second, in opposite
     * directions.
     */
    Comparator<IGIItemObject> ascendingComp;
    Comparator<IGIItemObject> descendingComp;

    private StaggeredGridLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Pusher event listener
     */
    private SubscriptionEventListener pusherEventListener = new SubscriptionEventListener() {
        @Override
        public void onEvent(PusherEvent event) {
            // Pusher delivers events off the main thread, so the list and adapter are touched only
            // inside runOnUiThread. The payload must hold data.item with an item_type string; a
            // missing key throws JSONException, which is printed and the event dropped.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject dataObject = null;
                    try {
                        dataObject = new JSONObject(event.getData()).getJSONObject("data").getJSONObject("item");
                        String itemType = dataObject.getString("item_type");
                        IGIItemObject obj = null;

                        // Only items matching the currently selected filter are built. For
                        // example, with Raffles selected, an added buy-only item leaves obj null
                        // and nothing is added. A matching item is appended at the end without
                        // re-sorting.
                        switch (EVENT_ITEMS.values()[spinner.getSelectedItemPosition()]) {
                            case ITEMS_ALL:
                                if (itemType.equals(getContext().getString(R.string.ItemTypeBidOnly))) {
                                    obj = new IGIBidItemObject(dataObject);
                                } else if (itemType.equals(getContext().getString(R.string.ItemTypeBuyOnly))) {
                                    obj = new IGIBuyItemObject(dataObject);
                                } else if (itemType.equals(getContext().getString(R.string.ItemTypeAuction))) {
                                    obj = new IGIAuctionItemObject(dataObject);
                                } else if (itemType.equals(getContext().getString(R.string.ItemTypeRaffle))) {
                                    obj = new IGIRaffleItemObject(dataObject);
                                } else if (itemType.equals(getContext().getString(R.string.ItemTypeDiscount))) {
                                    obj = new IGIDiscountItemObject(dataObject);
                                }
                                break;
                            case ITEMS_BIDS:
                                if (itemType.equals(getContext().getString(R.string.ItemTypeBidOnly))) {
                                    obj = new IGIBidItemObject(dataObject);
                                }
                                break;
                            case ITEMS_PURCHASES:
                                if (itemType.equals(getContext().getString(R.string.ItemTypeBuyOnly))) {
                                    obj = new IGIBuyItemObject(dataObject);
                                }
                                break;
                            case ITEMS_AUCTIONS:
                                if (itemType.equals(getContext().getString(R.string.ItemTypeAuction))) {
                                    obj = new IGIAuctionItemObject(dataObject);
                                }
                                break;
                            case ITEMS_RAFFLES:
                                if (itemType.equals(getContext().getString(R.string.ItemTypeRaffle))) {
                                    obj = new IGIRaffleItemObject(dataObject);
                                }
                                break;
                            case ITEMS_DISCOUNTS:
                                if (itemType.equals(getContext().getString(R.string.ItemTypeDiscount))) {
                                    obj = new IGIDiscountItemObject(dataObject);
                                }
                                break;
                            default:
                                break;
                        }

                        if (obj != null) {
                            items.add(obj);
                        }

                        // Redraws the whole grid, even when obj stayed null.
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Items cell adapter
     */
    public class IGIGridViewAdapter extends RecyclerView.Adapter<IGICardView> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * View types read by onCreateViewHolder to choose layout and card class: 0 bid-only, 1
         * buy-only, 2 raffle, 3 auction, 4 discount, and -1 for any other type.
         */
        @Override
        public int getItemViewType(int position) {
            IGIItemObject itemObject = items.get(position);

            if (itemObject.itemType.equals(getActivity().getString(R.string.ItemTypeBidOnly))) {
                return 0;
            } else if (itemObject.itemType.equals(getActivity().getString(R.string.ItemTypeBuyOnly))) {
                return 1;
            } else if (itemObject.itemType.equals(getActivity().getString(R.string.ItemTypeRaffle))) {
                return 2;
            } else if (itemObject.itemType.equals(getActivity().getString(R.string.ItemTypeAuction))) {
                return 3;
            } else if (itemObject.itemType.equals(getActivity().getString(R.string.ItemTypeDiscount))) {
                return 4;
            }

            return -1;
        }

        /**
         * Casts both holder and item according to the item's own itemType. This relies on
         * getItemViewType having produced the matching holder class for this position.
         */
        @Override
        public void onBindViewHolder(IGICardView viewHolder, int position) {
            final IGIItemObject item1 = items.get(position);

            if (item1.itemType.equals(getActivity().getString(R.string.ItemTypeBidOnly))) {
                ((IGIBidCardView)viewHolder).updateWithBidItem((IGIBidItemObject) item1);
            } else if (item1.itemType.equals(getActivity().getString(R.string.ItemTypeBuyOnly))) {
                ((IGIBuyCardView)viewHolder).updateWithBuyItem((IGIBuyItemObject) item1);
            } else if (item1.itemType.equals(getActivity().getString(R.string.ItemTypeAuction))) {
                ((IGIAuctionCardView)viewHolder).updateWithAuctionItem((IGIAuctionItemObject) item1);
            } else if (item1.itemType.equals(getActivity().getString(R.string.ItemTypeRaffle))) {
                ((IGIRaffleCardView)viewHolder).updateWithRaffleItem((IGIRaffleItemObject) item1);
            } else if (item1.itemType.equals(getActivity().getString(R.string.ItemTypeDiscount))) {
                ((IGIDiscountCardView)viewHolder).updateWithDiscountItem((IGIDiscountItemObject) item1);
            }

            // The listener is reset on every bind, so a recycled card always opens the item now
            // bound to it; item1 is captured as final for the inner class.
            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Update watch count
                    updateWatchCount(item1.ID);
                    showItemDetailFor(item1.ID, item1.itemType);
                }
            });
        }

        /**
         * Type 0 uses the auction card layout with IGIBidCardView, and type 3 the flash auction
         * layout with IGIAuctionCardView. These numbers must stay in step with getItemViewType.
         */
        @Override
        public IGICardView onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            IGICardView vh = null;
            View view;

            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.auction_card_view_revised, parent, false);
                vh = new IGIBidCardView(getActivity(), view);
            } else if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.buy_card_view_revised, parent, false);
                vh = new IGIBuyCardView(getActivity(), view);
            } else if (viewType == 2) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raffle_card_view, parent, false);
                vh = new IGIRaffleCardView(getActivity(), view);
            } else if (viewType == 3) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.flash_auction_card_view_revised, parent, false);
                vh = new IGIAuctionCardView(getActivity(), view);
            } else if (viewType == 4) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discount_card_view, parent, false);
                vh = new IGIDiscountCardView(getActivity(), view);
            }

            return vh;
        }
    }

    /**
     * Update watch count for an item
     *
     * @param itemID The item id of the item
     */
    private void updateWatchCount(String itemID) {
        // The callback ignores both result and errors, so a failed update is not reported and does
        // not stop the detail screen from opening.
        IGIManager.getInstance().updateWatchCount(itemID, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object result, JSONObject errors) {

            }
        });
    }

    /**
     * Subscribe to events channel
     */
    private void subscribeToChannel() {
        String eventName;

        // The event name is the channel name plus _item_added, the same string
        // unSubscribeFromChannel rebuilds to unbind. Any exception while subscribing or binding is
        // printed, and the grid then gets no live additions.
        try {
            pusherChannel = IGIPusherManager.getInstance().subscribeToChannel(channelName);
            eventName = channelName + "_item_added";

            // Bind with the listener
            pusherChannel.bind(eventName, pusherEventListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The message receiver
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Each branch finds items by ID and changes them in place. The casts assume the item with
        // that ID is of the kind the action names. IDs not in the current list change nothing,
        // though the buy, bid and auction branches still redraw the grid.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Example: buy_item_id "42" with buy_item_quantity 3 sets quantity 3 on the listed
            // item whose ID is 42. A missing quantity extra becomes 0.
            if (intent.getAction().equals("BuyItemUpdated")) {
                String itemID = intent.getStringExtra("buy_item_id");
                int quantity = intent.getIntExtra("buy_item_quantity", 0);

                for (IGIItemObject obj : items) {
                    if (obj.ID.equals(itemID)) {
                        ((IGIBuyItemObject)obj).quantity = quantity;
                    }
                }

                mRecyclerView.getAdapter().notifyDataSetChanged();
            } else if (intent.getAction().equals("NewBidPlaced")) {
                String itemID = intent.getStringExtra("bid_item_id");
                String bidJson = intent.getStringExtra("bid_current_bid");

                // bid_current_bid is a JSON string carrying data.bid and data.item_status. The
                // redraw in finally runs even when parsing fails.
                try {
                    JSONObject bidObj = new JSONObject(bidJson);
                    IGIBid bid = new IGIBid(bidObj.getJSONObject("data").getJSONObject("bid"));

                    for (IGIItemObject obj : items) {
                        if (obj.ID.equals(itemID)) {
                            ((IGIBidItemObject)obj).currentBid = bid;
                            ((IGIBidItemObject)obj).status = bidObj.getJSONObject("data").getString("item_status");
                        }
                    }
                } catch (JSONException exc) {
                    exc.printStackTrace();
                } finally {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            } else if (intent.getAction().equals("NewAuctionCreated")) {
                String itemID = intent.getStringExtra("auction_item_id");
                String auctionJson = intent.getStringExtra("auction_current_auction");

                // auction_current_auction must carry data.auction. Only the current auction is
                // swapped; the item's status is left as it was.
                try {
                    JSONObject auctionObj = new JSONObject(auctionJson);
                    IGIAuction auction = new IGIAuction(auctionObj.getJSONObject("data").getJSONObject("auction"));

                    for (IGIItemObject obj : items) {
                        if (obj.ID.equals(itemID)) {
                            ((IGIAuctionItemObject)obj).currentAuction = auction;
                        }
                    }
                } catch (JSONException exc) {
                    exc.printStackTrace();
                } finally {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            } else if (intent.getAction().equals("NewRafflePlaced")) {
                // No model change happens here. The grid is redrawn once for each listed item
                // whose ID matches, and not at all when none does.
                String itemID = intent.getStringExtra("raffle_item_id");

                for (IGIItemObject obj : items) {
                    if (obj.ID.equals(itemID)) {
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Shows the detail for a selected item
     *
     * @param itemID The item id of the item with whose details has to be displayed
     * @param itemType The item type of the item with whose details has to be displayed
     */
    private void showItemDetailFor(String itemID, String itemType) {
        // Builds a bare item holding only ID and type, and asks the manager for the detail
        // fragment of that kind; the full grid item is not passed on.
        IGIBaseDetailViewFragment fragment = null;

        if (itemType.equals(getContext().getString(R.string.ItemTypeBidOnly))) {
            IGIBidItemObject item = new IGIBidItemObject();
            item.ID = itemID;
            item.itemType = itemType;
            fragment = IGIManager.getInstance().getBidItemDetailFragmentForItem(item);
        } else if (itemType.equals(getContext().getString(R.string.ItemTypeBuyOnly))) {
            IGIBuyItemObject item = new IGIBuyItemObject();
            item.ID = itemID;
            item.itemType = itemType;
            fragment = IGIManager.getInstance().getBuyItemDetailFragmentForItem(item);
        } else if (itemType.equals(getContext().getString(R.string.ItemTypeAuction))) {
            IGIAuctionItemObject item = new IGIAuctionItemObject();
            item.ID = itemID;
            item.itemType = itemType;
            fragment = IGIManager.getInstance().getAuctionItemDetailFragmentForItem(item);
        } else if (itemType.equals(getContext().getString(R.string.ItemTypeRaffle))) {
            IGIRaffleItemObject item = new IGIRaffleItemObject();
            item.ID = itemID;
            item.itemType = itemType;
            fragment = IGIManager.getInstance().getRaffleItemDetailFragmentForItem(item);
        } else if (itemType.equals(getContext().getString(R.string.ItemTypeDiscount))) {
            IGIDiscountItemObject item = new IGIDiscountItemObject();
            item.ID = itemID;
            item.itemType = itemType;
            fragment = IGIManager.getInstance().getDiscountItemDetailFragmentForItem(item);
        }

        // The detail fragment is added on top of the grid's container rather than replacing it.
        // The back-stack entry lets Back remove it and reveal the grid again.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(fragmentContainer.getId(), fragment);
        transaction.addToBackStack("DetailFragment");
        transaction.commit();
    }

    /**
     * Creates and returns the view hierarchy associated with the fragment.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views in the fragment.
     * @param container          If non-null, this is the parent view that the fragment's UI should be attached to. The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return Returns the View for the fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for showItemDetailFor, which adds detail fragments into this container.
        fragmentContainer = container;
        View rootView = inflater.inflate(
                R.layout.fragment_items_explore, container, false);

        setHasOptionsMenu(false);

        // Without arguments, the three fields keep their empty-string defaults; with arguments, a
        // missing key gives null.
        Bundle args = getArguments();

        if (args != null) {
            eventID = args.getString("EVENT_ID");
            channelName = args.getString("CHANNEL_NAME");
            eventName = args.getString("EVENT_NAME");
        }

        title = eventName;

        // Comparing
        ascendingComp = new Comparator<IGIItemObject>() {
            // Example: for two items with equal status, the one with the earlier closesAt sorts
            // first.
            @Override
            public int compare(IGIItemObject o1, IGIItemObject o2) {
                // First check the status
                int statusCompare = o1.status.compareTo(o2.status);

                if (statusCompare != 0) {
                    return statusCompare;
                }

                // If the status is the same compare the closing dates
                return o1.closesAt.compareTo(o2.closesAt);
            }
        };

        // Operands are swapped relative to ascendingComp, so both status and closing time are
        // reversed, not just one key.
        descendingComp = new Comparator<IGIItemObject>() {
            @Override
            public int compare(IGIItemObject o1, IGIItemObject o2) {
                // First check the status
                int statusCompare = o2.status.compareTo(o1.status);

                if (statusCompare != 0) {
                    return statusCompare;
                }

                // If the status is the same compare the closing dates
                return o2.closesAt.compareTo(o1.closesAt);
            }
        };

        // Subscribed once per view creation; the matching unsubscribe is in onDestroy.
        subscribeToChannel();

        filterTv = rootView.findViewById(R.id.text_filter);
        sortTv = rootView.findViewById(R.id.text_sort);
        spinner = rootView.findViewById(R.id.selector);

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.event_items_choices, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Android reports the spinner's initial selection after layout, so this listener also
        // performs the first load; there is no separate initial call.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getItems(EVENT_ITEMS.values()[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The filter label only opens the spinner's dropdown; loading happens in onItemSelected.
        filterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.performClick();
            }
        });

        // Sort functionality
        sortTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortItems();
            }
        });

        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);

        // improve performance if you know that changes
        // in content do not change the layout size
        // of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // The adapter holds no list of its own and reads the fragment's items field on each call.
        // Replacing that field and calling notifyDataSetChanged is therefore enough to show a new
        // load.
        mRecyclerView.setAdapter(new IGIGridViewAdapter());

        // Two columns of variable-height cards laid out vertically.
        mLayoutManager = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Initialize swipe refresh
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        // The swipe indicator is cleared at once because the modal progress dialog in getItems
        // shows the loading state. The reload repeats the current filter.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh items
                mSwipeRefreshLayout.setRefreshing(false);
                getItems(EVENT_ITEMS.values()[spinner.getSelectedItemPosition()]);
            }
        });

        return rootView;
    }

    /**
     * Inflates the options menu of the fragment.
     *
     * @param menu The menu to inflate into.
     * @param inflater The menu inflater.
     */
    @Override
    public void onCreateOptionsMenu(
            final Menu menu, final MenuInflater inflater)
    {
        inflater.inflate(R.menu.bidding, menu);
    }

    /**
     * Handles a selection of a menu item.
     *
     * @param item The Menu item that was selected.
     * @return Returns false to allow normal menu processing to
     * Proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Get all the items of the event
     */
    private void getItems() {
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Loading ...", true);
        ringProgressDialog.setCancelable(false);

        IGIManager.getInstance().getAllItemsForEvent(eventID, 0, 0, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object result, JSONObject errors) {
                ringProgressDialog.dismiss();

                if (errors == null) {
                    items = (ArrayList<IGIItemObject>)result;
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    try {
                        IGIUtils.showPromptForTitleAndMessage("Error", (String)errors.getJSONArray("errors").get(0), getActivity());
                    } catch (JSONException exp) {
                        exp.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Start listening to notifications.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Receives the four actions handled in mMessageReceiver. These strings must match both the
        // senders and the checks in onReceive.
        IntentFilter filter = new IntentFilter("BuyItemUpdated");
        filter.addAction("NewBidPlaced");
        filter.addAction("NewAuctionCreated");
        filter.addAction("NewRafflePlaced");

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                filter);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Paired with onStart, so broadcasts sent while the fragment is stopped are not received.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Stop listening to pusher events
     *
     */
    private void unSubscribeFromChannel() {
        String eventName;

        try {
            // Rebuilds the event name used in subscribeToChannel so the same listener is unbound.
            // The null checks cover a failed subscribe or absent arguments.
            eventName = channelName + "_item_added";

            // Unbind the listener
            if (pusherChannel != null) {
                pusherChannel.unbind(eventName, pusherEventListener);
            }

            if (channelName != null) {
                IGIPusherManager.getInstance().unSubscribeChannel(channelName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Drops the fragment's own channel first, then the listeners and channels each item object
        // manages for itself.
        unSubscribeFromChannel();

        // Unbind listeners from all the items
        for (IGIItemObject obj : items) {
            obj.unbindEventListening();
            obj.unsubscribeFromChannel();
        }

        super.onDestroy();
    }

    // Load the items of the selected type
    void getItems(EVENT_ITEMS itemType) {
        // The dialog cannot be cancelled; it is dismissed only by ItemsHandler when the manager
        // answers.
        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, "Loading ...", true);
        progressDialog.setCancelable(false);

        // Each filter calls its own manager request with a fresh ItemsHandler, so every kind is
        // sorted and shown the same way.
        switch (itemType) {
            case ITEMS_ALL:
                IGIManager.getInstance().getAllItems(eventID, 0, 0, new ItemsHandler(progressDialog));
                break;
            case ITEMS_BIDS:
                IGIManager.getInstance().getBidItems(eventID, 0, 0, new ItemsHandler(progressDialog));
                break;
            case ITEMS_PURCHASES:
                IGIManager.getInstance().getBuyItems(eventID, 0, 0, new ItemsHandler(progressDialog));
                break;
            case ITEMS_AUCTIONS:
                IGIManager.getInstance().getAuctionItems(eventID, 0, 0, new ItemsHandler(progressDialog));
                break;
            case ITEMS_DISCOUNTS:
                IGIManager.getInstance().getDiscountItems(eventID, 0, 0, new ItemsHandler(progressDialog));
                break;
            case ITEMS_RAFFLES:
                IGIManager.getInstance().getRaffleItems(eventID, 0, 0, new ItemsHandler(progressDialog));
                break;
            default:
                break;
        }
    }

    /**
     * Sort the items
     */
    private void sortItems() {
        // After each load isDescending is false, so the first tap sorts descending and shows the
        // up arrow. The next tap sorts ascending with the down arrow, and so on alternately.
        if (!isDescending) {
            Collections.sort(items, descendingComp);
            isDescending = true;
            sortTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drawable_sort_up, 0,0,0);
        } else {
            Collections.sort(items, ascendingComp);
            isDescending = false;
            sortTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drawable_sort_down, 0,0,0);
        }

        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Shared callback for getItems(EVENT_ITEMS). It holds the dialog opened for that request so
     * the answer can close it.
     */
    private class ItemsHandler implements IGIManagerCallback {

        public ProgressDialog progressDialog;
        public ItemsHandler(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        public void responseReceived(Object result, JSONObject errors) {
            // Dismissed first, so the dialog closes whether the request succeeded or failed.
            progressDialog.dismiss();

            if (errors == null) {
                // The returned list replaces items outright, and a null result skips sorting and
                // the redraw. Each load resets the order to ascending, so the arrow and
                // isDescending agree with the new order.
                items = (ArrayList<IGIItemObject>)result;

                if (items != null) {
                    Collections.sort(items, ascendingComp);
                    isDescending = false;
                    sortTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drawable_sort_down, 0,0,0);
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            } else {
                // Only the first message of the errors array is shown; a response without that
                // array is printed instead.
                try {
                    IGIUtils.showPromptForTitleAndMessage("Error", (String)errors.getJSONArray("errors").get(0), getActivity());
                } catch (JSONException exp) {
                    exp.printStackTrace();
                }
            }
        }
    }

}
