/*
 * Shows a receipt for one purchased request item, read from the fragment arguments under
 * "request_item": photos, title, size or edition, SKU, shipping details and a price breakdown in
 * dollars. onCreate reads the item and, when the item allows transaction history, starts an
 * asynchronous history fetch and enables an options menu; choosing a menu entry later opens a
 * history screen only once that fetch has filled the list. onCreateView binds the views and wires
 * the taps. Gallery images open a full-size image, locked content triggers an ownership check that
 * opens the asset as video, and digital non-package items get an offer button. Each child screen
 * is added on top of the container captured in onCreateView and pushed on the back stack, so Back
 * returns to the receipt.
 */
package quadatro.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.igotitinc.igilibraryv2.R;

import quadatro.customViews.IGIGalleryView;
import quadatro.model.IGIManager;
import quadatro.model.IGIRequestItem;
import quadatro.model.IGITransaction;
import quadatro.support.IGIUtils;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class IGIReceiptFragment extends IGIBaseFragment {
    private IGIRequestItem requestItem;
    /**
     * Starts empty and is replaced as a whole by the fetch callback in getTransactions, so
     * showTransactionsScreen does nothing until a successful response has arrived.
     */
    public ArrayList<IGITransaction> transactions = new ArrayList<>();
    private IGIGalleryView galleryView;
    private TextView titleTV;
    private TextView sizeTV;
    private TextView sizeTitleTV;
    private TextView skuTV;
    private TextView shipmentAddressTitleTV;
    private TextView shipmentAddressTV;
    private TextView shipmentStatusTitleTV;
    private TextView shipmentStatusTV;

    private TextView itemPriceTV;
    private TextView discountTV;
    private TextView shippingCostTV;
    private TextView itemTaxTV;
    private TextView shipmentTaxTV;
    private TextView ccProcessingFeeTV;
    private TextView totalCostTV;
    private Button offerButton;



    public IGIReceiptFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle.containsKey("request_item")) {
                requestItem = (IGIRequestItem) bundle.getSerializable("request_item");
                // Throws NullPointerException right here if the key maps to null, instead of
                // failing later in onCreateView; the next line still assumes eventItem is set.
                Objects.requireNonNull(requestItem);
                title = requestItem.eventItem.title;

                // The menu is enabled only in this branch, so items without history never show the
                // menu that opens the history screen.
                if (requestItem.eventItem.shouldShowTransactionHistory() == true) {
                    getTransactions();
                    setHasOptionsMenu(true);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.receipt, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        // Any selected menu entry opens the history screen, whichever item it was; the return
        // value is left to the superclass.
        showTransactionsScreen();
        return super.onOptionsItemSelected(item);
    }

    private void getTransactions() {
        // The fetch starts in onCreate, before any view exists. Only a success stores a result. On
        // an error the list keeps its previous contents (empty at first) and nothing is shown to
        // the user.
        IGIManager.getInstance().getTransactionHistoryWithItemId(requestItem.eventItem.itemId, requestItem.eventItem.digitalItemId, requestItem.eventItem.skuId, 0L, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errorJSON) {
                if (errorJSON == null) {
                    // Unchecked cast: the manager is expected to deliver an ArrayList of
                    // IGITransaction on success.
                    transactions = (ArrayList) response;
                }
            }
        });
    }

    private void showTransactionsScreen() {
        // A tap before the fetch returns, after a failed fetch, or when there are no transactions
        // does nothing.
        if (transactions.size() > 0) {
            IGITransactionHistoryFragment transactionHistoryFragment = IGIManager.getInstance().getTransactionHistoryFragment(transactions);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right);
            // The history is added over the receipt rather than replacing it, and the back stack
            // entry lets Back remove it; fragmentContainer is only set once onCreateView has run.
            transaction.add(fragmentContainer.getId(), transactionHistoryFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept so that later transactions, such as the history screen, can add fragments to the
        // same container this fragment lives in.
        fragmentContainer = container;
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_igireceipt, container, false);
        galleryView = rootView.findViewById(R.id.gallery_view);
        titleTV = rootView.findViewById(R.id.title_text_view);
        sizeTitleTV = rootView.findViewById(R.id.size_title_text_view);
        sizeTV = rootView.findViewById(R.id.size_text_view);
        skuTV = rootView.findViewById(R.id.sku_text_view);
        shipmentAddressTitleTV = rootView.findViewById(R.id.shipment_title_text_view);
        shipmentAddressTV = rootView.findViewById(R.id.shipment_text_view);
        shipmentStatusTitleTV = rootView.findViewById(R.id.ship_status_title_text_view);
        shipmentStatusTV = rootView.findViewById(R.id.ship_status_text_view);
        itemPriceTV = rootView.findViewById(R.id.item_price_text_view);
        discountTV = rootView.findViewById(R.id.discount_text_view);
        shippingCostTV = rootView.findViewById(R.id.shipment_cost_text_view);
        itemTaxTV = rootView.findViewById(R.id.item_tax_text_view);
        shipmentTaxTV = rootView.findViewById(R.id.shipment_tax_text_view);
        ccProcessingFeeTV = rootView.findViewById(R.id.cc_processing_text_view);
        totalCostTV = rootView.findViewById(R.id.total_price_text_view);
        offerButton = rootView.findViewById(R.id.offer_btn);
        // Same condition as the digital branch below, which hides the shipping rows: only digital
        // items that are not packages can be offered.
        if (requestItem != null && requestItem.eventItem.isDigital == true && requestItem.eventItem.isPackage == false) {
            offerButton.setVisibility(View.VISIBLE);
            offerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IGIItemOfferFragment  offerFragment = IGIManager.getInstance().getItemOfferFragment(requestItem);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right);
                    // Uses the container passed to onCreateView, captured as a final parameter,
                    // rather than the stored fragmentContainer field.
                    transaction.add(container.getId(), offerFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
        } else {
            offerButton.setVisibility(View.GONE);
        }

        // UI
        if (requestItem != null) {
            // Gallery View
            galleryView.updateWithItem(requestItem.eventItem);
            galleryView.clickListener = new IGIGalleryView.IGIGalleryItemClickListener() {
                @Override
                public void imageClicked(int position) {
                    // The gallery position is used directly as an index into eventItem.photos, so
                    // gallery order must match the photo list.
                    String imageLinkString = requestItem.eventItem.photos.get(position).largeUrl;
                    {
                        // Show Image
                        IGIImageFragment imageFragment = new IGIImageFragment();
                        Bundle args = new Bundle();
                        args.putString("url", imageLinkString);
                        imageFragment.setArguments(args);
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.add(container.getId(), imageFragment);
                        // Unlike the history and offer screens, the image screen gets no custom
                        // animations; its back stack entry is named "IGIImageFragment".
                        transaction.addToBackStack("IGIImageFragment");
                        transaction.commit();
                    }
                }
            };
            // Locked content is not opened directly; the server must first confirm that the
            // current user owns the asset.
            galleryView.setOnClickLockedContentListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkAssetOwnership();
                }
            });

            titleTV.setText(requestItem.eventItem.title);
            // Set for every item, then overwritten a few lines below with the edition title when
            // the item is digital and not a package.
            sizeTV.setText(requestItem.selectedSizeOptionTitle());
            skuTV.setText(requestItem.eventItem.skuId);
            if(requestItem.eventItem.isDigital == true && requestItem.eventItem.isPackage == false) {
                sizeTitleTV.setText("Edition:");
                sizeTV.setText(requestItem.eventItem.itemInformationTitle());
                shipmentAddressTitleTV.setVisibility(View.GONE);
                shipmentAddressTV.setVisibility(View.GONE);
                shipmentStatusTitleTV.setVisibility(View.GONE);
                shipmentStatusTV.setVisibility(View.GONE);
            } else {
                // Venue pickup has no shipment to track, so the status reads "N/A"; the address
                // row below is filled in either way.
                if (requestItem.pickupFromVenue == true) {
                    shipmentStatusTV.setText("N/A");
                } else {
                    shipmentStatusTV.setText(requestItem.shipmentStatus());
                }
            }
            // Runs for digital items too, even though their address rows were hidden above. A null
            // address shows as "N/A".
            if (requestItem.shipmentAddressString() != null) {
                shipmentAddressTV.setText(requestItem.shipmentAddressString());
            } else {
                shipmentAddressTV.setText("N/A");
            }
            // Each amount is rounded to two decimals by String.format in the default locale, e.g.
            // 12.5 becomes "$12.50". The discount carries a leading minus, so 3 shows as "-$3.00".
            itemPriceTV.setText(String.format("$%.2f", requestItem.itemPrice()));
            discountTV.setText(String.format("-$%.2f", requestItem.discount()));
            shippingCostTV.setText(String.format("$%.2f", requestItem.shipmentCost()));
            itemTaxTV.setText(String.format("$%.2f", requestItem.taxAmount()));
            shipmentTaxTV.setText(String.format("$%.2f", requestItem.shipmentTaxAmount()));
            ccProcessingFeeTV.setText(String.format("$%.2f", requestItem.ccProcessingFee()));
            // The total is the amount the server reports as charged, not a sum of the rows above.
            totalCostTV.setText(String.format("$%.2f", requestItem.chargedAmount()));
        }

        return rootView;
    }


    private void checkAssetOwnership() {
        // The dialog cannot be cancelled, so it blocks the screen until the callback dismisses it.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getContext(), "Please wait ...", "Sending Request ...", true);
        ringProgressDialog.setCancelable(false);
        IGIManager.getInstance().isOwnerOfDigitalAssetWithSkuId(requestItem.eventItem.skuId, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errorJSON) {
                // Dismissed before the result is examined, so the dialog closes on success, denial
                // and error alike.
                ringProgressDialog.dismiss();
                try {
                    if (errorJSON == null) {
                        // Unboxing cast: on success the manager is expected to deliver a Boolean.
                        boolean isOwner = (boolean) response;
                        if (isOwner) {
                            String urlString = requestItem.eventItem.actualAssetUrl;
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Hands the asset URL to any app that can view content typed as
                            // video/mp4.
                            intent.setDataAndType(Uri.parse(urlString), "video/mp4");
                            startActivity(intent);
                        } else {
                            IGIUtils.showPromptForTitleAndMessage("Sorry", "Locked content accessible only to owner.", getContext());
                        }
                    } else {

                        // Shows the first entry of the "errors" array. If that array is absent,
                        // the JSONException is only printed and the user sees no message.
                        IGIUtils.showPromptForTitleAndMessage("Error", (String)errorJSON.getJSONArray("errors").get(0), getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
