/*
 * Checks the analytics trail of a geofence push. The message is given straight to
 * BetterC2DMManager.onMessage, and the content intent of the notification it shows is replayed
 * into the push-open screen. The last three log lines under the Analytics tag must then be the
 * opened, view and click events for the push id.
 */
package com.belravel.nba.mobile.c2dm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeofencePushTest {

    @Test
    public void aGeofencePushOpenedFromTheStatusBarIsCountedAsAGeofenceNotification() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        data.putString("alert", "Welcome to the arena");
        data.putString("push_id", "g-1");
        // The geofence flag is sent as the string "true", as push data carries strings.
        data.putString("geofence", "true");
        BetterC2DMManager.onMessage(context, data);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the intent saved in the notification's PendingIntent, the one a tap in the status
        // bar would deliver.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // Clears earlier log output so the events read below come from opening the screen.
        ShadowLog.clear();
        Robolectric.buildActivity(StatusNotificationDialogActivity.class, tap).create();
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) events.add(item.msg);
        // Only the last three events are compared, so any lines logged before them do not matter.
        assertEquals(List.of("geofence opened app g-1 / NBA_CLE", "geofence view g-1 / NBA_CLE", "geofence click g-1 / NBA_CLE"),
                events.subList(events.size() - 3, events.size()));
    }
}
