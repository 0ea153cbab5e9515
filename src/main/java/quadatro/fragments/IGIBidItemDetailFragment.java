/*
 * Shows one auction item, lets the user adjust and place a bid, and reacts to local broadcasts
 * about that item. onCreateView reads the item id from the arguments, wires the bid button,
 * registers the receiver and asks the base class to fetch the item; each reloadInfo then restarts
 * the timer bar from the item's start and close times. The plus and minus buttons step
 * userBidValue by the item's bid increment, and the bid button runs open, payment and shipping
 * checks and a confirmation before calling IGIManager. When a NewBidPlaced broadcast names this
 * item, the item's state picks at most one alert, and then the view reloads.
 */
package quadatro.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.igotitinc.igilibraryv2.R;

import quadatro.dialogs.IGIItemInteractionDialog;
import quadatro.model.IGIBidItemObject;
import quadatro.model.IGIManager;
import quadatro.model.IGIRecommendedItem;
import quadatro.support.IGIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IGIBidItemDetailFragment extends IGIBaseDetailViewFragment {

    /**
     * Its click starts the bid flow, it blinks on a StartButtonBlinking broadcast, and a
     * successful bid or reserve purchase clears that blink.
     */
    Button bidBtn;

    /**
     * Registered in onCreateView (replacing any earlier registration) and unregistered in
     * onDestroy, so broadcasts can arrive whenever this fragment exists.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only these two actions can arrive, because the filter built in onCreateView lists
            // just them.
            if (intent.getAction().equals("NewBidPlaced")){
                String bid_item_id = intent.getStringExtra("bid_item_id");

                // Broadcasts for other items, or any arriving before refItem is loaded, are
                // ignored.
                if (refItem != null && bid_item_id.equals(refItem.ID)){
                    // The flag is cleared, then alerts are chosen from the item's state, and only
                    // after that does the view reload.
                    infoView.blinkNotificationSent = false;
                    checkLatestBidForPossibleAlerts();
                    reloadInfo();
                }

            }else if(intent.getAction().equals("StartButtonBlinking")){
                String item_id = intent.getStringExtra("item_id");

                if (refItem != null && item_id.equals(refItem.ID)){
                    // The animation is posted to the UI thread because it touches a view.
                    getActivity().runOnUiThread(new java.lang.Runnable() {
                        @Override
                        public void run() {
                            startBlinkAnimation();
                        }
                    });
                }
            }
        }
    };

    //--------------------------------------------------------------------------------------------
    // onCreateView
    //--------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Kept for the base class, which this file does not use directly.
        fragmentContainer = viewGroup;

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_bid_item_detail_revised, viewGroup, false);

        //get the reference to item
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // When the key is absent, itemID keeps its previous value and getItem below is skipped
            // while that is null.
            if (bundle.containsKey("item_id")) {

                itemID = bundle.getString("item_id");
            }
        }

        watchCountText = (TextView)rootView.findViewById(R.id.text_item_views);

        addWishListText = (TextView)rootView.findViewById(R.id.text_add_to_wishlist);

        addWishListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        bidBtn = (Button)rootView.findViewById(R.id.bid_btn);

        bidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until the item has been loaded.
                if (refItem == null) return;
                // Checks run in this order: open, then payment authorised, then shipping, then a
                // dialog chosen by whether the user already leads.
                if (((IGIBidItemObject)refItem).isOpen()){

                    //make sure currentuser has a payment method
                    if (!IGIManager.getInstance().hasUserAuthorizedPayment()){

                        // Stops here before any dialog, so no bid can be made without an
                        // authorised payment.
                        IGIUtils.showPromptForTitleAndMessage("Alert!","No credit card info found. Please add a credit card",context);

                        return;
                    }

                    //see if the item requires shipping and ensure that the user can provide a shipping address
                    if (!refItem.isExperience && IGIManager.getInstance().currentUserShippingAddress() == null && !pickupFromVenue){

                        // Reached only for a non-experience item when the user has no shipping
                        // address and pickupFromVenue is false; experiences and venue pickups skip
                        // this.
                        IGIUtils.showPromptForTitleAndMessage("Alert!","Please provide your shipment address or select Pick Up From Venue.",context);

                        return;
                    }

                    // A user who already leads gets a Yes/No dialog that still allows an overbid,
                    // and everyone else gets the base class confirmation prompt.
                    if (((IGIBidItemObject) refItem).isCurrentUserHighestBidder()){
                        showHighestBidderAlert();
                    }
                    else {
                        showBidderConsentAlert();
                    }


                }else if (((IGIBidItemObject)refItem).isPublished()){
                    // An item that is not open but published has not started yet, and any other
                    // non-open item has ended.
                    IGIUtils.showPromptForTitleAndMessage("Alert!","Bid has not started yet.",getActivity());
                }else {
                    IGIUtils.showPromptForTitleAndMessage("Alert!","Bid has ended.",getActivity());
                }
            }
        });

        // Register to receive messages.
        IntentFilter filter = new IntentFilter();
        filter.addAction("NewBidPlaced");
        filter.addAction("StartButtonBlinking");
        // Unregistering first keeps a recreated view from registering the same receiver twice,
        // which would deliver each broadcast twice.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, filter);

        // Without an id nothing is fetched, so refItem stays unset and the click and broadcast
        // handlers do nothing.
        if (itemID != null) {
            getItem();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View fragmentView, Bundle savedInstanceState) {

        // The base setup runs before these listeners are attached to infoView.
        super.onViewCreated(fragmentView, savedInstanceState);

        // plus button pressed
        infoView.setPlusBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IGIBidItemObject refItemBid = (IGIBidItemObject)refItem;
                // No upper bound applies; for example 50 with increment 5 becomes 55, and the list
                // is reloaded to show it.
                refItemBid.userBidValue += refItemBid.bidIncrement();
                infoView.infoAdapter.reloadDataSource();
            }
        });

        // minus button pressed
        infoView.setMinusBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IGIBidItemObject refItemBid = (IGIBidItemObject)refItem;
                // A step down is allowed only if it stays at or above the next bid amount: with
                // 55, increment 5 and next 50 it becomes 50, but with next 52 it stays at 55. The
                // list is reloaded either way.
                if (refItemBid.userBidValue - refItemBid.bidIncrement() >= refItemBid.nextBidAmout()) {
                    refItemBid.userBidValue -= refItemBid.bidIncrement();
                }

                infoView.infoAdapter.reloadDataSource();
            }
        });
    }

    //--------------------------------------------------------------------------------------------
    // On Start
    //--------------------------------------------------------------------------------------------
    @Override
    public void onStart() {

        super.onStart();
        // The timer bar resumes only when an item exists and the bar was set up, matching the
        // reset in onStop.
        if (refItem != null) {
            if (infoView.roundTimerBar.isInitialized()) {
                infoView.roundTimerBar.start();
            }
        }
    }

    //--------------------------------------------------------------------------------------------
    // On Stop
    //--------------------------------------------------------------------------------------------
    @Override
    public void onStop() {
        super.onStop();
        if (refItem != null) {
            if (infoView.roundTimerBar.isInitialized()) {
                infoView.roundTimerBar.reset();
            }
        }
    }

    //--------------------------------------------------------------------------------------------
    // Setup Timer Bar
    //--------------------------------------------------------------------------------------------
    private void setupTimerBar(){

        // Dates come from the item on every reload, so a changed close time is picked up when the
        // timer restarts.
        infoView.roundTimerBar.startDate = ((IGIBidItemObject)refItem).startAt;
        infoView.roundTimerBar.endDate = ((IGIBidItemObject)refItem).closesAt;
        infoView.roundTimerBar.stepInterval = 100;
        infoView.roundTimerBar.start();
    }

    //--------------------------------------------------------------------------------------------
    // Start the blinking animation
    //--------------------------------------------------------------------------------------------
    private void startBlinkAnimation() {
        // The button fades in from 10 percent opacity over 1000 ms; REVERSE with 10 repeats gives
        // 11 alternating passes, about 11 seconds, unless it is cleared earlier.
        Animation anim = new AlphaAnimation(0.1f, 1.0f);
        anim.setDuration(1000);
        anim.setStartOffset(0);
        anim.setRepeatMode(Animation.REVERSE);

        anim.setRepeatCount(10);

        bidBtn.startAnimation(anim);
    }

    //--------------------------------------------------------------------------------------------
    // Show the current user already holds the highest bid alert. Allows overbid. Calls bid
    //--------------------------------------------------------------------------------------------
    private void showHighestBidderAlert(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle("You are the highest bidder.");
        // %.2f prints two decimals, so 55.0 shows as 55.00.
        builder.setMessage(String.format("Do you still want to place a new bid for $ %.2f?", ((IGIBidItemObject)refItem).userBidValue));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                bidOnItem();
            }
        });
        // A null listener just closes the dialog without bidding.
        builder.setNegativeButton("No", null);
        builder.show();
    }

    //--------------------------------------------------------------------------------------------
    // Ask the user to confirm the bid. Calls bid
    //--------------------------------------------------------------------------------------------
    private void showBidderConsentAlert(){
        // The prompt comes from the base class, and only its confirm action calls bidOnItem.
        showConfirmationPromptWithTitle("Alert!", String.format("Are you sure you want to place a bid for $ %.2f?", ((IGIBidItemObject)refItem).userBidValue),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bidOnItem();
                    }
                });
    }

    //--------------------------------------------------------------------------------------------
    // Get Item
    //--------------------------------------------------------------------------------------------
    private void getItem(){
        // Calls the base class overload with the fixed argument shown.
        this.getItem("2");
    }

    //--------------------------------------------------------------------------------------------
    // Reload Info
    //--------------------------------------------------------------------------------------------
    @Override
    public void reloadInfo(){
        // The base reload runs first, then the timer bar is set up again whenever an item is
        // present.
        super.reloadInfo();
        if (refItem != null) {
            setupTimerBar();
        }
    }

    //--------------------------------------------------------------------------------------------
    // On Destroy
    //--------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onCreateView, so the receiver stays
        // active for the fragment's whole life, even between views.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    //--------------------------------------------------------------------------------------------
    // Bid on item
    //--------------------------------------------------------------------------------------------
    private void bidOnItem(){

        // The dialog can't be cancelled, so it blocks the screen until the callback closes it on
        // either outcome.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Bidding on item ...", true);
        ringProgressDialog.setCancelable(false);


        // The amount goes as a string built from the double, so 55.0 is sent as "55.0".
        String userBidValue = ""+((IGIBidItemObject)refItem).userBidValue;


        // On success only the blink stops; nothing here reloads the item.
        IGIManager.getInstance().bidOnItem(refItem.ID, userBidValue, pickupFromVenue, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject error) {
                ringProgressDialog.dismiss();
                if (error == null){

                    bidBtn.clearAnimation();

                }else{

                    try {
                        // Only the first entry of the "errors" array is shown; if that array is
                        // missing, the JSONException is only printed and the user sees no message.
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) error.getJSONArray("errors").get(0), getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }


    //--------------------------------------------------------------------------------------------
    // Buy item at reserve price
    //--------------------------------------------------------------------------------------------
    private void reservePriceBid(){

        // Same progress and error pattern as bidOnItem, but no amount is passed, only the item id
        // and the pickup choice.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Buying item ...", true);
        ringProgressDialog.setCancelable(false);

        IGIManager.getInstance().reservePriceBidOnItem(refItem.ID, pickupFromVenue, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject error) {
                ringProgressDialog.dismiss();
                if (error == null){

                    bidBtn.clearAnimation();

                }else{

                    try {
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) error.getJSONArray("errors").get(0), getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    //--------------------------------------------------------------------------------------------
    // Check last bid for possible alerts
    //--------------------------------------------------------------------------------------------
    private void checkLatestBidForPossibleAlerts(){

        // For a closed item, only the current bid's owner is offered a reserve purchase, and only
        // if the bid is under reservePrice; for example 80 against a reserve of 100 shows that
        // offer. Otherwise, a failed payment alerts only the bid owner. A won bid shows the win
        // alert to the owner, and any other user sees the recommended-item dialog when flagged as
        // loser with a recommendation, or else the lose alert. For a current bid, the bidder gets
        // thanks and the previous highest bidder an out-bid alert, while any other user gets
        // nothing.
        IGIBidItemObject refItemBid = (IGIBidItemObject)refItem;

        if (refItemBid.isClosed()){
            if (IGIManager.getInstance().userIsCurrentUser(refItemBid.currentBid.user)){
                if (refItemBid.currentBidAmount() < refItemBid.reservePrice){
                    reservePriceAlert();
                }
            }
        }else{
            if (refItemBid.isPaymentFailed()){
                if (IGIManager.getInstance().userIsCurrentUser(refItemBid.currentBid.user)){
                    //payment failed alert
                    showPaymentFailedAlert();
                }
            }else{
                if (refItemBid.currentBid.isWon()){
                    if (IGIManager.getInstance().userIsCurrentUser(refItemBid.currentBid.user)){
                        //win alert
                        showWinAlert();
                    }else {
                        //user lost alert
                        if (refItemBid.currentBid.isCurrentUserLoser && refItemBid.currentBid.recommendedItem != null){
                            //recommended item alert
                            showLoseWithRecommendedItemAlert(refItemBid.currentBid.recommendedItem);
                        }else {
                            showLoseAlert();
                        }
                    }

                }else if (refItemBid.currentBid.isCurrent()){
                   if (IGIManager.getInstance().userIsCurrentUser(refItemBid.currentBid.user)){
                       //new bid placed alert
                       showBidPlacedAlert();

                   }else if (IGIManager.getInstance().userIsCurrentUser(refItemBid.currentBid.lastHighestBidder)){
                       //user out bid alert
                       showOutBidAlert();

                   }
                }
            }
        }
    }

    //--------------------------------------------------------------------------------------------
    // Show payment failed alert
    //--------------------------------------------------------------------------------------------
    private void showPaymentFailedAlert(){

        // Uses the base class dialog with the plain alert type and no action.
        showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_ALERT,"Alert!",
                "You won the auction but your credit card was declined" +
                        " and your payment failed. Please go to My Items to reclaim your item " +
                        "by adding a new credit card.");


    }

    //--------------------------------------------------------------------------------------------
    // Show User Win Alert
    //--------------------------------------------------------------------------------------------
    private void showWinAlert(){

        // The confirmation type is used here because winning is good news for the user.
        showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_CONFIRMATION,
                "You won the auction!",
                 "You can view this item in My Items section.");


    }

    //--------------------------------------------------------------------------------------------
    // Show User Lose Alert
    //--------------------------------------------------------------------------------------------
    private void showLoseAlert(){

        // The lost-auction message uses the plain alert type with no follow-up action.
        showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_ALERT,
                "You lost the auction!",
                "Auction has ended.");

    }

    //--------------------------------------------------------------------------------------------
    // Show User Lose with recommended item alert
    //--------------------------------------------------------------------------------------------
    private void showLoseWithRecommendedItemAlert(IGIRecommendedItem recommendedItem){

        // The dialog comes from the base class and is given the recommendation attached to the
        // current bid.
        showRecommendedItemDialog(recommendedItem);

    }

    //--------------------------------------------------------------------------------------------
    // Show User Bid Placed Alert
    //--------------------------------------------------------------------------------------------
    private void showBidPlacedAlert(){

        // Shows the item's current bid amount rather than userBidValue, so the figure comes from
        // the latest item data.
        showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_CONFIRMATION,
                "Thanks for your bid!",
                "You placed a bid for $" + String.format("%.2f", ((IGIBidItemObject)refItem).currentBidAmount()) + ".");


    }

    //--------------------------------------------------------------------------------------------
    // Show User Out Bid alert
    //--------------------------------------------------------------------------------------------
    private void showOutBidAlert(){

        // No action is attached; the user bids again through the bid button.
        showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_ALERT,
                "You've been out bid!",
                "You can place a new bid by tapping the Bid button again.");
    }

    //--------------------------------------------------------------------------------------------
    // Show Reserve Price Alert
    //--------------------------------------------------------------------------------------------
    private void reservePriceAlert(){

        // For example, a reservePrice of 100 shows as $100.00.
        String message = String.format("Do you wish to purchase this item for $%.2f", ((IGIBidItemObject)refItem).reservePrice);

        // The reserve-price type carries a listener, so confirming calls reservePriceBid to buy at
        // that price.
        showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_RESERVE_PRICE,
                "Minimum bid amount not reached!",
                message,
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reservePriceBid();
            }
        });
    }

}
