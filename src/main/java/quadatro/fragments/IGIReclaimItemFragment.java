/*
 * Lets the user reclaim an event item by paying with a chosen card. The item comes from the
 * "request_item" argument, read in onCreateView, and fills the gallery and title; tapping a photo
 * opens a full-size image. The card label, add-card link and reclaim button rely on payment
 * support inherited from IGIBaseDetailViewFragment: selectedPaymentMethodTitle,
 * showSelectPaymentScreen, getStripeToken and reloadInfo. A successful reclaim shows a toast and
 * reports "reclaim" to the callback given to the constructor, when there is one.
 */
package quadatro.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.igotitinc.igilibraryv2.R;

import quadatro.customViews.IGIGalleryView;
import quadatro.model.IGIManager;
import quadatro.model.IGIRequestItem;
import quadatro.support.IGIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IGIReclaimItemFragment extends IGIBaseDetailViewFragment {
    private IGIRequestItem requestItem;
    private IGIGalleryView galleryView;
    private TextView titleTV;
    private TextView cardTv;
    private TextView addNewCardTv;
    private Button reclaimBtn;
    /**
     * Null when the system rebuilt the fragment through the no-argument constructor, which is why
     * it is checked before use.
     */
    FragmentActionCallback fragmentActionCallback;

    /**
     * The callback is held only in this field, so it does not survive a system re-creation of the
     * fragment.
     */
    public IGIReclaimItemFragment(FragmentActionCallback fragmentActionCallback) {
        this.fragmentActionCallback = fragmentActionCallback;
    }

    /**
     * Used by the system when it recreates the fragment. No callback is set in that case.
     */
    public IGIReclaimItemFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_reclaim_item, container, false);

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle.containsKey("request_item")) {
                // Unlike the receipt screen, there is no null check after the cast; the next line
                // dereferences the item right away.
                requestItem = (IGIRequestItem) bundle.getSerializable("request_item");
                title = requestItem.eventItem.title;
            }
        }

        // UI
        galleryView = rootView.findViewById(R.id.gallery_view);
        titleTV = rootView.findViewById(R.id.title_text_view);
        cardTv = rootView.findViewById(R.id.card_tv);
        addNewCardTv = rootView.findViewById(R.id.add_new_card_tv);
        reclaimBtn = rootView.findViewById(R.id.reclaim_btn);


        // Without a request item, the gallery and title stay empty, but the card and reclaim
        // controls are still wired below.
        if (requestItem != null) {
            // Gallery View
            galleryView.updateWithItem(requestItem.eventItem);
            galleryView.clickListener = new IGIGalleryView.IGIGalleryItemClickListener() {
                @Override
                public void imageClicked(int position) {
                    String imageLinkString = requestItem.eventItem.photos.get(position).largeUrl;
                    {
                        // Show Image
                        IGIImageFragment imageFragment = new IGIImageFragment();
                        Bundle args = new Bundle();
                        args.putString("url", imageLinkString);
                        imageFragment.setArguments(args);
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.add(container.getId(), imageFragment);
                        transaction.addToBackStack("IGIImageFragment");
                        transaction.commit();
                    }
                }
            };
            titleTV.setText(requestItem.eventItem.title);
           }
        // Shows the current card right away; reloadInfo sets it again once payment data is
        // refreshed.
        cardTv.setText(selectedPaymentMethodTitle());
        addNewCardTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectPaymentScreen();
            }
        });
        reclaimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doReclaim();
            }
        });
        // Starts the payment session, whose chosen card becomes the Stripe token.
        reloadInfo();

        return rootView;
    }

    private void doReclaim() {
        // Without a token, a tap does nothing and shows no message. The token is read again below
        // when the request is sent.
        if (getStripeToken() != null) {
            final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Processing ...", true);
            ringProgressDialog.setCancelable(false);
            IGIManager.getInstance().reclaimEventItem(requestItem.eventItem.ID, getStripeToken(), new IGIManagerCallback() {
                @Override
                public void responseReceived(Object response, JSONObject errorJSON) {
                    // Dismissed before the result is checked, so the dialog closes whether the
                    // reclaim succeeded or failed.
                    ringProgressDialog.dismiss();
                    if (errorJSON == null) {
                        Toast.makeText(getContext(), "Reclaim Successful", Toast.LENGTH_SHORT).show();
                        if (fragmentActionCallback != null) {
                            // Passes no data, only the action name "reclaim", so the owner can
                            // react, for example by refreshing its list.
                            fragmentActionCallback.doAction(null, "reclaim");
                        }

                    } else {
                        try {
                            // Shows the first server error; if the error body lacks an "errors"
                            // array, the exception is only printed.
                            IGIUtils.showPromptForTitleAndMessage("Error", (String) errorJSON.getJSONArray("errors").get(0), getActivity());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }

    /**
     * The label is read after super.reloadInfo() returns, so it reflects whatever payment method
     * the base class holds at that point.
     */
    @Override
    public void reloadInfo() {
        super.reloadInfo();
        cardTv.setText(selectedPaymentMethodTitle());
    }
}
