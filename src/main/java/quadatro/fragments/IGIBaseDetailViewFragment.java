/*
 * Base screen for one item's details: it loads the item by the "item_id" argument, fills the info
 * view, and opens child screens (images, web pages, shipping, sign-up, transaction history,
 * recommended items) on top of the container stored by inflateItemDetail. It also gates actions
 * behind login, manages wish-list toggling and owner-only media access, and drives a Stripe
 * payment flow. In that flow, reloadInfo starts a CustomerSession with this fragment as key
 * provider; createEphemeralKey then builds the PaymentSession, whose data changes save the
 * customer's default source to the backend. Most server replies end in reloadInfo, which redraws
 * from refItem, so refItem must be loaded before most actions run.
 */
package quadatro.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.igotitinc.igilibraryv2.R;
import com.stripe.android.CustomerSession;
import com.stripe.android.EphemeralKeyProvider;
import com.stripe.android.EphemeralKeyUpdateListener;
import com.stripe.android.PaymentSession;
import com.stripe.android.PaymentSessionConfig;
import com.stripe.android.PaymentSessionData;
import com.stripe.android.StripeError;
import com.stripe.android.model.Card;
import com.stripe.android.model.Customer;
import com.stripe.android.model.CustomerSource;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceCardData;

import quadatro.adapters.IGIItemInfoAdapter;
import quadatro.customViews.IGIGalleryView;
import quadatro.customViews.IGIItemInfoView;
import quadatro.dialogs.IGIItemInteractionDialog;
import quadatro.dialogs.IGIRecommendedItemDialog;
import quadatro.dialogs.IGISwitchDialog;
import quadatro.model.IGIBuyItemObject;
import quadatro.model.IGIItemObject;
import quadatro.model.IGIManager;
import quadatro.model.IGIRecommendedItem;
import quadatro.model.IGITransaction;
import quadatro.support.IGIUtils;
import quadatro.support.WishListAPICallback;
import quadatro.webservices.IGIWebServicesCallback;
import quadatro.webservices.IGIWebServicesClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener;

/**
 * Subclasses supply the action button text and handler through inflateItemDetail. Implementing
 * EphemeralKeyProvider lets this fragment fetch the Stripe keys that its own CustomerSession
 * needs.
 */
public class IGIBaseDetailViewFragment extends IGIBaseFragment implements EphemeralKeyProvider {


    /**
     * Set from getActivity in onCreate.
     */
    public Context context;
    /**
     * Read from the "item_id" argument in inflateItemDetail; it is the ID for detail loading and
     * for the wish-list add and remove requests.
     */
    public  String itemID;
    /**
     * Null until getItem succeeds; reloadInfo does nothing item-specific while it is null, and the
     * action button ignores taps.
     */
    public IGIItemObject refItem;
    /**
     * Replaced wholesale by getTransactions on success; starts empty so the size checks in getItem
     * and showTransactionsScreen work before any fetch.
     */
    public ArrayList<IGITransaction> transactions = new ArrayList<>();
    /**
     * Holds the customer's default source ID once onCustomerRetrieved has found one.
     */
    private String StripeToken = null;
    public String eventID;
    /**
     * When true, reloadInfo never starts a customer session, and the flag is passed to the info
     * view's update.
     */
    public boolean isMyItem = false;
    /**
     * Reset to false each time the confirmation prompt shows pickup options, and then updated by
     * the segment listener.
     */
    public boolean pickupFromVenue = false;
    public String eventName;

    /**
     * One shared progress dialog used by the loading helpers and the payment flow; every show and
     * dismiss checks isAdded first so a second show or a dismiss of an unshown dialog is skipped.
     */
    private IGIProgressDialogFragment mProgressDialogFragment = IGIProgressDialogFragment
            .newInstance("Loading...");
    /**
     * Container passed to inflateItemDetail; every child screen opened here is added to or
     * replaces into its ID, so it must be set before any of them opens.
     */
    public ViewGroup fragmentContainer = null;

