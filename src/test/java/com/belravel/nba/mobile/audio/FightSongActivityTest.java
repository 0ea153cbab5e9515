/*
 * Each test starts the stub server and opens the screen with song id 7 and a lyrics URL, then
 * waits through Feed.await for the lyrics text. One test also taps the play button and reads the
 * private mediaPlayer field by reflection. The other two point the URL at a port with no server or
 * at a file the server lacks, and expect the built-in fight_song string. Every test ends the
 * screen through pause, stop and destroy.
 */
package com.belravel.nba.mobile.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.belravel.common.android.loading.Feed;
import com.fenbenor.cavaliers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import stubs.StubServer;

/** The fight song screen: it plays the app's song and shows the lyrics from the lyrics URL, or its own when that fails. */
@RunWith(RobolectricTestRunner.class)
public class FightSongActivityTest {

    @Before
    public void device() throws Exception {
        // Runs before each test, so the lyrics URLs on port 8765 are served.
        StubServer.start();
    }

    private ActivityController<FightSongActivity> open(String lyricsUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FightSongActivity.class)
                .putExtra(FightSongActivity.EXTRA_SONG_ID, "7")
                .putExtra(FightSongActivity.EXTRA_LYRICS_URL, lyricsUrl);
        // setup() takes the screen through create, start and resume, so loading has begun when the
        // controller is returned.
        return Robolectric.buildActivity(FightSongActivity.class, intent).setup();
    }

    @Test
    public void theSongPlaysAndTheLyricsComeFromTheLyricsUrl() throws Exception {
        ActivityController<FightSongActivity> controller = open("http://localhost:8765/feed/fight_song/lyrics.txt");
        FightSongActivity screen = controller.get();
        TextView lyrics = screen.findViewById(R.id.fight_song_text);
        // Only the opening line is compared, so the test waits until the fetched text has replaced
        // whatever was shown before.
        Feed.await(() -> lyrics.getText().toString().startsWith("Wine and gold, we sing it loud,"));

        screen.findViewById(R.id.fight_song_button).performClick();
        // the button takes the next tap once the main looper has run (ButterKnife's debouncing is app-wide)
        shadowOf(Looper.getMainLooper()).idle();
        // The player has no accessor here, so its private mediaPlayer field is read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(screen, "mediaPlayer");
        assertTrue(player.isPlaying());
        // While the song plays, the button's content description reads Pause.
        assertEquals("Pause", screen.findViewById(R.id.fight_song_button).getContentDescription());
        // Takes the screen through the rest of its lifecycle so its pause, stop and destroy
        // callbacks run before the test ends.
        controller.pause().stop().destroy();
    }

    @Test
    public void lyricsThatCannotBeFetchedAreTheAppsOwn() throws Exception {
        // Nothing listens on port 1, so the fetch fails with a connection error instead of an HTTP
        // response.
        ActivityController<FightSongActivity> controller = open("http://localhost:1/lyrics.txt");
        TextView lyrics = controller.get().findViewById(R.id.fight_song_text);
        Feed.await(() -> lyrics.getText().toString().equals(controller.get().getString(R.string.fight_song)));
        // A failed fetch still keeps the screen open.
        assertFalse(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void lyricsUrlTheServerDoesNotHaveGivesTheAppsOwn() throws Exception {
        // Here the server is reachable but lacks the path, and the outcome must be the same
        // built-in lyrics.
        ActivityController<FightSongActivity> controller = open("http://localhost:8765/feed/fight_song/no-such-lyrics.txt");
        TextView lyrics = controller.get().findViewById(R.id.fight_song_text);
        Feed.await(() -> lyrics.getText().toString().equals(controller.get().getString(R.string.fight_song)));
        controller.pause().stop().destroy();
    }
}
