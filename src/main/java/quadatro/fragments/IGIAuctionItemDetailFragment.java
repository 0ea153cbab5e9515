/*
 * Shows the detail screen for an auction item and lets the user join the current round. The item
 * ID is read from the fragment arguments and loaded through getItem. Each reloadInfo then fills in
 * the round number, restarts the round timer bar and sets the join button's text and colour from
 * the auction's state. A local broadcast receiver is registered in onCreateView and unregistered
 * in onDestroy. For a new auction on this item it shows result alerts and reloads, and for a blink
 * request it flashes the join button. The helpers cast refItem to IGIAuctionItemObject, so the
 * loaded item must be of that type.
 */
package quadatro.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.igotitinc.igilibraryv2.R;

import quadatro.dialogs.IGIItemInteractionDialog;
import quadatro.model.IGIAuctionItemObject;
import quadatro.model.IGIManager;
import quadatro.model.IGIRecommendedItem;
import quadatro.support.IGIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IGIAuctionItemDetailFragment extends IGIBaseDetailViewFragment {

    /**
     * Bound in onCreateView.
     */
    TextView roundCountTV;
    RelativeLayout roundCounterView;
    Button joinAuctionBtn;


    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public IGIAuctionItemDetailFragment() {
    }

    // BroadcastReceiver for events published from the app.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Check if this is a broadcast for a new auction created for this item.
            if (intent.getAction().equals("NewAuctionCreated")) {
                String auctionItemId = intent.getStringExtra("auction_item_id");
                if (refItem != null && auctionItemId.equals(refItem.ID)) {
                    infoView.blinkNotificationSent = false;
                    // Shows at most one result alert for the auction held in refItem, then
                    // refreshes the round, timer and button.
                    checkLatestAuctionForPossibleAlerts();
                    reloadInfo();
                }
            } else if (intent.getAction().equals("StartButtonBlinking")) {
                String itemID = intent.getStringExtra("item_id");
                // Blinking is skipped once hasJoined reports that the user is in this round.
                if (refItem != null && itemID.equals(refItem.ID) && !((IGIAuctionItemObject)refItem).hasJoined(getContext())) {
                    // Posts the animation to the UI thread so the button is only touched there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startBlinkAnimation();
                        }
                    });
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentContainer = container;
        View v = inflater.inflate(R.layout.fragment_auction_item_detail_revised, container, false);

        // Check if the ID is passed as an argument.
        if (getArguments() != null) {
            Bundle bundle = this.getArguments();
            if (bundle.containsKey("item_id")) {
                itemID = bundle.getString("item_id");
            }
        }

        roundCounterView = (RelativeLayout) v.findViewById(R.id.round_counter_view);
        roundCountTV = (TextView) v.findViewById(R.id.round_count_text_view);
        watchCountText = (TextView)v.findViewById(R.id.text_item_views);
        addWishListText = (TextView)v.findViewById(R.id.text_add_to_wishlist);
        addWishListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        joinAuctionBtn = (Button) v.findViewById(R.id.join_btn);
        joinAuctionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the item has loaded are ignored.
                if (refItem == null) return;
                // Checks run in a fixed order and only the first failure is reported: payment
                // authorization, then a shipping address, then whether the user already joined.
                // The address is needed only for a physical item not picked up at the venue, so an
                // experience item with no address passes that check. The consent prompt appears
                // only when all checks pass.
                if (((IGIAuctionItemObject)refItem).isOpen()) {
                    if (!IGIManager.getInstance().hasUserAuthorizedPayment()) {
                        IGIUtils.showPromptForTitleAndMessage("Alert!", "No credit card info found. Please add a credit card", context);
                    } else if (!refItem.isExperience && IGIManager.getInstance().currentUserShippingAddress() == null && !pickupFromVenue) {
                        IGIUtils.showPromptForTitleAndMessage("Alert!", "Please provide your shipment address or select Pick Up From Venue.", context);
                    } else if (((IGIAuctionItemObject)refItem).hasJoined(getContext())) {
                        IGIUtils.showPromptForTitleAndMessage("Alert!", "You are already enrolled in this round.", context);
                    } else {
                        showBidderConsentAlert();
                    }
                } else if(((IGIAuctionItemObject)refItem).isPublished()) {
                    IGIUtils.showPromptForTitleAndMessage("Alert!", "Auction has not started yet.", getActivity());
                } else{
                    IGIUtils.showPromptForTitleAndMessage("Alert!", "Auction has ended.", getActivity());
                }
            }
        });

        if (isMyItem) {
            // INVISIBLE, unlike GONE, keeps the counter's space in the layout.
            roundCounterView.setVisibility(View.INVISIBLE);
        }

        // Start listening to events
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("NewAuctionCreated");
        intentFilter.addAction("StartButtonBlinking");
        // Unregistering first stops a second onCreateView from registering the same receiver
        // twice; on the first pass there is nothing to remove.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, intentFilter);

        if (itemID != null) {
            getItem();
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The timer restarts here only when it was set up earlier, and onStop resets it, so it
        // does not run while the fragment is stopped.
        if (refItem != null && infoView.roundTimerBar.isInitialized()) {
            infoView.roundTimerBar.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (refItem != null && infoView.roundTimerBar.isInitialized()) {
            infoView.roundTimerBar.reset();
        }
    }

    private void setupTimerBar() {
        // The bar runs from the current auction's creation to the time of the next auction,
        // advancing in steps of 100.
        infoView.roundTimerBar.startDate = ((IGIAuctionItemObject) refItem).currentAuction.createdAt;
        infoView.roundTimerBar.endDate = ((IGIAuctionItemObject) refItem).currentAuction.nextAuctionAt;
        infoView.roundTimerBar.stepInterval = 100;
        infoView.roundTimerBar.start();
    }

    private void startBlinkAnimation() {
        // Fades from 10% to full opacity over one second, and REVERSE makes each repeat run the
        // other way. A repeat count of 10 gives 11 passes, about 11 seconds, ending on the
        // fade-in.
        Animation anim = new AlphaAnimation(0.1f, 1.0f);
        anim.setDuration(1000); //You can manage the blinking time with this parameter
        anim.setStartOffset(0);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(10);

        joinAuctionBtn.startAnimation(anim);
    }

    private void updateAuctionBtnTitle() {

        // In round 3, a user who joined sees "Round 3 Joined" on grey with any blinking stopped. A
        // user who has not joined sees "Join Round 3", or "Join Auction" in round 1. A state that
        // is neither open, published nor closed leaves the button unchanged.
        if (((IGIAuctionItemObject)refItem).isOpen()) {
            if (((IGIAuctionItemObject)refItem).hasJoined(getContext())) {
                joinAuctionBtn.clearAnimation();
                joinAuctionBtn.setText(String.format("Round %d Joined", ((IGIAuctionItemObject)refItem).currentAuction.round));
                joinAuctionBtn.setBackgroundColor(Color.GRAY);
            } else {
                if (((IGIAuctionItemObject)refItem).currentAuction.round == 1)
                    joinAuctionBtn.setText("Join Auction");
                else
                    joinAuctionBtn.setText(String.format("Join Round %d", ((IGIAuctionItemObject)refItem).currentAuction.round));
                joinAuctionBtn.setEnabled(true);
                joinAuctionBtn.setBackgroundColor(getContext().getResources().getColor(R.color.progress_bar_color));
            }
        }
        else if (((IGIAuctionItemObject)refItem).isPublished()) {
            joinAuctionBtn.setText("Auction has Not started");
        }else if (((IGIAuctionItemObject)refItem).isClosed()){
            joinAuctionBtn.setText("Auction Finished");
        }
    }

    private void showBidderConsentAlert() {
        showConfirmationPromptWithTitle("Alert!",
                String.format("Are you sure you want to join auction for $ %.2f?", ((IGIAuctionItemObject)refItem).currentAuction.price), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        joinAuction();
                    }
                });
    }

    private void getItem() {
        // Delegates to the getItem overload with the fixed argument "5".
        getItem("5");
    }

    @Override
    public void reloadInfo() {
        // The base class reloads first; the auction-specific views are filled only once refItem
        // exists.
        super.reloadInfo();
        if (refItem != null) {

            // Appending an empty string turns the round number into text, so 2 shows as "2".
            roundCountTV.setText(((IGIAuctionItemObject) refItem).currentAuction.round + "");
            setupTimerBar();
            updateAuctionBtnTitle();
        }
    }

    @Override
    public void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private void joinAuction() {
        // Blocks the screen with a non-cancelable spinner until the server answers; it is
        // dismissed first in both outcomes.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Loading ...", true);
        ringProgressDialog.setCancelable(false);
        IGIManager.getInstance().joinAuction(refItem.ID, pickupFromVenue, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error) {
                ringProgressDialog.dismiss();
                if(error == null){
                    ((IGIAuctionItemObject)refItem).joinRound(getContext());
                    showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_CONFIRMATION, "Thanks for your bid!", String.format("You placed a bid for $ %.2f", ((IGIAuctionItemObject)refItem).currentAuction.price));
                    updateAuctionBtnTitle();
                } else {
                    try {
                        // Shows the first entry of the error's "errors" array; if that array is
                        // missing, the exception is only printed and no prompt appears.
                        IGIUtils.showPromptForTitleAndMessage("Error", (String)(error.getJSONArray("errors").get(0)), getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    private void checkLatestAuctionForPossibleAlerts() {

        // Picks one alert by priority. A failed payment comes first and is shown only to the
        // winner. Next a won auction shows the win alert to the winner, and others see the
        // recommended item if there is one or the lose alert. Last, the isCurrentUserLoser flag
        // gives the same lose choice; otherwise nothing is shown.
        IGIAuctionItemObject auctionItemObject = (IGIAuctionItemObject) refItem;

        if (auctionItemObject.isPaymentFailed()) {
            // The payment method failed to charge. Check if this is the current user.
            if (IGIManager.getInstance().userIsCurrentUser(auctionItemObject.currentAuction.winner)) {
                showPaymentFailedAlert();
            }
        } else if (auctionItemObject.currentAuction.isWon()) {
            if (IGIManager.getInstance().userIsCurrentUser(auctionItemObject.currentAuction.winner)) {
                showWinAlert();
            } else if (auctionItemObject.currentAuction.recommendedItem != null) {
                showLoseWithRecommendedItemAlert(auctionItemObject.currentAuction.recommendedItem);
            } else {
                showLoseAlert();
            }
        } else if (auctionItemObject.currentAuction.isCurrentUserLoser) {
            if (auctionItemObject.currentAuction.recommendedItem != null) {
                showLoseWithRecommendedItemAlert(auctionItemObject.currentAuction.recommendedItem);
            } else {
                showLoseAlert();
            }
        }
    }

    private void showPaymentFailedAlert() {
        // Alert style, reached only when the current user is the winner whose charge failed.
        showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_ALERT, "Alert!", "You won the auction but your credit was declined and your payment failed. Please go to My Items to reclaim your item by adding a new credit card.");
    }

    private void showWinAlert() {
        // Confirmation style, shown only to the winner.
        showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_CONFIRMATION, "You won the auction!", "You can view this item in My Items section.");
    }

    private void showLoseAlert() {
        showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_ALERT, "You lost the auction!", "Auction has ended.");
    }

    private void showLoseWithRecommendedItemAlert(IGIRecommendedItem recommendedItem) {
        // A loss with a recommendation shows the recommended-item dialog in place of the plain
        // lose alert.
        showRecommendedItemDialog(recommendedItem);
    }

    private void nextRoundAlert() {
        // Confirmation-style dialog that points the user to the join button for the new round.
        showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_CONFIRMATION, "Next round started!", "You can join the new round by tapping Join Auction button.");
    }
}