    /**
     * Kept so a still-showing dialog can be dismissed before a new one replaces it.
     */
    public IGIItemInteractionDialog itemInteractionDialog;
    public IGIRecommendedItemDialog recommendedItemDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A user who still needs to log in gets the prompt at once; a logged-in user whose profile
        // isn't cached yet gets it fetched, then the screen redraws.
        context = getActivity();
        if(IGIManager.getInstance().needsLogin()){
            showLoginSignUpPrompt();
        }else if (IGIManager.getInstance().currentUser == null) {
            IGIManager.getInstance().getUserProfile(new IGIManagerCallback() {
                @Override
                public void responseReceived(Object result, JSONObject error) {
                    reloadInfo();
                }
            });
        }

        // Forward payment selection results from the host activity to the payment session
        IGIManager.getInstance().onPaymentSessionResultCallback = paymentSessionResultCallback = new IGIOnActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Forwards to the session built by setupPaymentSession.
                mPaymentSession.handlePaymentData(requestCode, resultCode, data);
            }
        };
        // Needed for onPrepareOptionsMenu to be called.
        setHasOptionsMenu(true);

    }

    public IGIItemInfoView infoView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        infoView = (IGIItemInfoView) view.findViewById(R.id.info_view);
        // Only section 2 rows react: row 1 opens payment selection, row 2 opens the shipping form;
        // every other tap is ignored.
        infoView.setOnClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                IGIItemInfoAdapter.InfoItem infoItem = (IGIItemInfoAdapter.InfoItem)parent.getItemAtPosition(position);

                if (infoItem != null && infoItem.section == 2) {
                    switch(infoItem.row){
                        case 1: {
                            showSelectPaymentScreen();
                        }
                            break;
                        case 2: {

                            IGIShippingInfoFragment shippingInfoFragment = new IGIShippingInfoFragment();
                            // The form reports done=true only when details were saved, and only
                            // then is the screen redrawn to show them.
                            shippingInfoFragment.setCallback(new IGIShippingInfoFragment.IGIShipmentCallback() {
                                @Override
                                public void responseReceived(boolean done) {
                                    if(done){
                                        reloadInfo();
                                    }
                                }
                            });
                            // The child screen is added on top of this one rather than replacing
                            // it, so back returns here without rebuilding.
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.add(fragmentContainer.getId(), shippingInfoFragment);
                            transaction.addToBackStack("IGIShippingInfoFragment");
                            transaction.commit();
                        }
                            break;

                    }
                }
            }
        });
        infoView.imageClickListener = new IGIGalleryView.IGIGalleryItemClickListener() {
            @Override
            public void imageClicked(int index) {
                // The index comes from the gallery and is used directly into refItem.photos, so
                // the gallery must be showing this item's photos.
                String url = refItem.photos.get(index).largeUrl;
                IGIImageFragment imageFragment = new IGIImageFragment();
                android.os.Bundle bundle = new android.os.Bundle();
                bundle.putString("url", url);
                imageFragment.setArguments(bundle);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(fragmentContainer.getId(), imageFragment);
                transaction.addToBackStack("IGIImageFragment");
                transaction.commit();
            }
        };
    }

    /**
     * Asynchronous: transactions is only swapped when the reply arrives, and a failed reply leaves
     * the previous list as it was. The 0 is passed through unchanged as the fourth argument.
     */
    private void getTransactions(){
        IGIManager.getInstance().getTransactionHistoryWithItemId(refItem.itemId,
                refItem.digitalItemId,
                refItem.skuId,
                0,
                new IGIManagerCallback() {
                    @Override
                    public void responseReceived(Object responseObject, JSONObject error) {
                        if (error == null) {

                            transactions = (ArrayList<IGITransaction>) responseObject;
                        }
                    }
                });
    }

    private void showTransactionsScreen() {
        // An empty history opens nothing.
        if(transactions.size() > 0) {
            IGITransactionHistoryFragment transactionHistoryFragment = IGIManager.getInstance().getTransactionHistoryFragment(transactions);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right);

            transaction.add(fragmentContainer.getId(), transactionHistoryFragment);
            transaction.addToBackStack(null);

// Commit the transaction
            transaction.commit();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes every item, including any the host activity added, so this screen shows no
        // options menu.
        menu.clear();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the info view's timer so it does not keep running while the screen is not visible.
        if(infoView != null && infoView.timer != null) {
            infoView.timer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers because another screen may have taken the shared IGIManager slot while this
        // one was paused.
        IGIManager.getInstance().onPaymentSessionResultCallback = paymentSessionResultCallback;
    }

    @Override
    public void onDestroy() {
        // Clears the slot only when it still holds this fragment's callback, so a newer screen's
        // callback is left alone.
        if(IGIManager.getInstance().onPaymentSessionResultCallback == paymentSessionResultCallback) {
            IGIManager.getInstance().onPaymentSessionResultCallback = null;
        }

        if(refItem != null) {
            refItem.unbindEventListening();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void getItem(String itemId){

        // The second argument is the itemType string that inflateItemDetail passes in; the first
        // is the ID from the arguments.
        IGIManager.getInstance().getItemDetail(this.itemID, itemId, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object result, JSONObject error) {
                if (error == null) {
                    IGIBaseDetailViewFragment.this.refItem = (IGIItemObject) result;
                    // The history fetch runs at most once per loaded list: if transactions already
                    // holds entries it is not repeated.
                    if(refItem.shouldShowTransactionHistory()){
                        if(transactions.size() == 0) {
                            getTransactions();
                        }
                    }
                    // Runs right away, before the history fetch above returns.
                    reloadInfo();

                }else{
                    try {
                        // Shows the first message of the "errors" array; a reply without a
                        // readable array is only logged, and the user sees nothing.
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) error.getJSONArray("errors").get(0), getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /** The item detail layout: its action button says actionText and, once the item has loaded, runs action; the item of itemType loads. */
    protected View inflateItemDetail(LayoutInflater inflater, ViewGroup container, String actionText, View.OnClickListener action, String itemType) {
        // Saved before anything else because every navigation method uses its ID.
        fragmentContainer = container;
        View rootView = inflater.inflate(R.layout.fragment_igiraffle_item_detail, container, false);

        if (getArguments() != null && getArguments().containsKey("item_id")) {
            itemID = getArguments().getString("item_id");
        }

        watchCountText = (TextView) rootView.findViewById(R.id.text_item_views);
        addWishListText = (TextView) rootView.findViewById(R.id.text_add_to_wishlist);
        TextView actionBtn = (TextView) rootView.findViewById(R.id.join_btn);
        actionBtn.setText(actionText);
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the item has loaded has nothing to act on.
                if (refItem != null) {
                    action.onClick(v);
                }
            }
        });

        // Without an "item_id" argument no request is made and refItem stays null, so the action
        // button never fires.
        if (itemID != null) {
            getItem(itemType);
        }
        return rootView;
    }


    /**
     * Opens the page in an in-app web fragment stacked over this screen.
     */
    public void loadWebUrl(String webUrl){
        IGIWebViewFragment web_fragment = new IGIWebViewFragment();
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("url", webUrl);
        web_fragment.setArguments(bundle);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(fragmentContainer.getId(), web_fragment);
        transaction.addToBackStack("IGIWebViewFragment");
        transaction.commit();
    }

    public void showLoadingIndicator(){
        // The guard prevents showing the same DialogFragment twice, which would fail.
        if(!mProgressDialogFragment.isAdded()) {
            mProgressDialogFragment.show(getActivity().getFragmentManager(), "progress");
        }
    }
    public void hideLoadingIndicator(){
        if(mProgressDialogFragment.isAdded()) {
            mProgressDialogFragment.dismiss();
        }
    }

    public void showLoginSignUpPrompt() {
        // Inflated with a null parent because it is only the AlertDialog's content view.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_user_info, null);

        AlertDialog alert = new AlertDialog.Builder(getContext()).create();
        alert.setTitle("");
        alert.setCancelable(true);
        alert.setMessage("To bid on items, please Log-in or Sign Up for a new account now.");
        final AlertDialog savedAlert = alert;
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "Login", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                EditText emailField = (EditText) view.findViewById(R.id.email_field);
                EditText passwordField = (EditText) view.findViewById(R.id.password_field);

                // An AlertDialog button closes the dialog, so after the error is acknowledged the
                // prompt is opened again with empty fields.
                if (emailField.getText().length() == 0 ||
                        passwordField.getText().length() == 0) {
                    IGIUtils.showPromptForTitleAndMessage("Error","Please enter all fields.", getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLoginSignUpPrompt();
                        }
                    });
                }else{
                    // Values are passed as entered, without trimming.
                    login(emailField.getText().toString(), passwordField.getText().toString());
                }
            }
        });

        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Sign Up", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showSignUpScreen();
            }
        });


        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                savedAlert.dismiss();
            }
        });

        alert.setView(view);
        alert.show();
    }
    private void login(String email, String password){

        showLoadingIndicator();
        IGIManager.getInstance().login(email,
                password, new IGIManagerCallback() {
                    @Override
                    public void responseReceived(Object result, JSONObject error) {

                        // Hidden before either outcome so an error prompt is not left behind the
                        // spinner.
                        hideLoadingIndicator();
                        if (error == null) {
                            // A successful login only redraws; it does not re-run the profile or
                            // item fetch.
                            reloadInfo();
                        }else
                        {
                            try {
                                IGIUtils.showPromptForTitleAndMessage("Error", (String) error.getJSONArray("errors").get(0), getContext());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


    private void showSignUpScreen(){
        IGISignUpFragment signUpFragment = new IGISignUpFragment();
        signUpFragment.callback = new IGISignUpFragment.IGISignUpCallback() {
            @Override
            public void onFinished(boolean status) {
                if(status){
                    reloadInfo();
                }
            }
        };

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Unlike the other child screens, sign-up replaces this fragment; back restores it from
        // the back stack, and a successful sign-up triggers reloadInfo.
        transaction.replace(fragmentContainer.getId(), signUpFragment);
        transaction.addToBackStack(null);
        // Commit the transaction
        transaction.commit();

    }

    private void showForgotPasswordPrompt(){



        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        builder.setTitle("");
        builder.setMessage("Please enter your email.");

        final EditText input = new EditText(getContext());
        // Shows an email keyboard but does not check the text; the check happens when OK is
        // tapped.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = input.getText().toString();
                // An invalid address shows an alert and sends no request.
                if(IGIUtils.validateEmail(text)){
                    sendPasswordResetRequest(text);
                }else{
                    IGIUtils.showPromptForTitleAndMessage("Alert!","Please enter a valid email.", getContext());
                }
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
    private void sendPasswordResetRequest(String email){
        final ProgressDialog ringProgressDialog = ProgressDialog.show(this.getContext(), "Please wait ...", "Sending Request ...", true);
        // Non-cancelable so the user waits for the server reply, which always dismisses it first.
        ringProgressDialog.setCancelable(false);
        IGIManager.getInstance().requestPasswordResetForEmail(email, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object result, JSONObject error) {
                ringProgressDialog.dismiss();

                try {
                    if (error == null) {
                        JSONObject jsonObject = (JSONObject) result;
                        // A success reply is expected to carry a "message" string, shown in an
                        // untitled prompt.
                        IGIUtils.showPromptForTitleAndMessage("", jsonObject.getString("message"), getContext());
                    } else {
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) error.getJSONArray("errors").get(0), getContext());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Reads refItem, so the item must already be loaded. The OK handler runs before the dialog
     * closes, so it can read pickupFromVenue as last set.
     */
    public void showConfirmationPromptWithTitle(String title, String msg, final View.OnClickListener okClickListener){

        final IGISwitchDialog switchDialog = new IGISwitchDialog(getContext(), title, msg);
        switchDialog.show();
        if(!refItem.shouldHidePickupOptions()) {
            switchDialog.segmentedControl.setVisibility(View.VISIBLE);
            switchDialog.segmentedControl.useDefaultAdapter();

            // The order fixes the columns: column 0 is shipping, column 1 is pick-up.
            String[] links = new String[] { "Ship Home", "Pick-up"};
            switchDialog.segmentedControl.addSegments(links);
            switchDialog.segmentedControl.setSelectedSegment(0);
            pickupFromVenue = false;
            switchDialog.segmentedControl.addOnSegmentSelectListener(new OnSegmentSelectedListener() {
                @Override
                public void onSegmentSelected(@NonNull SegmentViewHolder viewHolder, boolean isReSelected, boolean isFromUserInput) {


                    // Pick-up is true unless the selected segment is column 0. Example: tapping
                    // "Pick-up" (column 1) sets true; tapping "Ship Home" again (column 0,
                    // selected) sets false.
                    if (!(viewHolder.getColumn() == 0 && viewHolder.isSelected())) {
                        pickupFromVenue = true;
                    } else {
                        pickupFromVenue = false;
                    }

                }
            });
        }else{
            switchDialog.segmentedControl.setVisibility(View.GONE);
        }
        switchDialog.okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                okClickListener.onClick(v);

                switchDialog.dismiss();
            }
        });

    }
    /**
     * Shorthand without a button handler; the dialog's button then gets no listener here.
     */
    public void showItemInteractionDialog(int infoIconType, String msg, String actionText){
        showItemInteractionDialog(infoIconType, msg, actionText, null);
    }
    public void showItemInteractionDialog(int infoIconType, String msg, String actionText, final View.OnClickListener getClickListener){
        // Only one interaction dialog is kept on screen: any visible one is closed before the new
        // one is built.
        if(itemInteractionDialog != null && itemInteractionDialog.isShowing()){
            itemInteractionDialog.dismiss();
        }
        itemInteractionDialog = new IGIItemInteractionDialog(getActivity(), infoIconType);
        itemInteractionDialog.show();
        itemInteractionDialog.update(msg, actionText);
        if(getClickListener != null) {
            itemInteractionDialog.getBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the handler runs so the handler can open another dialog
                    // without this one staying over it.
                    itemInteractionDialog.dismiss();
                    getClickListener.onClick(v);
                }
            });
        }
    }



    public void showRecommendedItemDialog(IGIRecommendedItem item){
        // Both kinds of item dialog are closed so the recommendation appears alone.
        if(itemInteractionDialog != null && itemInteractionDialog.isShowing()){
            itemInteractionDialog.dismiss();
        }
        if(recommendedItemDialog != null && recommendedItemDialog.isShowing()){
            recommendedItemDialog.dismiss();
        }
        recommendedItemDialog = new IGIRecommendedItemDialog(getActivity());
        recommendedItemDialog.show();
        recommendedItemDialog.update(item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommendedItemDialog.dismiss();
                // Only the ID is copied; the new detail screen loads everything else itself.
                IGIBuyItemObject buyItem = new IGIBuyItemObject();
                buyItem.ID = item.ID;

                IGIBaseDetailViewFragment primaryDetailFragment = IGIManager.getInstance().getBuyItemDetailFragmentForItem(buyItem);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Replaces this screen, so back returns to it from the back stack.
                transaction.replace(fragmentContainer.getId(), primaryDetailFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }






    /**
     * Created only in setupPaymentSession, after an ephemeral key arrives; null until then.
     */
    private PaymentSession mPaymentSession;
    /**
     * The customer's default payment source, filled when the payment data changes; while null,
     * reloadInfo may start a customer session.
     */
    private CustomerSource defaultCustomerSource;
    private IGIOnActivityResultCallback paymentSessionResultCallback;


    public void showSelectPaymentScreen(){
        // Does nothing until the payment session exists, which needs a successful ephemeral-key
        // request first.
        if(mPaymentSession != null){
            mPaymentSession.presentPaymentMethodSelection();
        }
    }

    /**
     * Gives the payment row text. Example: a card with last4 "1234" gives its brand, a space and
     * "1234"; a non-card source gives its type string; without a source the prompt to enter a card
     * is returned.
     */
    public String selectedPaymentMethodTitle(){
        if(defaultCustomerSource != null){

            if(defaultCustomerSource.getStripePaymentSource() instanceof Card){
                Card card = defaultCustomerSource.asCard();
                return card.getBrand() + " " + card.getLast4();

            }else if(defaultCustomerSource.getStripePaymentSource() instanceof Source){
                return formatSourceDescription(defaultCustomerSource.asSource());
            }
            return "Unknown payment source";
        }

        return "Please enter your card number";
    }

    private void setupPaymentSession(){
        // A new session is built on each call, and init attaches the listener below.
        mPaymentSession = new PaymentSession(getActivity());
        PaymentSession.PaymentSessionListener mPaymentSessionListener = new PaymentSession.PaymentSessionListener() {
            @Override
            public void onCommunicatingStateChanged(boolean isCommunicating) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Every end of this flow dismisses the shared progress dialog opened in
                // createEphemeralKey; otherwise it would stay up.
                if(mProgressDialogFragment.isAdded()) {
                    mProgressDialogFragment.dismiss();
                }
                IGIUtils.showPromptForTitleAndMessage("Error", errorMessage, getActivity());
            }

            @Override
            public void onPaymentSessionDataChanged(@NonNull PaymentSessionData data) {
                // Once a method is chosen, the customer is fetched again and its default source,
                // not the chosen ID, is stored and sent.
                if(data.getSelectedPaymentMethodId() != null) {
                    CustomerSession.getInstance().retrieveCurrentCustomer(new CustomerSession.CustomerRetrievalListener() {
                        @Override
                        public void onCustomerRetrieved(@NonNull Customer customer) {
                            String primaryMethodID = customer.getDefaultSource();
                            // A customer without a default source ends the flow without saving
                            // anything.
                            if (primaryMethodID == null) {
                                if (mProgressDialogFragment.isAdded()) {
                                    mProgressDialogFragment.dismiss();
                                }
                                return;
                            }
                            defaultCustomerSource = customer.getSourceById(primaryMethodID);
                            // The token is set before the backend call so it is in place whether
                            // or not the save succeeds.
                            setStripeToken(primaryMethodID);
                            sendStripeTokenToBackend(primaryMethodID);


                        }

                        @Override
                        public void onError(
                                int errorCode,
                                @Nullable String errorMessage,
                                @Nullable StripeError stripeError) {
                            if (mProgressDialogFragment.isAdded()) {
                                mProgressDialogFragment.dismiss();
                            }
                            IGIUtils.showPromptForTitleAndMessage("Error", errorMessage, getActivity());

                        }
                    });
                }else{
                    // No method chosen: nothing to save, so only the spinner is closed.
                    if(mProgressDialogFragment.isAdded()) {
                        mProgressDialogFragment.dismiss();
                    }
                }
            }

        };

        // Default configuration; no extra options are set.
        PaymentSessionConfig config = new PaymentSessionConfig.Builder().build();
        mPaymentSession.init(mPaymentSessionListener, config);

    }

    private String formatSourceDescription(Source source){
        // For a "card" source the model is cast to card data for brand and last4; any other type
        // is described by its type name alone.
        if("card".equals(source.getType())){
            SourceCardData card = (SourceCardData) source.getSourceTypeModel();
            return card.getBrand() + " " + card.getLast4();
        }
        return source.getType();
    }
    /**
     * Stores the source ID on the server; success redraws so the payment row shows the new method
     * title.
     */
    private void sendStripeTokenToBackend(String token){
        IGIManager.getInstance().addStripeCard(token, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object result, JSONObject error) {
                // Dismissed on both outcomes, ending the progress shown since key creation.
                if(mProgressDialogFragment.isAdded()) {
                    mProgressDialogFragment.dismiss();
                }
                if(error == null) {

                    reloadInfo();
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


    /**
     * Bound in inflateItemDetail; shows the item's watch count.
     */
    TextView watchCountText;
    /**
     * Redraws the title, counts, info rows and header from refItem. It is the common end of login,
     * sign-up, shipping, item loading and card saving.
     */
    public void reloadInfo(){
        if(refItem != null) {

            title = refItem.title;
            setActionBarTitle(title);
            watchCountText.setText(refItem.itemWatchCount);
            infoView.updateWithItem(refItem, isMyItem, selectedPaymentMethodTitle(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // A tap on the sponsor opens its URL only when the item has a sponsor.
                            if(refItem.sponsor != null){
                                loadWebUrl(refItem.sponsor.url);
                            }
                        }
                    });

            infoView.updateItemInfoHeader(refItem, wishListClick,
                    new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkAssetOwnership();
                }
            });
        }
        // Runs even if refItem is null. A logged-in non-owner without a known source gets a
        // customer session, which calls createEphemeralKey on this fragment; once a source is
        // stored this no longer repeats.
        if(defaultCustomerSource == null && IGIManager.getInstance().currentUser != null && !isMyItem) {
            CustomerSession.initCustomerSession(IGIBaseDetailViewFragment.this);
        }
    }

    private void checkAssetOwnership(){

        // Non-cancelable; the ownership reply always dismisses it first.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(this.getContext(), "Please wait ...", "Sending Request ...", true);
        ringProgressDialog.setCancelable(false);

        IGIManager.getInstance().isOwnerOfDigitalAssetWithSkuId(refItem.skuId, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object result, JSONObject error) {

                ringProgressDialog.dismiss();

                try {
                    if (error == null) {
                        // The result is expected to be a Boolean when there is no error.
                        boolean isOwner = (boolean) result;
                        if(isOwner){
                            String url = refItem.actualAssetUrl;
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Hands the asset URL to any app that can play "video/mp4"; only
                            // owners reach this.
                            intent.setDataAndType(Uri.parse(url), "video/mp4");
                            startActivity(intent);

                        }else {
                            IGIUtils.showPromptForTitleAndMessage("Sorry", "Locked content accessible only to owner.", getContext());
                        }

                    } else {
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) error.getJSONArray("errors").get(0), getContext());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Called by CustomerSession when it needs a key. Requires currentUser to be set; reloadInfo
     * only starts the session when it is. The progress dialog opened here stays up until an error
     * path, a missing default source or the backend card save dismisses it.
     */
    @Override
    public void createEphemeralKey(@NonNull String apiVersion, @NonNull final EphemeralKeyUpdateListener keyUpdateListener) {
        // Executing the pending transaction makes the dialog count as added at once, so later
        // isAdded checks see it and do not show it again.
        if(!mProgressDialogFragment.isAdded()) {
            mProgressDialogFragment.show(getActivity().getFragmentManager(), "progress");
            getActivity().getFragmentManager().executePendingTransactions();
        }
        // Sends the logged-in user's access token with the API version Stripe requested.
        String token = IGIManager.getInstance().currentUser.accessToken;
        IGIWebServicesClient.getInstance().createStripeEphemeralKey(token, apiVersion, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object responseObject, JSONObject error, int statusCode) {
                if (error == null) {
                    JSONObject json = (JSONObject)responseObject;
                    // The whole reply body is passed back as the key, then a fresh payment session
                    // is built on it.
                    keyUpdateListener.onKeyUpdate(json.toString());
                    setupPaymentSession();
                }else
                {
                    if(mProgressDialogFragment.isAdded()) {
                        mProgressDialogFragment.dismiss();
                    }
                    try {
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) error.getJSONArray("errors").get(0), getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Bound in inflateItemDetail to the wish-list text view.
     */
    TextView addWishListText;


    /**
     * Reports true to the callback on success and false on failure, i.e. the item's resulting
     * wish-list state. If the error body has no readable errors array, the exception is logged and
     * the callback is not called.
     */
    public void addToWishList(final WishListAPICallback callback){
        final ProgressDialog ringProgressDialog = ProgressDialog.show(this.getActivity(), "Please wait ...", "Processing ...", true);
        ringProgressDialog.setCancelable(false);
        IGIManager.getInstance().addToWishList(this.itemID, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object result, JSONObject error) {
                ringProgressDialog.dismiss();
                if (error == null) {

                    Toast.makeText(getContext(), "Added to WishList", Toast.LENGTH_SHORT).show();

                    callback.onWishListResponse(true);

                }else{
                    try {
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) error.getJSONArray("errors").get(0), getActivity());
                        callback.onWishListResponse(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Mirror of addToWishList: success reports false (no longer in the list) and failure reports
     * true (still in it).
     */
    public void removeFromWishList(final WishListAPICallback callback){
        final ProgressDialog ringProgressDialog = ProgressDialog.show(this.getActivity(), "Please wait ...", "Processing ...", true);
        ringProgressDialog.setCancelable(false);

        IGIManager.getInstance().removeFromWishList(this.itemID, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object result, JSONObject error) {
                ringProgressDialog.dismiss();
                if (error == null) {
                    Toast.makeText(getContext(), "Removed from WishList", Toast.LENGTH_SHORT).show();
                    callback.onWishListResponse(false);
                }else{
                    try {
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) error.getJSONArray("errors").get(0), getActivity());
                        callback.onWishListResponse(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Toggles from refItem.isWishlist and needs a loaded item. The callback writes the resulting
     * state back to the item and the gallery icon; e.g. an item not yet in the list calls add, and
     * success sets isWishlist true and shows the filled icon.
     */
    public View.OnClickListener wishListClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final WishListAPICallback callback = new WishListAPICallback() {
                @Override
                public void onWishListResponse(boolean isInWishList) {
                    refItem.isWishlist = isInWishList;
                    infoView.galleryView.setWishListIcon(isInWishList);
                }
            };
            if (refItem.isWishlist) {

                removeFromWishList(callback);
            } else {

                addToWishList(callback);
            }
        }
    };


    /**
     * The default source ID saved during payment selection, or null if none has been stored.
     */
    public String getStripeToken() {
        return StripeToken;
    }

    public void setStripeToken(String stripeToken) {
        this.StripeToken = stripeToken;
    }
}
