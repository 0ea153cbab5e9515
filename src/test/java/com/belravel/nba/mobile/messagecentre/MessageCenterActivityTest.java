/*
 * Drives the message centre from arrival to deletion in one ordered test, so each step relies on
 * the state the previous step left. Two push payloads go through BetterC2DMManager.onMessage and
 * one Rover notification goes into NotificationStore. The centre is then opened from the home
 * screen's title bar, and its rows are checked against both the RecyclerView adapter and
 * MessageCache. The push helper builds the payload Bundle, and layout forces a measure and layout
 * pass so getChildAt has row views to return.
 */
package com.belravel.nba.mobile.messagecentre;

import static com.belravel.nba.mobile.VenueTestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.c2dm.StatusNotificationDialogActivity;
import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.web.WebActivity;
import com.fenbenor.cavaliers.R;

import io.rover.campaigns.notifications.domain.Notification;
import io.rover.campaigns.notifications.domain.NotificationStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    /**
     * The Robolectric application context serves as the receiver context, the source of the
     * notification manager and the cache context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The push_id comes from the alert's length, so the two test pushes get distinct ids: "Doors
     * open at 6 pm" has 18 characters and gives "p-18", while "Tip-off at 7:30" has 15 and gives
     * "p-15".
     */
    private static Bundle push(String alert, String action) {
        Bundle data = new Bundle();
        data.putString("alert", alert);
        data.putString("title", "Cavaliers");
        data.putString("action", action);
        data.putString("push_id", "p-" + alert.length());
        return data;
    }

    @Test
    public void listsPushAndRoverMessagesMarksReadDeletesOneAndClearsAll() throws Exception {
        BetterC2DMManager.onMessage(context, push("Doors open at 6 pm", "yc://feature/WEBSITE?url=http://localhost:8765/doors&title=Doors"));
        // Keeps the two arrivals at least 2 ms apart; the list below expects the later push
        // (Tip-off) above the earlier one.
        Thread.sleep(2);
        BetterC2DMManager.onMessage(context, push("Tip-off at 7:30", null));
        // Dated at epoch plus one second, which is earlier than both pushes, so it is expected as
        // the last row.
        NotificationStore.shared().deliver(new Notification("r-1", "Jersey giveaway", "First 5,000 fans", new Date(1000), "http://localhost:8765/giveaway"));
        // the push's status bar notification opens the push-open screen with the message
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Set<String> shown = new HashSet<>();
        for (android.app.Notification n : shadowOf(notifications).getAllNotifications()) {
            // The content intent is a PendingIntent, and the shadow recovers the Intent it wraps
            // so its target and extras can be read.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(StatusNotificationDialogActivity.class.getName(), tap.getComponent().getClassName());
            shown.add(((Message) tap.getSerializableExtra(StatusNotificationDialogActivity.EXTRA_MESSAGE_OBJECT)).getAlert());
        }
        // Compared as a set because the notification order is not asserted; only the two pushes
        // appear, and the Rover message adds no status bar entry.
        assertEquals(Set.of("Doors open at 6 pm", "Tip-off at 7:30"), shown);

        // the title bar of another screen opens the message centre
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((View) home.findViewById(R.id.view_button_titlebar_icon).getParent()).performClick();
        // The centre is built from the exact Intent the title-bar tap started, so any extras it
        // carries reach the activity.
        Intent open = shadowOf(home).getNextStartedActivity();
        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class, open).setup().get();
        // Runs the work posted during setup, such as loading rows, before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = centre.findViewById(R.id.recycler_view);
        // Robolectric does not lay views out by itself, so without this pass the RecyclerView has
        // no children and getChildAt returns null.
        layout(list);
        assertEquals(List.of("Message Center"), texts(centre.findViewById(R.id.titlebar_title)));
        // Three rows: the two cached pushes plus the Rover notification.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Tip-off at 7:30", texts(list.getChildAt(0)).get(0));
        assertEquals("Doors open at 6 pm", texts(list.getChildAt(1)).get(0));
        // A Rover row shows its title, then the Date's toString, then its body text.
        assertEquals(List.of("Jersey giveaway", new Date(1000).toString(), "First 5,000 fans"), texts(list.getChildAt(2)));

        // a tap marks the message read (its row turns grey) and opens its action
        list.getChildAt(1).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        layout(list);
        // A read row is drawn with #F1F1F1, while the untouched row 0 stays white.
        assertEquals(Color.parseColor("#F1F1F1"), ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        // and read in the cache, for the next time the centre opens
        assertTrue(MessageCache.retrieveMessageList(context).get(1).isSeen());
        list.getChildAt(2).performClick();
        // A Rover row opens its URL as the Intent's data string.
        assertEquals("http://localhost:8765/giveaway", shadowOf(centre).getNextStartedActivity().getDataString());

        // a swipe deletes one
        layout(list);
        // The ItemTouchHelper callback is called directly with a left swipe on position 0, the
        // Tip-off push.
        centre.helperCallBack().onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // Only the pushes live in MessageCache: 2 − 1 = 1 cached, while the adapter still shows
        // that push plus the Rover row, which makes 2.
        assertEquals(1, MessageCache.retrieveMessageList(context).size());
        assertEquals(2, list.getAdapter().getItemCount());

        // clear all
        assertTrue(centre.onOptionsItemSelected(new RoboMenuItem(R.id.clear_all)));
        assertEquals(0, MessageCache.retrieveMessageList(context).size());
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(centre.findViewById(R.id.no_message).isShown());
        // Idling after the clear checks that no queued work refills the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    private static void layout(RecyclerView list) {
        // A spec of 0 is UNSPECIFIED for both width and height; the layout then fixes a 1080×1920
        // frame, which is tall enough to bind all three rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }
}
