/*
 * Edit form for the signed-in user's profile, prefilled from IGIManager's current user. The date
 * field opens a picker that keeps dob in step with the shown text. The sports and teams buttons
 * fetch the full list, then push a selection screen whose callback replaces selectedSports or
 * selectedTeams. Saving first updates the profile. It then diffs the picked favourites against the
 * user's stored ones and sends up to four mark or unmark requests in a chain, each one started
 * from the previous one's success. When none remain, the edit callback gets true and the screen is
 * popped; any error stops the chain after showing its first message.
 */
package quadatro.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.FragmentTransaction;

import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGIFavoriteItemInterface;
import quadatro.model.IGIManager;
import quadatro.model.IGISportObject;
import quadatro.model.IGITeamObject;
import quadatro.model.IGIUserObject;
import quadatro.support.IGIUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the current user's name, birthday, phone and favourite sports and teams. Save sends the
 * profile, then marks the newly picked favourites and unmarks the dropped ones, and reports
 * responseReceived(true) before leaving.
 */
public class IGIEditProfileFragment extends IGIBaseFragment {

    /**
     * Reported only with true, and only once every favourite change has gone through.
     */
    public interface IGIEditProfileCallback {
        void responseReceived(boolean isSuccess);
    }

    /**
     * Travels to IGIFavSelectionFragment in its arguments, hence Serializable.
     */
    public interface IGIFavSelectionCallback extends Serializable {
        void favoriteSelected(ArrayList<IGIFavoriteItemInterface> items);
    }

    /**
     * May stay null, in which case saveFavourites just pops the screen.
     */
    private IGIEditProfileCallback editProfileCallback;
    EditText firstnameTF;
    EditText lastnameTF;
    EditText dobTF;
    EditText phoneTF;
    /**
     * Held apart from dobTF's text because the profile update takes a Date. It is null until the
     * user has a birthday or picks one.
     */
    private Date dob;
    /**
     * Working lists of favourites, filled in onCreateView from the user and replaced whole by the
     * selection callbacks. saveProfile diffs them against the user's own lists.
     */
    ArrayList<IGIFavoriteItemInterface> selectedSports = new ArrayList<>();
    ArrayList<IGIFavoriteItemInterface> selectedTeams = new ArrayList<>();

    public void setEditProfileCallback(IGIEditProfileCallback callback) {
        this.editProfileCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_igiedit_profile, container, false);
        title = "Edit Profile";
        fragmentContainer = container;

        firstnameTF = view.findViewById(R.id.firstname_field);
        lastnameTF = view.findViewById(R.id.lastname_field);
        dobTF = view.findViewById(R.id.dob_field);
        phoneTF = view.findViewById(R.id.phone_text_view);

        IGIUserObject user = IGIManager.getInstance().currentUser;
        if (user != null) {
            firstnameTF.setText(user.firstname);
            lastnameTF.setText(user.lastname);
            phoneTF.setText(user.phoneNumber);
            dob = user.dob;
            dobTF.setText(user.getDobString());
            // addAll puts the entries into these separate lists, so later picks change only the
            // working lists and not user.favSports or user.favTeams.
            selectedSports.addAll(user.favSports);
            selectedTeams.addAll(user.favTeams);
        }

