/*
 * Sends a push through the system broadcast path and opens its notification. pushAndTap broadcasts
 * a GCM receive intent, runs the main looper, and checks the first notification's title and text.
 * It then builds the push-open screen from the notification's intent and checks that the screen
 * finishes. The tests check which activity that screen started and whether the message cache marks
 * the message as seen.
 */
package com.belravel.nba.mobile.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.messagecentre.MessageCache;
import com.belravel.nba.mobile.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatusNotificationDialogActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A push as GCM delivers it to the app; the tap on the notification it shows opens the push-open
     * screen, which finishes.
     */
    private Activity pushAndTap(String action) {
        // The category is the app's own package, so the broadcast matches the app's receiver for
        // GCM messages.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName())
                .putExtra("alert", "Doors open\nat 6 pm").putExtra("title", "Tonight").putExtra("tag", "news").putExtra("push_id", "push-1");
        // Without an action extra the push carries only alert, title, tag and push id.
        if (action != null) push.putExtra("action", action);
        context.sendBroadcast(push);
        // The receiver and the notification it posts run on the main looper, so it is run before
        // reading notifications.
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Tonight", shadowOf(shown).getContentTitle().toString());
        // The newline in the alert reaches the notification text unchanged.
        assertEquals("Doors open\nat 6 pm", shadowOf(shown).getContentText().toString());
        // create() alone is enough, as the screen acts and finishes during creation.
        Activity screen = Robolectric.buildActivity(StatusNotificationDialogActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).create().get();
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void pushWithActionOpensItAndMarksTheMessageRead() {
        Intent opened = shadowOf(pushAndTap("yc://feature/WEBSITE?url=http://localhost:8765/doors&title=Doors")).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://localhost:8765/doors", opened.getStringExtra(WebActivity.EXTRA_URL));
        assertEquals("Doors", opened.getStringExtra(WebActivity.EXTRA_TITLE));
        // Opening a push by its action marks the newest cached message as seen.
        assertTrue(MessageCache.retrieveMessageList(context).get(0).isSeen());
    }

    @Test
    public void pushWithoutActionOpensTheApp() {
        Intent opened = shadowOf(pushAndTap(null)).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        // Without an action the home screen opens and the message stays unseen.
        assertFalse(MessageCache.retrieveMessageList(context).get(0).isSeen());
    }
}
