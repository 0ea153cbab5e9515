/*
 * Lists the current user's wish-list items in a `ListView`. `onCreateView` starts loading at once
 * through `getWishListItems`, which shows a non-cancelable progress dialog and hands `IGIManager`
 * an `ItemsHandler`. That handler dismisses the dialog, then either installs a new adapter over
 * the returned list or shows the first server error. A tap forwards the tapped item, tagged
 * "wishList", to the optional `FragmentActionCallback`.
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

public class IGIWishListItemsFragment extends IGIBaseFragment {
    FragmentActionCallback fragmentActionCallback;
    private ListView listView;
    private IGIWishListItemsAdapter adapter;
    private ArrayList<IGIItemObject> objects = new ArrayList<>();

    public IGIWishListItemsFragment() {
    }

    /**
     * The action callback can only be set here. With the no-argument constructor it stays null and
     * taps are ignored.
     */
    public IGIWishListItemsFragment(FragmentActionCallback fragmentActionCallback) {
        super();
        this.fragmentActionCallback = fragmentActionCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_igimy_items, container, false);

        title = "Wish List";

        listView = (ListView) rootView.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // `objects` is replaced by the same list the adapter was built from, so `position`
                // indexes the rows as shown.
                IGIItemObject item = objects.get(position);

                if (fragmentActionCallback != null) {
                    fragmentActionCallback.doAction(item, "wishList");
                }
            }
        });

        getWishListItems();

        return rootView;
    }

    void getWishListItems() {
        // With no signed-in user nothing is fetched, no dialog appears, and the list stays empty.
        if (IGIManager.getInstance().currentUser != null) {
            ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, "Loading ...", true);
            progressDialog.setCancelable(false);

            IGIManager.getInstance().getWishListItems(new ItemsHandler(progressDialog));

        }
    }

    private class ItemsHandler implements IGIManagerCallback {
        public ProgressDialog progressDialog;

        public ItemsHandler(ProgressDialog dial) {
            progressDialog = dial;
        }

        @Override
        public void responseReceived(Object obj, JSONObject error) {
            // Dismissed before the activity check, so the dialog closes even if the fragment has
            // since detached.
            dismissProgressDialog(progressDialog);

            // Stops when the fragment is no longer attached, since both the adapter and the error
            // prompt need the activity.
            if (getActivity() == null) {
                return;
            }

            if (error == null) {
                // The result is cast unchecked to a list of items; a null result leaves the
                // existing adapter in place.
                objects = (ArrayList<IGIItemObject>)obj;
                if (objects != null) {
                    // We got some objects
                    adapter = new IGIWishListItemsAdapter(getActivity(), objects);
                    listView.setAdapter(adapter);
                }
            } else {
                try {
                    // Shows only the first entry of the "errors" array. If that array is missing,
                    // the `JSONException` is just logged and nothing is shown.
                    String errorMessage = (String) error.getJSONArray("errors").get(0);
                    IGIUtils.showPromptForTitleAndMessage("Error", errorMessage, getActivity());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
