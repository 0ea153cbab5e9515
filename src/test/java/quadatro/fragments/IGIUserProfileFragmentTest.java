/*
 * Checks the profile screen that IGIManager supplies, then the edit path that adds a favourite
 * sport, with the host sent to the background midway. The profile must show the user's name and
 * birthday and exactly one sport. Edit profile then leads to the favourite selection screen. A
 * sport picked there is kept after cancel and sent to the server when the edit is saved.
 */
package quadatro.fragments;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.igotitinc.igilibraryv2.R;

import org.junit.Test;

import quadatro.example.IGIHostTest;
import quadatro.model.IGIManager;

public class IGIUserProfileFragmentTest extends IGIHostTest {

    @Test
    public void profileShowsTheUserAndEditingAddsAFavouriteSport() throws Exception {
        storedSession("tok-fan");
        startHost();
        IGIUserProfileFragment profile = open(IGIManager.getInstance().getUserProfileFragment());
        assertEquals("Ann Lee", ((TextView) profile.getView().findViewById(R.id.name_text_view)).getText().toString());
        assertEquals("Jan 1, 1990", ((TextView) profile.getView().findViewById(R.id.bday_text_view)).getText().toString());
        RecyclerView sports = profile.getView().findViewById(R.id.sports_recycle_view);
        assertEquals(1, sports.getAdapter().getItemCount());

        profile.getView().findViewById(R.id.edit_profile_btn).performClick();
        waitFor(() -> top() instanceof IGIEditProfileFragment && top().getView() != null);
        IGIEditProfileFragment edit = (IGIEditProfileFragment) top();
        edit.getView().findViewById(R.id.sports_btn).performClick();
        waitFor(() -> top() instanceof IGIFavSelectionFragment && top().getView() != null);
        IGIFavSelectionFragment selection = (IGIFavSelectionFragment) top();
        // the app goes to the background and back: its saved state is parcelled as the system does
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state);
        // writeBundle throws on any saved value that cannot be parcelled, so the test fails on
        // state the system could not have saved.
        Parcel.obtain().writeBundle(state);
        controller.start().resume();
        ((EditText) selection.getView().findViewById(R.id.search_box)).setText("hock");
        RecyclerView choices = selection.getView().findViewById(R.id.recycler_view);
        waitFor(() -> choices.getAdapter().getItemCount() == 1 && choices.findViewHolderForAdapterPosition(0) != null);
        choices.findViewHolderForAdapterPosition(0).itemView.performClick();
        selection.getView().findViewById(R.id.cancel_btn).performClick();
        waitFor(() -> top() instanceof IGIEditProfileFragment);

        // Saving returns to the profile, whose existing sports list must then hold two entries,
        // matching the server's favourites.
        edit.getView().findViewById(R.id.save_btn).performClick();
        waitFor(() -> top() instanceof IGIUserProfileFragment && sports.getAdapter().getItemCount() == 2);
        assertEquals(2, serverGet("sport/favourites.json").getJSONArray("sports").length());
    }
}
