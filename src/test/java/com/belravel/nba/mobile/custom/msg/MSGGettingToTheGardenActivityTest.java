/*
 * Covers the getting-to-the-garden screens against the stub server's feed. The main screen shows
 * its transport buttons once the feed arrives, and its directions button opens a maps URL. A
 * transport button opens the submenu with that mode's entries, one row each. A row opens a dialog
 * whose phone, directions, website and cancel buttons show or hide according to the entry's data.
 * Each getNextStartedActivity call takes the next started intent off the shadow activity's queue.
 */
package com.belravel.nba.mobile.custom.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.loading.Feed;
import com.fenbenor.cavaliers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MSGGettingToTheGardenActivityTest {

    @Test
    public void transportButtonsComeFromTheFeedAndLeadToTheirEntriesAndTheirDirections() throws Exception {
        StubServer.start();
        Activity gttg = Robolectric.buildActivity(MSGGettingToTheGardenActivity.class).setup().get();
        View train = gttg.findViewById(R.id.msg_gttg_train);
        // The train button turns visible only once the feed has been loaded, so the wait stands
        // for the feed's arrival.
        Feed.await(() -> train.getVisibility() == View.VISIBLE);

        gttg.findViewById(R.id.msg_gttg_directions_button).performClick();
        // The main directions button opens a maps URL whose daddr holds the arena's coordinates.
        assertEquals("http://maps.google.com/maps?f=d&daddr=40.750504,-73.993439",
                shadowOf(gttg).getNextStartedActivity().getDataString());

        train.performClick();
        Intent open = shadowOf(gttg).getNextStartedActivity();
        assertEquals(MSGGettingToTheGardenSubmenuActivity.class.getName(), open.getComponent().getClassName());
        // The title extra is the mode's label from the feed, TRAIN.
        assertEquals("TRAIN", open.getStringExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_TITLE));
        // the entry without an address is left out
        List<?> entries = (List<?>) open.getSerializableExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_ENTRY_LIST);
        assertEquals(2, entries.size());

        // The submenu is built from the same intent, so it gets the title and entry list the main
        // screen passed.
        Activity submenu = Robolectric.buildActivity(MSGGettingToTheGardenSubmenuActivity.class, open).setup().get();
        assertEquals("TRAIN", ((TextView) submenu.findViewById(R.id.titlebar_title)).getText().toString());
        LinearLayout rows = submenu.findViewById(R.id.msg_gttg_submenu_root);
        assertEquals(2, rows.getChildCount());
        View penn = rows.getChildAt(0);
        assertEquals("Penn Station", ((TextView) penn.findViewById(R.id.gttg_item_title)).getText().toString());
        assertTrue(penn.findViewById(R.id.gttg_item_icon).getVisibility() == View.VISIBLE);
        // Comparing with VISIBLE covers both GONE and INVISIBLE for the second row's icon.
        assertFalse(rows.getChildAt(1).findViewById(R.id.gttg_item_icon).getVisibility() == View.VISIBLE);

        penn.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The phone button's label and the dialed number both come from the entry: "Call 511"
        // leads to tel:511.
        assertEquals("Call 511", ((TextView) dialog.findViewById(R.id.msg_gttg_dialog_button_phone_text)).getText().toString());
        dialog.findViewById(R.id.msg_gttg_dialog_button_phone).performClick();
        assertEquals("tel:511", shadowOf(submenu).getNextStartedActivity().getDataString());
        // The dialog's directions use the entry's own coordinates, which differ from those of the
        // main screen's button.
        dialog.findViewById(R.id.msg_gttg_dialog_button_directions).performClick();
        assertEquals("http://maps.google.com/maps?f=d&daddr=40.750568,-73.993519",
                shadowOf(submenu).getNextStartedActivity().getDataString());

        // an entry without coordinates or website offers neither
        rows.getChildAt(1).performClick();
        // Tapping the second row shows a new dialog, now the latest one.
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(second.findViewById(R.id.msg_gttg_dialog_button_directions).getVisibility() == View.VISIBLE);
        assertFalse(second.findViewById(R.id.msg_gttg_dialog_button_website).getVisibility() == View.VISIBLE);
        second.findViewById(R.id.msg_gttg_dialog_button_cancel).performClick();
        // Cancel closes the dialog without starting anything.
        assertFalse(second.isShowing());
    }
}
