/*
 * Builds the screens submenu entries start by name and checks what each shows from its extras: the
 * title of plain screens, title and loaded URL of web screens, and for feed screens the rows
 * loaded and the Intent a row's click records. start points the caller's Intent at the screen
 * class before building it, so one Intent shape can be reused for several classes in a loop.
 */
package com.belravel.nba.mobile.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.loading.Feed;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.calendar.events.EventsListActivity;
import com.belravel.nba.mobile.custom.was.WallActivity;
import com.belravel.nba.mobile.feedback.FeedbackActivity;
import com.belravel.nba.mobile.jumbotron.JumbotronActivity;
import com.belravel.nba.mobile.locator.GoogleMapsLocator;
import com.belravel.nba.mobile.locator.WebLocatorActivity;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nba.mobile.media.news.NewsActivity;
import com.belravel.nba.mobile.media.photos.PhotoThumbsActivity;
import com.belravel.nba.mobile.privacy.PrivacyPolicyActivity;
import com.belravel.nba.mobile.qr.QrActivity;
import com.belravel.nba.mobile.reporting.NotificationActivity;
import com.belravel.nba.mobile.rewards.Row27WebActivity;
import com.belravel.nba.mobile.settings.application.ApplicationSettingsActivity;
import com.belravel.nba.mobile.settings.notifications.NotificationSettingsActivity;
import com.belravel.nba.mobile.social.hub.SocialHubActivity;
import com.belravel.nba.mobile.tickets.TicketsActivity;
import com.belravel.nba.mobile.util.LoadingSubMenuActivity.SubMenuEntry;
import com.belravel.nba.mobile.video.VideoPlayerActivity;
import com.belravel.nba.mobile.wallpapers.WallpaperActivity;
import com.fenbenor.cavaliers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.StubServer;

/** The screens that submenu entries start by name, with the extras the entries give them. */
@RunWith(RobolectricTestRunner.class)
public class NamedScreensTest {

    /**
     * The application context; getIntent on a SubMenuEntry takes it in place of a running screen.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static Activity start(Class<? extends Activity> screen, Intent intent) {
        // setClass changes the Intent passed in and returns it, so the caller's Intent names the
        // screen afterwards.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.titlebar_title)).getText().toString();
    }

    @Test
    public void plainScreensShowTheirTitles() {
        // Pairs of screen class and expected title, built with no extras, so each title comes from
        // the screen itself.
        Object[][] screens = {
                {SocialHubActivity.class, "Social Hub"}, {JumbotronActivity.class, "Jumbotron"},
                {NotificationActivity.class, "Notifications"}, {ApplicationSettingsActivity.class, "Settings"},
                {NotificationSettingsActivity.class, "Notification Settings"}, {FeedbackActivity.class, "Feedback"},
                {PrivacyPolicyActivity.class, "Privacy Policy"}, {QrActivity.class, "QR Code"}, {WallActivity.class, "Fan Wall"},
                {WallpaperActivity.class, "Wallpapers"}, {EventsListActivity.class, "Events"}};
        for (Object[] screen : screens) {
            // asSubclass turns the raw Class from the array into the type start takes; an entry
            // that is not an Activity would throw ClassCastException here.
            assertEquals(screen[1], title(start(((Class<?>) screen[0]).asSubclass(Activity.class), new Intent())));
        }
        // The map screen differs: its title comes from its extra.
        assertEquals("Arena map", title(start(GoogleMapsLocator.class, new Intent().putExtra(GoogleMapsLocator.EXTRA_TITLE, "Arena map"))));
    }

    @Test
    public void webEntriesLoadTheirUrlUnderTheirTitle() {
        // The three web screens share WebActivity's title and URL extras, so one Intent shape
        // serves all of them.
        for (Class<? extends Activity> screen : java.util.List.of(Row27WebActivity.class, RtmpWebActivity.class, WebLocatorActivity.class)) {
            Activity web = start(screen, new Intent().putExtra(WebActivity.EXTRA_TITLE, "Rewards")
                    .putExtra(WebActivity.EXTRA_URL, "http://localhost:8765/rewards"));
            assertEquals("Rewards", title(web));
            assertEquals("http://localhost:8765/rewards", shadowOf((WebView) web.findViewById(R.id.web_activity_webview)).getLastLoadedUrl());
        }
    }

    @Test
    public void feedEntriesListTheirFeedWhoseRowsOpenTheirItems() throws Exception {
        // Started before the feed screens are built, since setup() runs their creation at once.
        StubServer.start();
        Activity media = start(MediaActivity.class, new Intent().putExtra(MediaActivity.EXTRA_TITLE, "Latest")
                .putExtra(MediaActivity.EXTRA_FEED_URL, "http://localhost:8765/feed/media/latest.xml"));
        assertEquals("Latest", title(media));
        ListView mediaList = media.findViewById(R.id.list);
        // Waits for both items; a click before then would reach an empty adapter.
        Feed.await(() -> mediaList.getAdapter().getCount() == 2);
        // Row 0 is expected to open an article and row 1 a video; the Intent each click records
        // tells which.
        shadowOf(mediaList).performItemClick(0);
        Intent article = shadowOf(media).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("4711", article.getStringExtra(NewsActivity.EXTRA_ARTICLE_ID));
        shadowOf(mediaList).performItemClick(1);
        // The video row hands its media URL to the player as an extra.
        assertEquals("http://localhost:8765/feed/videos/v-301.mp4", shadowOf(media).getNextStartedActivity().getStringExtra(VideoPlayerActivity.EXTRA_URL));

        Activity tickets = start(TicketsActivity.class, new Intent()
                .putExtra(TicketsActivity.EXTRA_CONFIG_URL, "http://localhost:8765/feed/tickets/config.xml"));
        ListView ticketList = tickets.findViewById(R.id.list);
        Feed.await(() -> ticketList.getAdapter().getCount() == 2);
        // getView is asked for row 1 directly, without laying out the list, to read its label.
        assertEquals("Season tickets", ((TextView) ticketList.getAdapter().getView(1, null, ticketList).findViewById(android.R.id.text1)).getText().toString());
        shadowOf(ticketList).performItemClick(1);
        Intent page = shadowOf(tickets).getNextStartedActivity();
        // The ticket row's click records a web page Intent whose URL and title come from the
        // config feed.
        assertEquals("http://localhost:8765/signon/member/page/join", page.getStringExtra(WebActivity.EXTRA_URL));
        assertEquals("Season tickets", page.getStringExtra(WebActivity.EXTRA_TITLE));

        // An entry with only a type, title and empty icon; its getIntent is built into the photo
        // thumbnails screen.
        SubMenuEntry instagram = new SubMenuEntry(NodeFactory.nodeFromString("<Item Type=\"INSTAGRAM\"><Title>Instagram</Title><Icon/></Item>"));
        Activity photos = Robolectric.buildActivity(PhotoThumbsActivity.class, instagram.getIntent(context)).setup().get();
        ListView photoList = photos.findViewById(R.id.list);
        // Three items once the photo feed loads; the first one's click records a web page Intent
        // for its full-size image.
        Feed.await(() -> photoList.getAdapter().getCount() == 3);
        shadowOf(photoList).performItemClick(0);
        assertEquals("http://localhost:8765/feed/images/instagram/ig-9051-full.png", shadowOf(photos).getNextStartedActivity().getStringExtra(WebActivity.EXTRA_URL));
    }
}
