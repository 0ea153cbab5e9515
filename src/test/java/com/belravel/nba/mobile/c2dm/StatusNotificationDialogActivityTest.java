package com.belravel.nba.mobile.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.messagecentre.Message;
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

    /** The notification's tap: the screen opens with the push's extras and finishes. */
    private Activity tap(String action, Message message) {
        Intent tap = new Intent(context, StatusNotificationDialogActivity.class)
                .putExtra(StatusNotificationDialogActivity.EXTRA_PUSH_ID, "push-1")
                .putExtra(StatusNotificationDialogActivity.EXTRA_PUSH_TAG, "news")
                .putExtra(StatusNotificationDialogActivity.EXTRA_MESSAGE, "Doors open\nat 6 pm")
                .putExtra(StatusNotificationDialogActivity.EXTRA_MESSAGE_OBJECT, message);
        if (action != null) tap.putExtra(StatusNotificationDialogActivity.EXTRA_ACTION, action);
        Activity screen = Robolectric.buildActivity(StatusNotificationDialogActivity.class, tap).create().get();
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void pushWithActionOpensItAndMarksTheMessageRead() {
        String action = "yc://feature/WEBSITE?url=http://localhost:8765/doors&title=Doors";
        Message message = Message.compatMessageFrom("Doors open at 6 pm", "news", action, null, "NBA_CLE", "Tonight");
        MessageCache.addMessage(context, message);

        Intent opened = shadowOf(tap(action, message)).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://localhost:8765/doors", opened.getStringExtra(WebActivity.EXTRA_URL));
        assertEquals("Doors", opened.getStringExtra(WebActivity.EXTRA_TITLE));
        assertTrue(MessageCache.retrieveMessageList(context).get(0).isSeen());
    }

    @Test
    public void pushWithoutActionOpensTheApp() {
        Message message = Message.compatMessageFrom("Game day", "game_alerts", null, null, "NBA_CLE", "Tonight");
        MessageCache.addMessage(context, message);

        Intent opened = shadowOf(tap(null, message)).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertFalse(MessageCache.retrieveMessageList(context).get(0).isSeen());
    }
}
