/*
 * Shows the detail screen of a sweepstakes item and runs the flow for joining it. onCreateView
 * reads the item id, wires the join button and registers a local broadcast receiver. reloadInfo
 * builds the package list and restarts the round timer bar for the loaded item. A tap on join or
 * on a package row sets or clears the item's selectedOffer, then calls checkItem. checkItem checks
 * open state, payment and shipping, then showRaffleAlert asks for confirmation and joinRaffle
 * sends the request. refItem, infoView, itemID and pickupFromVenue are state inherited from the
 * base fragment, and refItem is cast to IGIRaffleItemObject throughout.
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
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.igotitinc.igilibraryv2.R;

import quadatro.dialogs.IGIItemInteractionDialog;
import quadatro.model.IGIManager;
import quadatro.model.IGIRaffleItemObject;
import quadatro.support.IGIUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGIRaffleItemDetailFragment extends IGIBaseDetailViewFragment {

    /**
     * Join button; the blink animation runs on it, and a successful join clears that animation.
     */
    Button joinBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentContainer = container;

        View e_rootView = inflater.inflate(R.layout.fragment_igiraffle_item_detail, container, false);

        // The "item_id" argument is optional; without it itemID keeps its prior value, and the
        // load at the end of this method runs only when itemID is non-null.
        if(this.getArguments() != null){
            Bundle mbundle = this.getArguments();
            if(mbundle.containsKey("item_id")){
                itemID = mbundle.getString("item_id");
            }
        }

        watchCountText = (TextView) e_rootView.findViewById(R.id.text_item_views);
        addWishListText = (TextView) e_rootView.findViewById(R.id.text_add_to_wishlist);
        addWishListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        joinBtn = e_rootView.findViewById(R.id.join_btn);
        // Clearing selectedOffer makes the confirmation and the join request use the item's own
        // quantity rather than a package chosen earlier from the list.
        joinBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // refItem stays null until the item has loaded, so taps before that do nothing.
                if (refItem == null) return;
                IGIRaffleItemObject raffleItemObject = (IGIRaffleItemObject) refItem;
                raffleItemObject.selectedOffer = null;
                checkItem();
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NewRafflePlaced");
        intentFilter.addAction("StartButtonBlinking");
        // LocalBroadcastManager keeps one entry per registerReceiver call, so unregistering first
        // keeps a single registration when the view is recreated and stops each broadcast from
        // being handled twice.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, intentFilter);

        if(itemID != null){
            getItem();
        }

        return e_rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // For a paid item each tap raises quantity by one with no upper limit (1 becomes 2), then
        // reloads the info adapter to show it; a free item (price 0) keeps its quantity.
        infoView.setPlusBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IGIRaffleItemObject raffleItemObject = (IGIRaffleItemObject) refItem;
                if(raffleItemObject.price == 0){
                    return;
                }

                raffleItemObject.quantity++;
                infoView.infoAdapter.reloadDataSource();

            }
        });

        infoView.setMinusBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IGIRaffleItemObject raffleItemObject = (IGIRaffleItemObject) refItem;
                if(raffleItemObject.price == 0){
                    return;
                }

                // Quantity never drops below 1: from 3 a tap gives 2, from 1 it stays 1, but the
                // adapter reloads either way.
                if(raffleItemObject.quantity > 1) {
                    raffleItemObject.quantity--;
                }
                infoView.infoAdapter.reloadDataSource();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // The bar restarts only when an item is loaded and the bar reports it is initialized;
        // onStop resets it so it does not keep running while the fragment is stopped.
        if(this.refItem != null && infoView.roundTimerBar.isInitialized()) {
            infoView.roundTimerBar.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(this.refItem != null && infoView.roundTimerBar.isInitialized()) {
            infoView.roundTimerBar.reset();
        }
    }

    private void setupTimerBar() {
        // reloadInfo calls this on every reload, so the bar always restarts with the item's
        // current start and close dates.
        infoView.roundTimerBar.startDate = ((IGIRaffleItemObject) this.refItem).startAt;
        infoView.roundTimerBar.endDate = ((IGIRaffleItemObject) this.refItem).closesAt;
        infoView.roundTimerBar.stepInterval = 100;
        infoView.roundTimerBar.start();
    }

    // ----------------------
    // Broadcast Receiver
    // ----------------------

    // handler for the "NewRafflePlaced" and "StartButtonBlinking" broadcasts
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions are handled only when they name the item now shown; other items'
            // broadcasts are ignored.
            if (intent.getAction().equals("NewRafflePlaced")){
                String raffle_item_id = intent.getStringExtra("raffle_item_id");
                if (refItem != null && raffle_item_id.equals(refItem.ID)) {
                    // Alerts are checked against refItem before reloadInfo refreshes the views.
                    infoView.blinkNotificationSent = false;
                    checkForPossibleAlerts();
                    reloadInfo();
                }
            } else if (intent.getAction().equals("StartButtonBlinking")) {
                String item_id = intent.getStringExtra("item_id");
                if(refItem != null && item_id.equals(refItem.ID)) {
                    // runOnUiThread runs the animation at once when already on the main thread,
                    // otherwise it posts it there, since views must be animated on the main
                    // thread.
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

    private void startBlinkAnimation() {
        // Fades from 10% to full opacity over one second and then back, with 10 repeats, so there
        // are 11 passes in total, about 11 seconds of blinking.
        Animation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(1000);
        animation.setStartOffset(0);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(10);
        joinBtn.startAnimation(animation);
    }

    // --------------------
    // Check for Join
    // --------------------

    private void checkItem() {
        // if item is open to participate
        if (((IGIRaffleItemObject)refItem).isOpen()) {
            // Checks run in order: payment first, then a shipping address for non-experience items
            // not picked up at the venue; the confirmation opens only when both pass.
            if (!IGIManager.getInstance().hasUserAuthorizedPayment()) {
                // no credit card / payment info found, prompt alert to user
                IGIUtils.showPromptForTitleAndMessage("Alert!", "No credit card info found. Please add a credit card", context);
            } else if (!refItem.isExperience && IGIManager.getInstance().currentUserShippingAddress() == null && !this.pickupFromVenue) {
                IGIUtils.showPromptForTitleAndMessage("Alert!", "Please provide your shipment address or select Pick Up From Venue.", context);
            } else {
                showRaffleAlert();
            }
        }
        else {
            // A closed item that is still published is taken as not yet started; any other closed
            // item is reported as ended.
            if (((IGIRaffleItemObject)refItem).isPublished()) {
                IGIUtils.showPromptForTitleAndMessage("Alert!", "Sweepstakes has not started yet.", getActivity());
            } else {
                IGIUtils.showPromptForTitleAndMessage("Alert!", "Sweepstakes has ended.", getActivity());
            }
        }
    }

    // --------------------
    // Join Alert
    // --------------------

    private void showRaffleAlert() {
        // A free item (price 0) may be joined only once: any earlier join count, for example 1,
        // opens the already-joined alert instead of the confirmation.
        IGIRaffleItemObject raffleItemObject = (IGIRaffleItemObject) refItem;

        // for free raffle item if already joined once
        if (raffleItemObject.joinedrafflesCount > 0 && raffleItemObject.price == 0) {
            showFreeRaffleAlreadyJoinedAlert();
            return;
        }

        double priceTotal = raffleItemObject.price;
        int quantity = raffleItemObject.quantity;

        String raf;
        int entryCount = raffleItemObject.quantity;

        // With a package selected, the prompt shows the package's quantity. If the package JSON
        // lacks a field, the prompt text is empty.
        if (raffleItemObject.selectedOffer!= null) {
            try {
                int quant = raffleItemObject.selectedOffer.getInt("quantity");
                double total = raffleItemObject.selectedOffer.getDouble("price");
                raf = String.format("Get %d sweepstakes entries?", quant);
                entryCount = quant;
            } catch (JSONException e) {
                e.printStackTrace();
                raf = "";
            }
        } else {
            raf = String.format("Get %d sweepstakes entries?", raffleItemObject.quantity);
        }

        // Singular wording: "Get 1 sweepstakes entries?" becomes "Get 1 sweepstakes entry?".
        if (entryCount == 1) {
            raf = raf.replace("entries", "entry");
        }

        showConfirmationPromptWithTitle("Alert!", raf, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After confirmation, a mandatory referral code opens the code prompt; otherwise
                // the join is sent with a null code.
                if (raffleItemObject.referralCodeMandatory) {
                    showReferralCodePrompt();
                } else {
                    joinRaffle(null);
                }
            }
        });
    }

    private void showReferralCodePrompt() {

        // Submit passes whatever was typed, an empty string included, to joinRaffle; Cancel closes
        // the dialog without joining.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Referral Code Required");
        builder.setMessage("Please enter");

// Set up the input
        final EditText input = new EditText(getContext());
        input.setHint("Referral Code");
// Specify the type of input expected
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

// Set up the buttons
        builder.setView(input);
        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String code_text = input.getText().toString();
                joinRaffle(code_text);

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }


    private void getItem() {
        String refID = "6";

        getItem(refID);
    }

    @Override
    public void reloadInfo() {
        // The base reload runs first, then the raffle-specific package list and timer bar are set
        // up for a loaded item.
        super.reloadInfo();

        if (this.refItem != null) {
            // Setup Packages
            IGIRaffleItemObject item = (IGIRaffleItemObject) this.refItem;

            // Each entry of packageOptions is copied into a list for the adapter. A JSON error
            // stops the copy and keeps the entries read so far. For an item without offers the
            // previous packagesAdapter is left in place.
            if (item.hasOffers()) {

                ArrayList<JSONObject> offersList = new ArrayList<JSONObject>();
                try {
                    for (int i = 0; i < item.packageOptions.length(); i++) {
                        offersList.add(item.packageOptions.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                infoView.packagesAdapter = new PackagesAdapter(offersList);
            }

            setupTimerBar();
        }

    }

    // --------------------
    // Clear
    // --------------------

    @Override
    public void onDestroy() {
        // Unregister the broadcast receiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

        // Matches the registration made in onCreateView, so the receiver stops getting broadcasts
        // once the fragment is destroyed.
        super.onDestroy();
    }

    // --------------------
    // Actions
    // --------------------

    private void joinRaffle(String referralCodeStr) {
        // An indeterminate, non-cancelable progress dialog blocks the screen until the response
        // callback dismisses it.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "", true);
        ringProgressDialog.setCancelable(false);

        final IGIRaffleItemObject raffleItemObject = (IGIRaffleItemObject) refItem;


        // Price and quantity are sent as strings by concatenation: price 5.0 gives "5.0" and
        // quantity 3 gives "3". They come from the item even when a package id is also sent.
        String priceTotalStr = raffleItemObject.price+"";
        String quantityStr = raffleItemObject.quantity+"";

        String packageID = null;
        if(raffleItemObject.selectedOffer != null){
            try {
                packageID = raffleItemObject.selectedOffer.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        IGIManager.getInstance().joinRaffle(refItem.ID, priceTotalStr, quantityStr, packageID,referralCodeStr, pickupFromVenue, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object responseObject, JSONObject responseDictionary) {
                ringProgressDialog.dismiss();
                // A null responseDictionary counts as success. The join count then grows by the
                // item's quantity, for example 2 + 3 = 5, and that count is what blocks a second
                // free join. On failure the first entry of "errors" is shown; a missing or empty
                // array gives the generic message.
                if (responseDictionary == null) {
                    // Making sure to stop the animation once joined the Raffle successfully
                    joinBtn.clearAnimation();

                    // success
                    raffleItemObject.joinedrafflesCount += raffleItemObject.quantity;
                    showRaffleJoinedAlert();

                } else {
                    // failure
                    try {
                        JSONArray jsonArray = responseDictionary.getJSONArray("errors");
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) jsonArray.get(0), getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        IGIUtils.showPromptForTitleAndMessage("Error", "Failed. Please try again.", getActivity());
                    }
                }
            }
        });
    }

    // --------------------
    // Notification Alert
    // --------------------

    private void checkForPossibleAlerts() {
        IGIRaffleItemObject raffleItem = (IGIRaffleItemObject) refItem;
        // A winner whose payment failed gets the payment alert first. Since the win check below
        // also runs for any non-empty winnerEmail, that user then sees the win alert as well.
        if (raffleItem.isPaymentFailed() && IGIManager.getInstance().currentUser.email.equals(raffleItem.winnerEmail)) {
            showPaymentFailedAlert();
        }
        // Win or loss alerts appear only once winnerEmail is non-empty, judged by comparing it
        // with the current user's email.
        if (raffleItem.winnerEmail.length() > 0) {
            if (IGIManager.getInstance().currentUser.email.equals(raffleItem.winnerEmail)) {
                // current user wins
                showWinAlert();
            } else {
                // current user losses
                showLoseAlert();
            }
        }
    }

    private void showFreeRaffleAlreadyJoinedAlert() {
        String titleStr = "Sorry!";
        String promptMsg = "You already got the free sweepstakes entry.";

        // The alert type is used for refusals and losses; wins and successful joins use the
        // confirmation type.
        showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_ALERT, titleStr, promptMsg);
    }

    private void showPaymentFailedAlert() {
        String titleStr = "Alert!";
        String promptMsg = "You won the sweepstakes but your credit card was declined and your payment failed. Please go to My Items to reclaim your item by adding a new credit card.";

        showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_ALERT, titleStr, promptMsg);
    }

    private void showWinAlert() {
        String titleStr = "You won the sweepstakes!";
        String promptMsg = "You can view this item in My Items section.";

        showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_CONFIRMATION, titleStr, promptMsg);
    }

    private void showLoseAlert() {
        String titleStr = "You lost the sweepstakes!";
        String promptMsg = "Please try some other item.";

        showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_ALERT, titleStr, promptMsg);
    }

    private void showRaffleJoinedAlert() {
        String titleStr = "Thank you!";
        String promptMsg = "Sweepstakes entry successful";

        showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_CONFIRMATION, titleStr, promptMsg);
    }


    /**
     * Lists the item's discount packages. Each row shows a package's price and entry count, and
     * tapping a row selects that package and runs the same checkItem flow as the join button.
     */
    public class PackagesAdapter extends RecyclerView.Adapter<PackagesAdapter.ViewHolder> {
        private ArrayList<JSONObject> items;

        public PackagesAdapter(ArrayList<JSONObject> object){
            items = object;
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView titleTextView, subtitleTextView;

            public ViewHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(this);

                titleTextView = itemView.findViewById(R.id.title_text_view);
                subtitleTextView = itemView.findViewById(R.id.subtitle_text_view);
            }

            @Override
            public void onClick(View v) {
                // The row's position comes from the tag set in onBindViewHolder, so the tap maps
                // back to the JSON package that was bound there.
                int position = (Integer)v.getTag();
                JSONObject object = items.get(position);
                IGIRaffleItemObject raffleItemObject = (IGIRaffleItemObject) refItem;
                raffleItemObject.selectedOffer = object;
                checkItem();
            }
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows rather than an exception.
            return items == null ? 0 : items.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Create a new view.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_discount_package, parent, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            JSONObject object = items.get(position);

            try {
                // The tag is set before the JSON reads, so a row whose price or quantity fails to
                // parse can still be tapped. Its labels keep whatever text the recycled view held.
                holder.itemView.setTag(position);
                // A package with price 10 and quantity 5 shows "$10.00" and "5 Entries".
                holder.titleTextView.setText(String.format("$%.2f", object.getDouble("price")));
                holder.subtitleTextView.setText(String.format("%d Entries", object.getInt("quantity")));

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }
}
