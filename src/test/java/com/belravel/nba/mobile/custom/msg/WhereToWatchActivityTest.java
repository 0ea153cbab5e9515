/*
 * Drives the where-to-watch screen in one Robolectric test against the stub server. It starts the
 * activity with a title extra, waits for the provider list of the default zip code, and picks a
 * provider to check the broadcasts listed. It then enters a second zip code, and finally an
 * invalid one. The spinner, zip field and list are looked up once and reused, so each step depends
 * on the state that the step before it left on the same activity.
 */
package com.belravel.nba.mobile.custom.msg;

import static com.belravel.nba.mobile.VenueTestUtil.latestDialogTexts;
import static com.belravel.nba.mobile.VenueTestUtil.texts;
import static com.belravel.nba.mobile.VenueTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.fenbenor.cavaliers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WhereToWatchActivityTest {

    @Test
    public void listsTheTeamsAiringsOfTheChosenProviderForAZipCode() throws Exception {
        StubServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WhereToWatchActivity.class)
                .putExtra(WhereToWatchActivity.EXTRA_TITLE, "Where to Watch");
        WhereToWatchActivity activity = Robolectric.buildActivity(WhereToWatchActivity.class, intent).setup().get();
        Spinner providers = activity.findViewById(R.id.wtw_provider_spinner);
        EditText zip = activity.findViewById(R.id.wtw_zip_input);
        LinearLayout list = activity.findViewById(R.id.wtw_list);

        // no location: the default zip code, whose providers (with an operator) are offered
        waitFor(() -> providers.getCount() == 3);
        assertEquals("44115", zip.getText().toString());
        assertEquals("Lakeshore Cable", providers.getItemAtPosition(1).toString());
        // Choosing a provider starts a new asynchronous load, so the list is only read after
        // waitFor sees the expected child count.
        providers.setSelection(1);
        // the first provider's answer may show first: wait for the chosen one's two programmes
        waitFor(() -> list.getChildCount() == 2);
        // texts returns the list's texts in order. Indexes 1 and 7 are the two programme titles,
        // and indexes 2 to 5 are the channel and number pairs of the first programme.
        List<String> shown = texts(list);
        assertEquals("Cavaliers at Bulls", shown.get(1));
        assertEquals(List.of("FSOH", "28, 702", "FSOHHD", "1028"), shown.subList(2, 6));
        assertEquals("Knicks at Cavaliers", shown.get(7));

        // a zip code whose provider does not carry the team
        zip.setText("44113");
        // The update button reads the zip field, so setText has to come before the click.
        activity.findViewById(R.id.wtw_update_button).performClick();
        waitFor(() -> providers.getCount() == 2);
        providers.setSelection(1);
        // the other zip code's list replaces the one shown
        waitFor(() -> list.isShown() && texts(list).size() > 1 && "No upcoming broadcasts".equals(texts(list).get(1)));

        // not five digits
        zip.setText("441");
        activity.findViewById(R.id.wtw_update_button).performClick();
        // The assert runs right after the click without waiting, so the test needs the validation
        // dialog to be showing as soon as performClick returns.
        assertEquals("Please enter a valid 5-digit US Zip Code.", latestDialogTexts().get(0));
    }
}
