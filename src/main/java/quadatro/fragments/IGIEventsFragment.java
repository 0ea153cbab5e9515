/*
 * Shows the signed-in user's events in a list and lets the user open them, refresh them, change a
 * notifications setting and reach menu actions. Events come from IGIManager.getAllEvents behind a
 * blocking progress dialog. They are sorted and handed to a new adapter, and the same list serves
 * taps by position. Promotions open a browser app; other events push an item-explorer fragment
 * onto the container this fragment was inflated into. The notifications switch writes through
 * IGIManager.enableNotifications and puts itself back to the stored value whenever the user
 * cancels or the server reports an error.
 */
package quadatro.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.igotitinc.igilibraryv2.R;

import quadatro.adapters.IGIEventsListViewAdapter;
import quadatro.model.IGIEventObject;
import quadatro.model.IGIManager;
import quadatro.support.IGIRecyclerItemClickListener;
import quadatro.support.IGIUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGIEventsFragment extends IGIBaseFragment {
    RecyclerView eventsRecyclerView;
    private IGIEventsListViewAdapter adapter;
    private ArrayList<IGIEventObject> events;

    /**
     * The page values are not read anywhere in this class; getAllEvents is called without them.
     */
    int pageNo = 1;
    int perPage = 50;

    private RecyclerView.LayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    TextView noEventsTextView;
    ConstraintLayout notificationsView;
    Switch notificationsSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is kept in fragmentContainer so that the fragments pushed later from this
        // screen are added to the same view.
        View fragView = inflater.inflate(R.layout.fragment_events_revised, container, false);

        title = "Events";
        fragmentContainer = container;

        eventsRecyclerView = (RecyclerView)fragView.findViewById(R.id.recycler_view);
        eventsRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        eventsRecyclerView.setLayoutManager(mLayoutManager);

        notificationsView = fragView.findViewById(R.id.notifications_view);
        notificationsSwitch = fragView.findViewById(R.id.notifications_switch);
        notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean switchValue) {
                // Only touches by the user count here. The calls to setChecked in this class
                // happen while the view is not pressed, so restoring or initialising the switch
                // does not loop back into notificationsSwitchChanged.
                if(buttonView.isPressed()) {
                        notificationsSwitchChanged(switchValue, buttonView);
                        return;
                }
            }
        });

        eventsRecyclerView.addOnItemTouchListener(
                new IGIRecyclerItemClickListener(getActivity(), new IGIRecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Promotions open in the browser, other events in the explorer fragment
                        IGIEventObject event = events.get(position);
                        if (event.isPromotion) {
                            loadWebUrl(event.deepLinkURL);
                        }
                        else {
                            callItemExplorerFragment(event, fragmentContainer);
                        }
                    }
                })
        );

        mSwipeRefreshLayout = (SwipeRefreshLayout) fragView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull-to-refresh spinner is stopped at once because getEvents shows its own
                // modal progress dialog while the request runs.
                mSwipeRefreshLayout.setRefreshing(false);
                getEvents();
            }
        });

        noEventsTextView = (TextView)fragView.findViewById(R.id.no_events_text_view);

        // White-label setups get no options menu, so My Items, Settings and Log Out are not
        // reachable from this screen.
        if(!IGIManager.getInstance().isWhiteLabel) {
            setHasOptionsMenu(true);
        } else {
            setHasOptionsMenu(false);
        }

        // only the "bucks" subdomain has a notifications setting
        if(IGIManager.getInstance().subDomain.equals("bucks") && IGIManager.getInstance().currentUser != null) {
            notificationsView.setVisibility(View.VISIBLE);
            // The initial state comes from the cached user, and the label is set together with the
            // checked state.
            updateNotificationsSwitchState(IGIManager.getInstance().currentUser.notificationEnabled);
        } else {
            notificationsView.setVisibility(View.GONE);
        }

        // Every time the view is created, the events are fetched again instead of reusing the
        // events field.
        getEvents();

        return fragView;
    }


    // region Notifications related methods
    private void notificationsSwitchChanged(boolean newValue, CompoundButton buttonView) {

        // By the time this runs the switch already shows the new value. The stored value is
        // captured first so the dialog's cancel paths can put the switch back. Only turning off an
        // enabled setting asks for confirmation; turning it on goes straight to the server.
        final boolean currentValue = IGIManager.getInstance().currentUser.notificationEnabled;
        if(currentValue) {
            // ask for confirmation if turning off notifications that are currently enabled
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
            builder.setTitle("");
            builder.setMessage(String.format("Are you sure you want to turn off notifications? By doing so you will miss out on opportunities to win exclusive items and experiences"));
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    updateUserNotificationsPreferences(newValue, buttonView);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    buttonView.setChecked(currentValue);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // Dismissing with back or an outside tap is treated like Cancel, so the switch
                    // never stays in a state that was not saved.
                    buttonView.setChecked(currentValue);
                }
            });
            builder.show();
        } else {
            updateUserNotificationsPreferences(newValue, buttonView);
        }
    }

    private void updateUserNotificationsPreferences(boolean newValue, CompoundButton buttonView) {
        // The cached user flag changes only after the server accepts the change. On an error, the
        // switch is flipped back to the opposite of the requested value, and the first string in
        // the "errors" array is shown. A JSONException only prints its stack trace, and the switch
        // has already been reverted by then.
        IGIManager.getInstance().enableNotifications(newValue, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object returned, JSONObject err) {
                if (err == null) {
                    IGIManager.getInstance().currentUser.notificationEnabled = newValue;
                    updateNotificationsSwitchState(newValue);
                } else {
                    buttonView.setChecked(!newValue);
                    try {
                        JSONArray errors = err.getJSONArray("errors");
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) errors.get(0), getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Keeps the label and the checked state together. For example, true gives "Notifications
     * enabled" and a checked switch.
     */
    private void updateNotificationsSwitchState(boolean newValue) {
        String labelText = "Notifications disabled";

        if(newValue) {
            labelText = "Notifications enabled";
        }

        notificationsSwitch.setText(labelText);
        notificationsSwitch.setChecked(newValue);
    }
    // endregion

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.events, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each handled item returns true to consume the event; any other item falls through to the
        // superclass.
        if (id == R.id.action_my_items) {
            Fragment frag = IGIManager.getInstance().getMyItemsFragment();
            goToFragment(frag);
            return true;
        }
        else if (id == R.id.action_settings) {
            Fragment frag = IGIManager.getInstance().getSettingsFragment();
            goToFragment(frag);
            return true;
        }
        else if (id == R.id.action_logout) {
            showLogOutPrompt();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The fragment is added on top of this one, not swapped in, and is tagged on the back stack
     * with its class's simple name. Back therefore pops it and shows this list again.
     */
    private void goToFragment(Fragment frag) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(fragmentContainer.getId(), frag );
        transaction.addToBackStack(frag.getClass().getSimpleName());
        transaction.commit();
    }

    private void showLogOutPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle("Alert!");
        builder.setMessage("Are you sure you want to log out?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                logOut();
            }
        });
        // A null listener means No just closes the dialog.
        builder.setNegativeButton("No", null);
        builder.show();
    }

    private void logOut() {
        IGIManager.getInstance().logOut();
    }

    private void getEvents() {
        // The dialog cannot be cancelled, so the screen stays blocked until the callback dismisses
        // it, whether the request succeeds or fails.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Loading ...", true);
        ringProgressDialog.setCancelable(false);

        IGIManager.getInstance().getAllEvents(new IGIManagerCallback() {
            @Override
            public void responseReceived(Object returned, JSONObject err) {
                ringProgressDialog.dismiss();

                if (err == null) {
                    events = (ArrayList<IGIEventObject>) returned;
                    // The sort uses IGIEventObject's natural ordering, so the elements must be
                    // Comparable. It reorders the returned list in place before it is shown.
                    Collections.sort(events);
                    loadEventsListView();

                    if (events.size() == 0) {
                        noEventsTextView.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE hides the empty message but keeps its layout space.
                        noEventsTextView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    JSONArray errors = null;
                    try {
                        errors = err.getJSONArray("errors");
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) errors.get(0), getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void loadEventsListView() {
        // A new adapter replaces any earlier one on each load, so a refresh rebinds the whole
        // list.
        adapter = new IGIEventsListViewAdapter(getActivity(), events);
        eventsRecyclerView.setAdapter(adapter);
    }

    private void loadWebUrl(String url) {
        // The selector intent starts the device's default browser app and passes the promotion's
        // deep link as the data URI.
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void callItemExplorerFragment(IGIEventObject event, View container) {
        // The manager builds the fragment for this event. The cast assumes it returns an
        // IGIItemsExploreFragment, and the result is stacked over this fragment under a fixed
        // back-stack name.
        IGIItemsExploreFragment fragment = (IGIItemsExploreFragment)IGIManager.getInstance().getItemsExploreFragmentForEvent(event);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(container.getId(), fragment );
        transaction.addToBackStack("IGIItemsExploreFragment");
        transaction.commit();
    }
}
