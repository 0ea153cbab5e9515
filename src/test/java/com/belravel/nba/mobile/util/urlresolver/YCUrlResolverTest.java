package com.belravel.nba.mobile.util.urlresolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.belravel.common.android.loading.Feed;

import com.belravel.common.android.bus.events.CardRefreshEvent;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.SignOnTesting;
import com.belravel.nba.mobile.application.sso.CavsGigyaSSOActivity;
import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.media.news.NewsActivity;
import com.belravel.nba.mobile.media.photos.PhotoThumbsActivity;
import com.belravel.nba.mobile.media.video.FilterVideoActivity;
import com.belravel.nba.mobile.video.VideoPlayerActivity;
import com.belravel.nba.mobile.web.WebActivity;
import com.fenbenor.cavaliers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class YCUrlResolverTest {

    /**
     * The context every link is resolved from; rebuilt before each test, so starts recorded in one
     * test never show up in the next.
     */
    private Activity home;

    @Before
    public void startHome() throws Exception {
        StubServer.start();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Resolves the link from the home screen; returns the screen it started, built from its Intent. */
    private Activity open(String link) {
        // With the default launch type resolveUrl both returns the Intent and starts it from home.
        Intent resolved = YCUrlResolver.get().resolveUrl(link, home);
        Intent started = shadowOf(home).getNextStartedActivity();
        // assertSame, not equals: the returned Intent must be the very object that was started.
        assertSame(resolved, started);
        // The flag's key is matched here as a literal, so renaming it in the resolver breaks this
        // check.
        assertTrue(started.getBooleanExtra("Yinz Menu Activity is low level feature", false));
        // The screen is built from its own Intent so it reads the same extras it would get when
        // really started.
        return Robolectric.buildActivity(classOf(started), started).setup().get();
    }

    /**
     * Turns the recorded component name back into a class Robolectric can build; a name that does
     * not load fails the test through AssertionError.
     */
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.titlebar_title)).getText().toString();
    }

    private static int rows(Activity screen) {
        // Counts the adapter's items rather than child views, so no layout is needed first.
        return ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount();
    }

    private static String loadedUrl(Activity screen) {
        // Reads the last URL the shadow WebView was asked to load; nothing is fetched.
        return shadowOf((WebView) screen.findViewById(R.id.web_activity_webview)).getLastLoadedUrl();
    }

    @Test
    public void webLinksOpenTheWebScreenWithTitleAndUrl() {
        // The url parameter is percent-encoded, so the loaded URL asserted below is its decoded
        // form; the title is taken as given.
        Activity web = open("yc://feature/WEBSITE?url=http%3A%2F%2Flocalhost%3A8765%2Fpage&title=Arena&resMajor=Arena%20Page");
        assertSame(WebActivity.class, web.getClass());
        assertEquals("Arena", title(web));
        assertEquals("http://localhost:8765/page", loadedUrl(web));
        // A screen opened from a link shows Back as its left title bar button.
        assertEquals("Back", ((TextView) web.findViewById(R.id.titlebar_left_button)).getText().toString());
        // A plain WEBSITE leaves the wide viewport off; WIDE_WEBSITE below turns on both it and
        // overview mode.
        assertFalse(((WebView) web.findViewById(R.id.web_activity_webview)).getSettings().getUseWideViewPort());

        Activity wide = open("yc://feature/WIDE_WEBSITE?url=http://localhost:8765/wide");
        assertEquals("http://localhost:8765/wide", loadedUrl(wide));
        assertTrue(((WebView) wide.findViewById(R.id.web_activity_webview)).getSettings().getUseWideViewPort());
        assertTrue(((WebView) wide.findViewById(R.id.web_activity_webview)).getSettings().getLoadWithOverviewMode());

        // EXTERNAL is resolved directly rather than through open, which would try to build a
        // screen from a view Intent that names no class.
        Intent external = YCUrlResolver.get().resolveUrl("yc://feature/EXTERNAL?url=https://tickets.example/seats", home);
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(Uri.parse("https://tickets.example/seats"), external.getData());
        // The external Intent is started as well, and is the very object returned.
        assertSame(external, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void mediaLinksOpenTheirScreensWithTheirExtras() throws Exception {
        assertSame(HomeActivity.class, open("yc://feature/HOME").getClass());

        Activity news = open("yc://feature/NEWS?id=4711");
        TextView headline = news.findViewById(R.id.news_activity_title);
        // The article loads after the screen is built, so the headline is awaited before it is
        // compared.
        Feed.await(() -> headline.getText().length() > 0);
        assertEquals("Cavaliers top Bulls behind Mitchell's 38", headline.getText().toString());

        Activity video = open("yc://feature/VOD?url=http://localhost:8765/video.mp4&majorResource=Video&minorResource=Highlights");
        assertSame(VideoPlayerActivity.class, video.getClass());
        // The shadow records the URI it was given and its last state; START means the player was
        // told to start, not that anything played.
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.video_player_activity_video));
        assertEquals("http://localhost:8765/video.mp4", player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        Activity gallery = open("yc://feature/GALLERY?id=77&title=Game%20Night&type=G");
        assertSame(PhotoThumbsActivity.class, gallery.getClass());
        // Gallery id and type reach the screen as extras, and the decoded title parameter becomes
        // its title bar text.
        assertEquals("77", gallery.getIntent().getStringExtra(PhotoThumbsActivity.EXTRA_GALLERY_ID));
        assertEquals("G", gallery.getIntent().getStringExtra(PhotoThumbsActivity.EXTRA_GALLERY_TYPE));
        assertEquals("Game Night", title(gallery));
        Feed.await(() -> rows(gallery) == 2);
    }

    @Test
    public void registeredResolversResolveTheirFeatures() throws Exception {
        Activity videos = open("yc://feature/TAGGED_MEDIA_LIST?presetBucket=highlights&title=Highlights");
        // presetBucket becomes the filter screen's extra and title its title bar text.
        assertSame(FilterVideoActivity.class, videos.getClass());
        assertEquals("highlights", videos.getIntent().getStringExtra(FilterVideoActivity.EXTRA_PRESET_BUCKET));
        assertEquals("Highlights", title(videos));
        Feed.await(() -> rows(videos) == 1);
        // no extras for empty values
        Intent plain = YCUrlResolver.get().resolveUrl("yc://feature/TAGGED_MEDIA_LIST", home);
        assertFalse(plain.hasExtra(FilterVideoActivity.EXTRA_PRESET_BUCKET));
        // The plain link was started too; taking that start off the record keeps the null check
        // below about UNITY_CAVS alone.
        shadowOf(home).getNextStartedActivity();

        // the AR ring resolver opens nothing
        assertNull(YCUrlResolver.get().resolveUrl("yc://feature/UNITY_CAVS?title=Ring", home));
        // Null both ways: nothing is returned and nothing is recorded as started.
        assertNull(shadowOf(home).getNextStartedActivity());

        // an SSO website: the sign-in page while signed out, the page with the user's ticket once signed in
        SignOnTesting.start();
        // While signed out the resolver returns null and starts the sign-in screen in place of the
        // page.
        assertNull(YCUrlResolver.get().resolveUrl("yc://feature/WEBSITE_SSO?url=http://localhost:8765/members", home));
        assertEquals(CavsGigyaSSOActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The ticket is written under the account preferences' keys, then the account manager is
        // initialized again so it reads the signed-in state from them.
        home.getSharedPreferences("belravel account preferences", 0).edit().putString("access ticket", "ticket-7").commit();
        BelravelAccountManager.init(home);
        Activity members = open("yc://feature/WEBSITE_SSO?url=http://localhost:8765/members");
        ShadowWebView page = shadowOf((WebView) members.findViewById(R.id.web_activity_webview));
        assertEquals("http://localhost:8765/members", page.getLastLoadedUrl());
        // The ticket travels in an extra request header of the load, not in the URL.
        assertEquals("ticket-7", page.getLastAdditionalHttpHeaders().get(BelravelAccountManager.HEADER_TICKET));
    }

    @Test
    public void favoritePlayersActionKeepsThePlayersAndRefreshesTheCard() {
        // Collects the card position of each refresh event; List.of(2) below means exactly one
        // event, for card 2.
        List<Integer> refreshed = new ArrayList<Integer>();
        RxBus.getInstance().register(CardRefreshEvent.class, e -> refreshed.add(e.cardPosition));

        // An action link starts nothing and returns null; its effects are the preference write and
        // the bus event.
        assertNull(YCUrlResolver.get().resolveUrl("yc://action/FAV_PLAYERS?ids=12,34&cardPosition=2", home));
        // Idling the main looper runs whatever the action posted there before the checks read its
        // results.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(home).getNextStartedActivity());
        // The ids parameter is stored exactly as given, commas included.
        assertEquals("12,34", PreferenceManager.getDefaultSharedPreferences(home)
                .getString(YCUrlResolver.PREF_FAVORITE_PLAYER_IDS, null));
        assertEquals(List.of(2), refreshed);
    }

    @Test
    public void nonYcLinkIsOnlyReturnedAsItsUrlParameter() {
        // The web link's own address is not used: the view Intent carries its url parameter, and
        // it is returned without being started.
        Intent browser = YCUrlResolver.get().resolveUrl("https://www.example.com/app?url=https://shop.example/jerseys", home);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://shop.example/jerseys"), browser.getData());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void launchTypesAndLinksThatOpenNothing() {
        // DO_NOT_LAUNCH only returns the Intent, without the low-level flag
        Intent notLaunched = YCUrlResolver.get().resolveUrl(new YCUrl("yc://feature/NEWS?id=1"), home, URLResolver.LaunchType.DO_NOT_LAUNCH);
        assertEquals(NewsActivity.class.getName(), notLaunched.getComponent().getClassName());
        assertFalse(notLaunched.hasExtra("Yinz Menu Activity is low level feature"));
        // DO_NOT_LAUNCH records no start at all.
        assertNull(shadowOf(home).getNextStartedActivity());

        // an empty authority opens home even with DO_NOT_LAUNCH
        YCUrlResolver.get().resolveUrl(new YCUrl("yc://"), home, URLResolver.LaunchType.DO_NOT_LAUNCH);
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // a website without url, and an unknown feature, open nothing
        assertNull(YCUrlResolver.get().resolveUrl("yc://feature/WEBSITE?title=Empty", home));
        assertNull(YCUrlResolver.get().resolveUrl("yc://feature/NO_SUCH_FEATURE", home));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void setSecondFinishesTheScreensAboveHomeFirst() {
        // Two screens are built above home before the SET_SECOND call.
        Activity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        Activity web = Robolectric.buildActivity(WebActivity.class).setup().get();

        // Resolved from the web screen, so the new start is recorded on that screen.
        YCUrlResolver.get().resolveUrl(new YCUrl("yc://feature/NEWS?id=9"), web, URLResolver.LaunchType.SET_SECOND);
        assertFalse(home.isFinishing());
        assertTrue(news.isFinishing());
        assertTrue(web.isFinishing());
        // The news Intent carries the link's id as its article extra.
        assertEquals("9", shadowOf(web).getNextStartedActivity().getStringExtra(NewsActivity.EXTRA_ARTICLE_ID));

        // The delayed form records nothing at once; its start is posted to the main looper.
        YCUrlResolver.get().resolveUrl(new YCUrl("yc://feature/HOME"), home, URLResolver.LaunchType.SET_SECOND_DELAYED);
        assertNull(shadowOf(home).getNextStartedActivity());
        // Advancing the main looper 300 ms of its own clock lets the posted start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
