/*
 * Opens the Garden 366 screen with title and analytics extras against the stub server and waits
 * for all 366 day entries. It then checks the title bar, checks that the list is positioned on
 * today's entry, and checks that rendering that row puts its image into the thumbnail cache.
 */
package com.belravel.nba.mobile.custom.msg.garden366;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.loading.Feed;
import com.belravel.common.android.util.ThumbnailCache;
import com.fenbenor.cavaliers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.MonthDay;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Garden366ActivityTest {

    @Test
    public void listsEveryDayScrolledToTodayWithTheirThumbnails() throws Exception {
        StubServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Garden366Activity.class)
                .putExtra(Garden366Activity.EXTRA_TITLE, "Garden 366")
                .putExtra(Garden366Activity.EXTRA_ANALYTICS_MAJOR_RES, "Garden 366");
        Garden366Activity activity = Robolectric.buildActivity(Garden366Activity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list);
        Feed.await(() -> list.getAdapter().getCount() == 366);

        assertEquals("Garden 366", ((TextView) activity.findViewById(R.id.titlebar_title)).getText().toString());
        // the feed's current day is today's (counted as in a leap year), and the days run from 366 down to 1
        int day = MonthDay.now().atYear(2000).getDayOfYear();
        assertEquals(366 - day, list.getSelectedItemPosition());
        Garden366Day today = (Garden366Day) list.getAdapter().getItem(366 - day);
        assertEquals(day, today.dayOfYear.intValue());

        // getView is called directly to bind that row and start its thumbnail load. The null
        // convertView asks the adapter for a fresh row.
        list.getAdapter().getView(366 - day, null, list);
        // The image arrives asynchronously, so the cache is polled until it holds the row's URL.
        Feed.await(() -> ThumbnailCache.containsImageForUrl(today.imageUrl));
    }
}
