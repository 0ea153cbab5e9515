/*
 * Builds the shared detail layout with a "Claim Discount" button whose tap runs checkItem's guards
 * before claimDiscount sends the claim. The guards are checked in order: a published discount is
 * reported as not started, a closed one or one with no time left as ended, and a user with no
 * authorized payment is told to add a card. Only past all three is a confirmation shown.
 * claimDiscount blocks the screen with a spinner until IGIManager answers, then shows either a
 * confirmation dialog or the error's first message.
 */
package quadatro.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.igotitinc.igilibraryv2.R;

import quadatro.dialogs.IGIItemInteractionDialog;
import quadatro.model.IGIDiscountItemObject;
import quadatro.model.IGIManager;
import quadatro.support.IGIUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen of a discount: claim it while it is open, with a saved payment method.
 */
public class IGIDiscountItemDetailFragment extends IGIBaseDetailViewFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateItemDetail(inflater, container, "Claim Discount", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkItem();
            }
        }, getString(R.string.ItemTypeDiscount));
    }

    private void checkItem() {
        // refItem is held by the base class, and this screen casts it to a discount, so any other
        // kind of item throws here.
        IGIDiscountItemObject discountItem = (IGIDiscountItemObject) refItem;
        if (discountItem.isPublished()) {
            IGIUtils.showPromptForTitleAndMessage("Alert!", "Discount has not started yet.", getActivity());
        } else if (!discountItem.isOpen() || discountItem.timeLeft() <= 0) {
            IGIUtils.showPromptForTitleAndMessage("Alert!", "Discount has ended.", getActivity());
        } else if (!IGIManager.getInstance().hasUserAuthorizedPayment()) {
            IGIUtils.showPromptForTitleAndMessage("Alert!", "No credit card info found. Please add a credit card", context);
        } else {
            showConfirmationPromptWithTitle("Alert!", String.format("Claim %s on this item?", discountItem.discountString()),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            claimDiscount();
                        }
                    });
        }
    }

    private void claimDiscount() {
        // Made non-cancelable so the user cannot dismiss it and claim again while the request is
        // in flight.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Claiming discount ...", true);
        ringProgressDialog.setCancelable(false);
        IGIManager.getInstance().claimDiscount(refItem.ID, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject error) {
                // Dismissed before branching, so the spinner goes away on both success and error.
                ringProgressDialog.dismiss();
                if (error == null) {
                    showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_CONFIRMATION,
                            "Discount claimed!", "It is saved to your account.");
                } else {
                    try {
                        // A missing or empty "errors" array throws a JSONException that is only
                        // printed, leaving no message on screen.
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) error.getJSONArray("errors").get(0), getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
