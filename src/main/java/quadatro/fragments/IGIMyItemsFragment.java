/*
 * Lists the current user's items for a category picked in a spinner and passes a tapped item to an
 * optional FragmentActionCallback. The spinner position is turned into a MY_ITEMS constant.
 * getItems then calls the matching IGIManager request behind a blocking progress dialog, and
 * ItemsHandler swaps in the returned IGIRequestItem list and a new adapter. The objects list is
 * shared by the handler, which replaces it, and the click listener, which reads it by position.
 */
package quadatro.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.igotitinc.igilibraryv2.R;

import quadatro.adapters.IGIItemsAdapter;
import quadatro.model.IGIManager;
import quadatro.model.IGIRequestItem;
import quadatro.support.IGIUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IGIMyItemsFragment extends IGIBaseFragment {
    FragmentActionCallback actionCallback;

    /**
     * Constant order matters: the spinner position is used as an index into values(), so the
     * entries of my_items_choices must appear in this same order and be no more in number. For
     * example, position 2 loads MY_ITEMS_PURCHASES.
     */
    public enum MY_ITEMS {
        MY_ITEMS_ALL, MY_ITEMS_BIDS, MY_ITEMS_PURCHASES, MY_ITEMS_AUCTIONS, MY_ITEMS_RAFFLES,
    }

    private IGIItemsAdapter adapter;
    private ListView listView;
    private ArrayList<IGIRequestItem> objects = new ArrayList<>();
    View view;

    public IGIMyItemsFragment() {
    }

    public IGIMyItemsFragment(FragmentActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_igimy_items, container, false);

        title = "My Items";

        fragmentContainer = container;
        final Spinner spinner = view.findViewById(R.id.selector);
        // Create an ArrayAdapter using the string array and a default spinner layout
        final ArrayAdapter<CharSequence> spin_adapter = ArrayAdapter.createFromResource(this.getContext(),
                R.array.my_items_choices, android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears
        spin_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(spin_adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each new selection starts a fresh load of that category.
                getItems(MY_ITEMS.values()[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Get ListView object from xml
        listView = view.findViewById(R.id.list_view);

        // ListView Item Click Listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {

                // ListView Clicked item index
                int itemPosition = position;

                // ListView Clicked item value
                IGIRequestItem object = objects.get(itemPosition);

                // The item is passed with the tag "myItems"; without a callback, taps do nothing.
                if (actionCallback != null) {
                    actionCallback.doAction(object, "myItems");
                }
            }

        });

        // Selects the first choice so the spinner listener loads MY_ITEMS_ALL when the screen
        // opens; nothing else in onCreateView loads items.
        spinner.setSelection(0, true);

        // This fragment adds no entries to the options menu.
        setHasOptionsMenu(false);

        return view;
    }



/////////// Methods ///////////

    void getItems(MY_ITEMS type) {

        // Without a signed-in currentUser nothing is requested, and the list keeps its previous
        // contents.
        if (IGIManager.getInstance().currentUser != null) {
            ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), null, "Loading ...", true);
            ringProgressDialog.setCancelable(false);

            // Every branch uses its own IGIManager request but the same handler type, so all
            // categories show results and errors in one way.
            switch (type) {
                case MY_ITEMS_ALL:
                    IGIManager.getInstance().getAllMyItems( 0, 0, new ItemsHandler(ringProgressDialog));
                    break;
                case MY_ITEMS_AUCTIONS:
                    IGIManager.getInstance().getMyAuctionItems( 0, 0, new ItemsHandler(ringProgressDialog));
                    break;
                case MY_ITEMS_BIDS:
                    IGIManager.getInstance().getMyBidItems( 0, 0, new ItemsHandler(ringProgressDialog));
                    break;
                case MY_ITEMS_PURCHASES:
                    IGIManager.getInstance().getMyBuyItems( 0, 0, new ItemsHandler(ringProgressDialog));
                    break;
                case MY_ITEMS_RAFFLES:
                    IGIManager.getInstance().getMyRaffleItems( 0, 0, new ItemsHandler(ringProgressDialog));
                    break;
            }
        }
    }

    /**
     * Loads the MY_ITEMS_ALL category; the spinner selection is left as it is.
     */
    public void reloadItems() {
        MY_ITEMS item = MY_ITEMS.MY_ITEMS_ALL;
        getItems(item);
    }

    private class ItemsHandler implements IGIManagerCallback {
        public ProgressDialog progressDialog;

        public ItemsHandler(ProgressDialog dialog) {
            this.progressDialog = dialog;
        }

        @Override
        public void responseReceived(Object data, JSONObject error) {
            // Dismissed before the activity check so the dialog is closed even when the fragment
            // is no longer attached.
            dismissProgressDialog(progressDialog);

            if (getActivity() == null) {
                return;
            }

            if (error == null) {
                // Replacing objects keeps the click listener's positions in step with the new
                // adapter's rows.
                objects = (ArrayList<IGIRequestItem>) data;
                if (objects != null) {
                    adapter = new IGIItemsAdapter(getActivity(), objects);
                    listView.setAdapter(adapter);
                }
            } else {
                try {
                    // Only the first message of the "errors" array is shown; a malformed error
                    // object is just logged.
                    IGIUtils.showPromptForTitleAndMessage("Error", (String) error.getJSONArray("errors").get(0), getActivity());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
