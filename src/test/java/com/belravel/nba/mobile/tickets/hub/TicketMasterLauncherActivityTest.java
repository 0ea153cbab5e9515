/*
 * Starts the ticket launcher with an EXTRA_TITLE and checks two things. The title bar shows that
 * title, and the view tree in the container holds a "Cavaliers" text. contains is used for both so
 * other texts may appear alongside.
 */
package com.belravel.nba.mobile.tickets.hub;

import static com.belravel.nba.mobile.VenueTestUtil.texts;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.fenbenor.cavaliers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TicketMasterLauncherActivityTest {

    @Test
    public void hostsTheAccountManagerForTheTeam() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketMasterLauncherActivity.class)
                .putExtra(TicketMasterLauncherActivity.EXTRA_TITLE, "Ticket Manager");
        TicketMasterLauncherActivity activity = Robolectric.buildActivity(TicketMasterLauncherActivity.class, intent).setup().get();

        assertTrue(texts(activity.findViewById(R.id.titlebar_title)).contains("Ticket Manager"));
        View sdk = activity.findViewById(R.id.container);
        // texts gathers every string in the container's tree, so the match can sit at any depth.
        assertTrue(texts(sdk).contains("Cavaliers"));
    }
}
