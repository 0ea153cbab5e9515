/*
 * Runs the buy-now detail screen for the item held in refItem, which every method here casts to
 * IGIBuyItemObject. The chosen count lives on the item itself as buyQuantity, so the plus and
 * minus buttons, checkItem and buyItem all read and write the same value. A Buy Now tap goes
 * through checkItem, whose confirmation starts buyItem; buyItem then chains one request per unit.
 * A local broadcast receiver, registered with each new view and removed in onDestroy, reloads the
 * screen when this item's stock changes.
 */
package quadatro.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.igotitinc.igilibraryv2.R;

import quadatro.dialogs.IGIItemInteractionDialog;
import quadatro.model.IGIBuyItemObject;
import quadatro.model.IGIManager;
import quadatro.support.IGIUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen of a buy-now item: choose how many, then buy after the card and address checks.
 */
public class IGIBuyItemDetailFragment extends IGIBaseDetailViewFragment {

    /**
     * A purchase by anyone changes the remaining quantity, which the item object has already taken
     * from Pusher when this arrives.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String itemId = intent.getStringExtra("buy_item_id");
            // A missing extra gives null, which never equals an ID, so such broadcasts are
            // ignored.
            if (refItem != null && refItem.ID.equals(itemId)) {
                reloadInfo();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unregistering first keeps a view rebuilt from the back stack from adding the receiver a
        // second time. Unregistering a receiver that is not registered does nothing.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("BuyItemUpdated"));
        return inflateItemDetail(inflater, container, "Buy Now", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkItem();
            }
        }, getString(R.string.ItemTypeBuyOnly));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The quantity to buy stays between 1 and what is left.
        infoView.setPlusBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IGIBuyItemObject buyItem = (IGIBuyItemObject) refItem;
                // For example, with 3 left and 3 chosen, plus leaves the count at 3.
                if (buyItem.buyQuantity < buyItem.quantity) {
                    buyItem.buyQuantity++;
                }
                // The list is redrawn even when the count did not change.
                infoView.infoAdapter.reloadDataSource();
            }
        });
        infoView.setMinusBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IGIBuyItemObject buyItem = (IGIBuyItemObject) refItem;
                if (buyItem.buyQuantity > 1) {
                    buyItem.buyQuantity--;
                }
                infoView.infoAdapter.reloadDataSource();
            }
        });
    }

    /**
     * Checks run in order: item open and in stock, saved payment method, shipping address or
     * pickup, then the confirmation.
     */
    private void checkItem() {
        final IGIBuyItemObject buyItem = (IGIBuyItemObject) refItem;
        if (!buyItem.isOpen()) {
            IGIUtils.showPromptForTitleAndMessage("Alert!", "This item is not for sale.", getActivity());
        } else if (buyItem.quantity < buyItem.buyQuantity) {
            IGIUtils.showPromptForTitleAndMessage("Alert!", "Sold out.", getActivity());
        } else if (!IGIManager.getInstance().hasUserAuthorizedPayment()) {
            IGIUtils.showPromptForTitleAndMessage("Alert!", "No credit card info found. Please add a credit card", context);
        } else if (!refItem.isExperience && IGIManager.getInstance().currentUserShippingAddress() == null && !pickupFromVenue) {
            IGIUtils.showPromptForTitleAndMessage("Alert!", "Please provide your shipment address or select Pick Up From Venue.", context);
        } else {
            // For example, 2 units at 12.5 give "Are you sure you want to buy 2 for $ 25.00?".
            showConfirmationPromptWithTitle("Alert!",
                    String.format("Are you sure you want to buy %d for $ %.2f?", buyItem.buyQuantity, buyItem.price * buyItem.buyQuantity),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buyItem(buyItem.buyQuantity);
                        }
                    });
        }
    }

    /**
     * The backend sells one unit per request, so the units are bought one after another; the
     * first error stops the rest.
     */
    private void buyItem(final int remaining) {
        // Each unit shows and dismisses its own progress dialog, which cannot be cancelled.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Buying item ...", true);
        ringProgressDialog.setCancelable(false);
        IGIManager.getInstance().buyItem(refItem.ID, null, pickupFromVenue, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject error) {
                ringProgressDialog.dismiss();
                if (error != null) {
                    try {
                        // Only the first message of the errors array is shown. If the error has no
                        // such array, the exception is only printed and no prompt appears. Units
                        // bought before the error are not undone.
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) error.getJSONArray("errors").get(0), getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (remaining > 1) {
                    // For example, a count of 3 calls this with 3, 2 and 1, giving three requests,
                    // each started only after the previous one succeeded.
                    buyItem(remaining - 1);
                } else {
                    ((IGIBuyItemObject) refItem).buyQuantity = 1;
                    // buyQuantity has just been set back to 1, which happens only when every unit
                    // succeeded; after an error the chosen count stays.
                    showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_CONFIRMATION,
                            "Thank you for your purchase!", "You can view this item in My Items section.");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
