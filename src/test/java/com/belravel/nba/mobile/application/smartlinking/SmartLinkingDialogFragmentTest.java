/*
 * Checks the smart-link dialog against the stub server. A link the server knows must end with the
 * dialog gone and a news screen started with the article id from the link. A link it does not know
 * must leave the dialog up and start nothing. The helper opens the dialog on a real home screen
 * and polls for its removal while running the main looper.
 */
package com.belravel.nba.mobile.application.smartlinking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.media.news.NewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SmartLinkingDialogFragmentTest {

    /** Shows the dialog for the link on the screen; waits until it is dismissed, at most the given seconds. */
    private static FragmentManager show(AppCompatActivity screen, String link, int seconds) throws InterruptedException {
        FragmentManager fragments = screen.getSupportFragmentManager();
        SmartLinkingDialogFragment.newInstance(link).show(fragments, "smart link");
        // Runs the show transaction at once so the fragment is findable by its tag before the loop
        // checks it. Otherwise the first lookup could already return null, and the loop would end
        // without waiting.
        fragments.executePendingTransactions();
        // Polls every 100 ms, so the round count is seconds times 10: 20 seconds allows up to 200
        // rounds. The loop stops early once the tag lookup returns null.
        for (int i = 0; i < seconds * 10 && fragments.findFragmentByTag("smart link") != null; i++) {
            Thread.sleep(100);
            // Runs the work queued on the main looper, so anything the dialog posts back to the
            // main thread gets executed while the test waits.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fragments;
    }

    @Test
    public void webLinkOpensTheFeatureItsServerNames() throws Exception {
        StubServer.start();
        AppCompatActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The known link gets a 20-second allowance, and the returned manager must no longer hold
        // the dialog.
        assertNull(show(home, "http://localhost:8765/smartlink/news/4711", 20).findFragmentByTag("smart link"));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("4711", opened.getStringExtra(NewsActivity.EXTRA_ARTICLE_ID));

        // a link the server does not know leaves the dialog up and opens nothing
        assertNotNull(show(home, "http://localhost:8765/smartlink/no/such/page", 2).findFragmentByTag("smart link"));
        // The news intent was already taken off the queue above, so null here means the second
        // link started no activity at all.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