        dobTF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        view.findViewById(R.id.sports_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IGIManager.getInstance().getAllSportsWithCallback(new IGIManagerCallback() {
                    @Override
                    public void responseReceived(Object object, JSONObject error) {
                        // On error the message is shown and the selection screen is not opened.
                        if (showError(error)) return;
                        showSelection((ArrayList<IGIFavoriteItemInterface>) object, selectedSports, new IGIFavSelectionCallback() {
                            @Override
                            public void favoriteSelected(ArrayList<IGIFavoriteItemInterface> items) {
                                // Replaces the working list with whatever the selection screen
                                // returns; nothing is merged.
                                selectedSports = items;
                            }
                        });
                    }
                });
            }
        });
        view.findViewById(R.id.teams_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IGIManager.getInstance().getAllTeamsWithCallback(new IGIManagerCallback() {
                    @Override
                    public void responseReceived(Object object, JSONObject error) {
                        if (showError(error)) return;
                        showSelection((ArrayList<IGIFavoriteItemInterface>) object, selectedTeams, new IGIFavSelectionCallback() {
                            @Override
                            public void favoriteSelected(ArrayList<IGIFavoriteItemInterface> items) {
                                selectedTeams = items;
                            }
                        });
                    }
                });
            }
        });
        view.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
        return view;
    }

    private void showDatePicker() {
        // Starts at today's date when no birthday is known.
        final Calendar calendar = Calendar.getInstance();
        if (dob != null) {
            calendar.setTime(dob);
        }
        new DatePickerDialog(getContext(), AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is zero-based like Calendar's, so it passes straight through.
                // The time of day stays whatever the calendar already held.
                calendar.set(year, month, dayOfMonth);
                dob = calendar.getTime();
                // Locale.US keeps the month abbreviation in English on any device language, for
                // example "Mar 5, 1990".
                dobTF.setText(new SimpleDateFormat("MMM d, yyyy", Locale.US).format(dob));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showSelection(ArrayList<IGIFavoriteItemInterface> items, ArrayList<IGIFavoriteItemInterface> selected, IGIFavSelectionCallback callback) {
        IGIFavSelectionFragment fragment = IGIManager.getInstance().getFavoriteSelectionFragment();
        Bundle args = new Bundle();
        args.putSerializable("items", items);
        // A copy is passed, so the selection screen cannot change selectedSports or selectedTeams
        // in place; changes come back only through the callback.
        args.putSerializable("selected_items", new ArrayList<>(selected));
        fragment.setArguments(args);
        // Set on the fragment, not in the arguments: the callback holds this screen, which saved
        // state cannot serialize.
        fragment.callback = callback;
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(fragmentContainer.getId(), fragment);
        transaction.addToBackStack("IGIFavSelectionFragment");
        transaction.commit();
    }

    private void saveProfile() {
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Saving ...", true);
        ringProgressDialog.setCancelable(false);
        // The phone goes in the "mobile" slot; no photo and no country are changed here.
        IGIManager.getInstance().updateUserProfile(firstnameTF.getText().toString(), lastnameTF.getText().toString(), dob,
                null, phoneTF.getText().toString(), null, new IGIManagerCallback() {
                    @Override
                    public void responseReceived(Object object, JSONObject error) {
                        ringProgressDialog.dismiss();
                        if (showError(error)) return;
                        // The user's lists serve as the stored state. "mark" gets ids picked but
                        // not stored, and "unmark" gets ids stored but no longer picked. For
                        // example, stored {A, B} and picked {B, C} give mark "C" and unmark "A".
                        IGIUserObject user = IGIManager.getInstance().currentUser;
                        // Each entry is {action, comma-separated ids}, in the order mark sports,
                        // unmark sports, mark teams, unmark teams.
                        ArrayList<String[]> calls = new ArrayList<>();
                        calls.add(new String[]{"mark_sports", favouriteIds(selectedSports, user.favSports)});
                        calls.add(new String[]{"unmark_sports", favouriteIds(user.favSports, selectedSports)});
                        calls.add(new String[]{"mark_teams", favouriteIds(selectedTeams, user.favTeams)});
                        calls.add(new String[]{"unmark_teams", favouriteIds(user.favTeams, selectedTeams)});
                        saveFavourites(calls);
                    }
                });
    }

    /**
     * Sends the favourite changes one after another, skipping those with no ids.
     */
    private void saveFavourites(final ArrayList<String[]> calls) {
        // Drops leading entries whose id string is empty so no request is sent for them. If all
        // four are empty, the method finishes straight away.
        while (!calls.isEmpty() && calls.get(0)[1].isEmpty()) {
            calls.remove(0);
        }
        if (calls.isEmpty()) {
            if (editProfileCallback != null) {
                editProfileCallback.responseReceived(true);
            }
            // Reached only after every non-empty request has succeeded: the caller is told first,
            // then this screen is popped at once.
            getActivity().getSupportFragmentManager().popBackStackImmediate();
            return;
        }
        // Removed before the request is sent, so the recursive call in the callback starts at the
        // next entry of the same shared list.
        String[] call = calls.remove(0);
        IGIManagerCallback next = new IGIManagerCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error) {
                // On error the chain stops here: later changes are not sent, the edit callback is
                // not called and the screen stays open.
                if (!showError(error)) {
                    saveFavourites(calls);
                }
            }
        };
        if (call[0].equals("mark_sports")) {
            IGIManager.getInstance().markSportAsFavoriteWithSportId(call[1], next);
        } else if (call[0].equals("unmark_sports")) {
            IGIManager.getInstance().unmarkSportAsFavoriteWithSportId(call[1], next);
        } else if (call[0].equals("mark_teams")) {
            IGIManager.getInstance().markTeamAsFavoriteWithTeamId(call[1], next);
        } else {
            IGIManager.getInstance().unmarkTeamAsFavoriteWithTeamId(call[1], next);
        }
    }

    /**
     * The ids, comma separated, of the sports or teams in items that are not in others.
     */
    private static String favouriteIds(ArrayList<? extends IGIFavoriteItemInterface> items, ArrayList<? extends IGIFavoriteItemInterface> others) {
        ArrayList<String> ids = new ArrayList<>();
        for (IGIFavoriteItemInterface item : items) {
            // Membership is decided by contains, which uses equals on the favourite objects.
            if (!others.contains(item)) {
                // Any item that is not a sport is cast to a team.
                ids.add(item instanceof IGISportObject ? ((IGISportObject) item).ID : ((IGITeamObject) item).ID);
            }
        }
        // For example, ids "3" and "7" give "3,7", and no ids give "", which saveFavourites skips.
        return String.join(",", ids);
    }

    /**
     * Shows the first message of an error and tells whether there was one.
     */
    private boolean showError(JSONObject error) {
        // A null error means success, so callers carry on.
        if (error == null) {
            return false;
        }
        try {
            IGIUtils.showPromptForTitleAndMessage("Error", (String) error.getJSONArray("errors").get(0), getActivity());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns true even when the message could not be shown, so callers stop on any error.
        return true;
    }
}
