/*
 * Shows the current user's bid items in a ListView and hands a tapped item to an optional
 * FragmentActionCallback. onCreateView sets up the click listener and starts the load.
 * getAllMyBidItems asks IGIManager for the items behind a blocking progress dialog, and
 * ItemsHandler fills the list when the callback arrives. The objects list is shared between the
 * handler, which replaces it, and the click listener, which reads from it by position.
 */
package quadatro.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.igotitinc.igilibraryv2.R;

import quadatro.adapters.IGIWishListItemsAdapter;
import quadatro.model.IGIItemObject;
import quadatro.model.IGIManager;
import quadatro.support.IGIUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IGIItemsListFragment extends IGIBaseFragment {

    private IGIWishListItemsAdapter adapter;
    private ListView listView;
    private ArrayList<IGIItemObject> objects = new ArrayList<>();
    /**
     * Optional receiver for item taps; it stays null when the no-argument constructor is used, and
     * taps then do nothing.
     */
    FragmentActionCallback fragmentActionCallback;

    public IGIItemsListFragment() {
    }

    public IGIItemsListFragment(FragmentActionCallback fragmentActionCallback) {
        this.fragmentActionCallback = fragmentActionCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_igilist_items, container, false);

        title = "My Bids";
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
                IGIItemObject object = objects.get(itemPosition);
                // Position indexes into objects, the same list the adapter was built from, so the
                // tapped row and the item passed with the tag "wishList" match.
                if (fragmentActionCallback != null) {
                    fragmentActionCallback.doAction(object, "wishList");
                }
            }

        });

       getAllMyBidItems();

        return view;
    }



    void getAllMyBidItems() {

        // Nothing is requested without a signed-in currentUser, so the list stays empty. The
        // dialog is not cancelable, so it blocks the screen until ItemsHandler dismisses it.
        if (IGIManager.getInstance().currentUser != null) {
            ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), null, "Loading ...", true);
            ringProgressDialog.setCancelable(false);

            IGIManager.getInstance().getAllMyBidItems( new ItemsHandler(ringProgressDialog));
        }
    }

    private class ItemsHandler implements IGIManagerCallback {
        public ProgressDialog progressDialog;

        public ItemsHandler(ProgressDialog dialog) {
            progressDialog = dialog;
        }

        @Override
        public void responseReceived(Object data, JSONObject error) {
            // The dialog is dismissed before the activity check so it is closed even when the
            // fragment has been detached; after detach getActivity() is null and the adapter could
            // not be built.
            dismissProgressDialog(progressDialog);

            if (getActivity() == null) {
                return;
            }

            if (error == null) {
                // Replaces objects with the received list so later clicks read the rows now shown;
                // a null list leaves the previous adapter in place.
                objects = (ArrayList<IGIItemObject>) data;
                if (objects != null) {
                    adapter = new IGIWishListItemsAdapter(getActivity(), objects);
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
