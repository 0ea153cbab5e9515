/*
 * Lets the user set an offer price and a closing time for a requested item, then submits that
 * offer for trade. onCreateView reads the request item from the arguments and builds a list with a
 * photo gallery header and three info rows. On first run, onViewCreated chains the price prompt
 * into the time prompt. Each edit rebuilds the adapter so the rows show the fields offerPrice and
 * selectedOfferTime. The offer button asks for confirmation before offerItem sends the price and a
 * from/to window to IGIManager, and a successful reply pops this fragment off the back stack.
 */
package quadatro.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.igotitinc.igilibraryv2.R;

import quadatro.customViews.IGIGalleryView;
import quadatro.dialogs.IGISwitchDialog;
import quadatro.model.IGIManager;
import quadatro.model.IGIRequestItem;
import quadatro.support.IGIUtils;

import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGIItemOfferFragment extends IGIBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_i_g_i_item_offer, container, false);

        // The request item is set only when a "request_item" argument is present, yet the gallery
        // setup below reads requestItem without a null check, so callers are expected to supply
        // it.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle.containsKey("request_item")) {
                requestItem = (IGIRequestItem) bundle.getSerializable("request_item");
                // The editable offer starts at the item's current price, so the first price prompt
                // is prefilled with it.
                offerPrice = requestItem.currentPrice;
                title = requestItem.eventItem.title;
            }
        }

        listView = (ListView) view.findViewById(R.id.list_view);

        galleryView = new IGIGalleryView(getContext());
        galleryView.updateWithItem(requestItem.eventItem);
        galleryView.clickListener = new IGIGalleryView.IGIGalleryItemClickListener() {
            @Override
            public void imageClicked(int i) {
                // The gallery index i is used directly as an index into the item's photos list,
                // and the large-size URL is opened full screen.
                String url = requestItem.eventItem.photos.get(i).largeUrl;

                IGIImageFragment fragment = new IGIImageFragment();
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                fragment.setArguments(bundle);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The image fragment is added to the same container on the back stack, so pressing
                // back returns to this offer screen.
                transaction.add(container.getId(), fragment);
                transaction.addToBackStack("IGIImageFragment");
                transaction.commit();
            }
        };

        // The gallery becomes list position 0, which shifts every adapter row down by one. The
        // click listener therefore branches on id rather than position: tapping the offer price
        // row gives position 2 but id 1, because ArrayAdapter uses the adapter-relative position
        // as its id.
        listView.addHeaderView(galleryView);


        ItemOfferAdapter adapter = new ItemOfferAdapter(getContext());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row ids: 1 = offer price, 2 = offer time
                if (id == 1) {
                    showOfferPricePrompt();
                } else if (id == 2) {
                    showOfferTimePrompt();
                }
            }
        });

        offerButton = (Button) view.findViewById(R.id.offer_btn);
        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmationPrompt();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // firstRun starts true, so the price prompt opens automatically. It stays true until the
        // user cancels that prompt or picks a time, so a recreated view before then prompts again.
        if (firstRun) {
            showOfferPricePrompt();
        }
    }

    public IGIGalleryView galleryView;
    public ListView listView;
    public Button offerButton;
    boolean firstRun = true;

    private IGIRequestItem requestItem;
    private double offerPrice;
    private IGI_ITEM_OFFER_CLOSING_TIME selectedOfferTime = IGI_ITEM_OFFER_CLOSING_TIME.ONE_HOUR;

    private void showOfferPricePrompt() {

        final EditText input = new EditText(getContext());

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Enter your offer price");

        alertDialogBuilder.setMessage("");

        // Formatting with Locale.US always yields a period as the decimal separator, which
        // Double.parseDouble can read back. For example, 12.5 is shown as "12.50".
        input.setText(String.format(Locale.US, "%.2f", offerPrice));
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        alertDialogBuilder.setView(input);
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        try {
                            // If the text does not parse, the method returns early, leaving
                            // offerPrice unchanged and skipping the chained time prompt.
                            offerPrice = Double.parseDouble(input.getText().toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // A fresh adapter is set so that getView runs again and the rows pick up
                        // the new offerPrice.
                        listView.setAdapter(new ItemOfferAdapter(getContext()));
                        dialog.dismiss();
                        // On first run, OK leads straight into the time prompt; later edits from a
                        // row tap do not chain.
                        if (firstRun) {
                            showOfferTimePrompt();
                        }
                    }
                });
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        firstRun = false;
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
    }

    private void showOfferTimePrompt() {
        // The order of these labels must match the switch cases below: index 0 maps to ONE_HOUR, 1
        // to ONE_DAY and 2 to ONE_WEEK.
        final CharSequence[] option = {"1 hour", "1 day", "1 week" };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Offer Time").setItems(option, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        selectedOfferTime = IGI_ITEM_OFFER_CLOSING_TIME.ONE_HOUR;
                        break;
                    case 1:
                        selectedOfferTime = IGI_ITEM_OFFER_CLOSING_TIME.ONE_DAY;
                        break;
                    case 2:
                        selectedOfferTime = IGI_ITEM_OFFER_CLOSING_TIME.ONE_WEEK;
                        break;
                }
                listView.setAdapter(new ItemOfferAdapter(getContext()));

                // Clearing firstRun here ends the automatic price-then-time sequence, so later
                // taps open only the prompt that was chosen.
                firstRun = false;
            }
        });
        builder.show();

    }


    private void showConfirmationPrompt() {

        final IGISwitchDialog dialog = new IGISwitchDialog(this.getContext(),
                "Are you sure you want to offer this item for Sale? This action is not reversible",
                "");
        dialog.show();
        // The segmented control is hidden after show(), so the dialog acts as a plain yes/no
        // confirmation.
        dialog.segmentedControl.setVisibility(View.GONE);

        dialog.okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network submission starts before the confirmation closes, and its progress
                // dialog then takes over the screen.
                offerItem();
                dialog.dismiss();
            }
        });
    }

    private void offerItem() {

        // The progress dialog is indeterminate and not cancelable, so the user cannot interact
        // until the callback dismisses it.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(this.getActivity(), "Please wait ...", "Loading ...", true);
        ringProgressDialog.setCancelable(false);

        // The amount is sent as a two-decimal string in US format regardless of device locale, for
        // example "15.00".
        String itemAmount = String.format(Locale.US, "%.2f", offerPrice);

        Date fromDate = new Date();
        // The offer window runs from now until now plus the chosen duration in milliseconds. With
        // ONE_DAY, toDate is 86,400,000 ms after fromDate.
        Date toDate = new Date(fromDate.getTime() + timeOffset());

        IGIManager.getInstance().offerItemForTradeWithEventItemId(requestItem.eventItem.ID,
                this.getContext().getString(R.string.ItemTypeBuyOnly),
                requestItem.eventItem.skuId,
                itemAmount,
                fromDate,
                toDate,
                new IGIManagerCallback() {
                    @Override
                    public void responseReceived(Object response, JSONObject error) {
                        ringProgressDialog.dismiss();
                        if (error == null) {
                            // On success, the immediate pop removes this fragment and returns to
                            // the previous screen.
                            IGIItemOfferFragment.this.getActivity().getSupportFragmentManager().popBackStackImmediate();
                        } else {
                            try {
                                String errorString = "errors";
                                // Only the first entry of the "errors" array is shown. A missing
                                // array or entry ends in the catch with a general prompt.
                                JSONArray jsonArrayErrors = error.getJSONArray(errorString);
                                Object errorMessageObject = jsonArrayErrors.get(0);
                                String errorMessage = (String) errorMessageObject;
                                IGIUtils.showPromptForTitleAndMessage("Error", errorMessage, IGIItemOfferFragment.this.getActivity());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                IGIUtils.showPromptForTitleAndMessage("Error", "Your offer could not be submitted.", IGIItemOfferFragment.this.getActivity());
                            }
                        }
                    }
                });

    }

    /**
     * Converts the selected closing time to milliseconds for offerItem by choosing a duration in
     * seconds and multiplying by 1000. For example, ONE_WEEK gives 604800 × 1000 = 604,800,000.
     */
    public long timeOffset() {
        long seconds = 0;
        switch (selectedOfferTime) {
            case ONE_HOUR:
                seconds = 3600;
                break;
            case ONE_DAY:
                seconds = 86400;
                break;
            case ONE_WEEK:
                seconds = 604800;
                break;
        }
        return seconds * 1000;
    }

    /**
     * Produces the label for the "Offer Time:" row from the same enum that timeOffset uses, so the
     * displayed text and the submitted window stay in step.
     */
    public String timeString() {
        String string = "";
        switch (selectedOfferTime) {
            case ONE_HOUR:
                string = "1 Hour";
                break;
            case ONE_DAY:
                string = "1 Day";
                break;
            case ONE_WEEK:
                string = "1 Week";
                break;
        }
        return string;
    }

    /**
     * The closing-time choices offered by the time prompt. Each value needs a case in both
     * timeOffset and timeString.
     */
    public enum IGI_ITEM_OFFER_CLOSING_TIME {
        ONE_HOUR,
        ONE_DAY,
        ONE_WEEK
    }

    /**
     * An adapter with no backing items that reports a fixed three rows. It is an inner class so
     * getView can read requestItem, offerPrice and the selected time straight from the fragment.
     */
    public class ItemOfferAdapter extends ArrayAdapter {

        public ItemOfferAdapter(Context context) {
            // Resource id 0 and an empty item list are fine here, because getView inflates its own
            // layout and getCount is overridden.
            super(context, 0);
        }

        public int getCount() {
            return 3;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // Recycled row views are reused, and only their text is rewritten below.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.info_list_item, parent, false);
            }

            TextView titleTextView = (TextView) view.findViewById(R.id.title_text_view);
            TextView subtitleTextView = (TextView) view.findViewById(R.id.subtitle_text_view);
            TextView descriptionTextView = (TextView) view.findViewById(R.id.description_text_view);

            // These rows use only the title and subtitle, so the description line is always
            // hidden.
            descriptionTextView.setVisibility(View.GONE);

            if (position == 0) {
                titleTextView.setText("Purchase Price:");
                // Unlike the prompt, these rows format with the device's default locale, so the
                // decimal separator may differ from the US format used in the input field.
                subtitleTextView.setText(String.format("$ %.2f", requestItem.currentPrice));
            } else if (position == 1) {
                titleTextView.setText("Offer Price:");
                subtitleTextView.setText(String.format("$ %.2f", offerPrice));
            } else if (position == 2) {
                titleTextView.setText("Offer Time:");
                subtitleTextView.setText(timeString());
            }

            return view;
        }

    }
}
