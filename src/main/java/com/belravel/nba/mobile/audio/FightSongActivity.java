/*
 * Plays one song with a play/pause button, a seek bar and elapsed/remaining time labels, and shows
 * its lyrics. onCreate reads the song id, audio URL, lyrics URL and titles from intent extras,
 * then sets up the title bar, the lyrics and the MediaPlayer. With no audio URL it falls back to a
 * raw resource named from the song id, then to a generic one. Playback starts from the button once
 * audio focus is granted. A background thread then pushes the position to the seek bar every 500
 * ms, while onPause, onStop and focus loss stop that thread or release the player. The seek bar
 * spans 0 to 10000, mapped onto the track's duration in milliseconds.
 */
package com.belravel.nba.mobile.audio;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.ui.menu.YinzMenuActivity;

import java.io.IOException;
import java.util.Formatter;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FightSongActivity extends YinzMenuActivity implements
        AudioManager.OnAudioFocusChangeListener,
        SeekBar.OnSeekBarChangeListener
{
    /**
     * Intent extra keys; an absent extra leaves the matching field at its default below.
     */
    public static final String EXTRA_SONG_ID = "fight song activity song id extra";
    public static final String EXTRA_SONG_URL = "fight song activity song url extra";
    public static final String EXTRA_LYRICS_URL = "fight song activity lyrics url extra";
    public static final String EXTRA_PAGE_TITLE = "fight song activity page title extra";
    public static final String EXTRA_SONG_TITLE = "fight song activity song title extra";

    @BindView(R.id.fight_song_button) ImageView button;
    @BindView(R.id.fight_song_seek_bar) SeekBar seekBar;
    @BindView(R.id.time_elapsed) TextView timeElapsed;
    @BindView(R.id.time_remaining) TextView timeRemaining;
    @BindView(R.id.fight_song_text) TextView fightSongText;
    @BindView(R.id.song_title) TextView fightSongTitle;

    private Unbinder unbinder;

    private MediaPlayer mediaPlayer;

    /**
     * Seek bar range; progress divided by this gives the fraction of the track, so progress 2500
     * is a quarter.
     */
    private static final double PROGRESS_MAX = 10000.0;
    private ProgressUpdateThread updateThread;
    /**
     * True between touch start and stop, so the update thread does not move the thumb under the
     * user's finger.
     */
    private boolean userSeeking;
    /**
     * Set once initMediaPlayer has created the player; until then a user drag snaps back to the
     * playing position.
     */
    private boolean canSeek;

    /**
     * Last progress the user dragged to; it is applied as a seek only when the touch ends.
     */
    private int targetProgress;
    public String songId = "";
    public String songUrl = null;
    public String lyricsUrl = null;
    /**
     * A blank title leaves the activity's own title in place in populateTitlebar.
     */
    public String pageTitle = " ";
    public String songTitle = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        userSeeking = false;
        canSeek = false;

        Intent i = getIntent();
        if (i.hasExtra(EXTRA_SONG_ID)) {
            songId = i.getStringExtra(EXTRA_SONG_ID);
        }
        if (i.hasExtra(EXTRA_SONG_URL)) {
            songUrl = i.getStringExtra(EXTRA_SONG_URL);
        }
        if (i.hasExtra(EXTRA_LYRICS_URL)) {
            lyricsUrl = i.getStringExtra(EXTRA_LYRICS_URL);
        }
        if (i.hasExtra(EXTRA_PAGE_TITLE)) {
            pageTitle = i.getStringExtra(EXTRA_PAGE_TITLE);
        }
        if (i.hasExtra(EXTRA_SONG_TITLE)) {
            songTitle = i.getStringExtra(EXTRA_SONG_TITLE);
        }

        Log.d("FightSongActivity", "club id " + songId);
        setContentView(R.layout.fight_song_activity);

        // Binding needs the layout set above, and the three setup calls below read both the extras
        // and the bound views.
        unbinder = ButterKnife.bind(this);

        populateTitlebar();
        loadFightSongText();
        initMediaPlayer();
    }

    private void loadFightSongText() {
        if (songTitle != null && fightSongTitle != null) {
            fightSongTitle.setVisibility(View.VISIBLE);
            fightSongTitle.setText(songTitle);
        }
        if(fightSongText == null) {
            return;
        }
        // Without a lyrics URL the text comes from a string resource named "fight_song_" plus the
        // song id; song id "3" looks up fight_song_3.
        if (TextUtils.isEmpty(lyricsUrl)) {
            int nameResourceID = 0;
            String lyricsName = "fight_song_" + songId;
            try {
                // getIdentifier returns 0 when nothing matches. getString(0) below then throws
                // NotFoundException, which selects the generic fight_song text.
                nameResourceID = getResources().getIdentifier(lyricsName, "string", getApplicationContext().getApplicationInfo().packageName);
            } catch (Resources.NotFoundException e) {
                //do nothing
            }

            try {
                fightSongText.setText(getResources().getString(nameResourceID));
            } catch (Resources.NotFoundException e) {
                fightSongText.setText(getString(R.string.fight_song));
            }
        } else {
            // The request runs on an io thread and its result is delivered on the main thread,
            // where the text view may be changed.
            Observable.fromCallable(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    Request request = new Request.Builder().url(lyricsUrl).build();
                    Response response = OkConnectionFactory.getCachedClient().newCall(request).execute();
                    // Error statuses go to onError so the local lyrics are shown.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("Lyrics request failed with status " + response.code());
                    }
                    // string() reads the whole body and closes it.
                    return response.body().string();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Rerun without a lyrics url so the local lyrics are shown instead
                    lyricsUrl = null;
                    // Because the URL was cleared, this second call cannot issue another request.
                    loadFightSongText();
                }

                @Override
                public void onNext(String s) {
                    // Checked because the response can arrive after onDestroy has unbound the
                    // views.
                    if (fightSongText != null) {
                        fightSongText.setText(s);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume()
    {
        // onStop releases the player, so coming back recreates it; a player that survived a pause
        // and is still playing only needs its progress thread restarted.
        if(mediaPlayer == null)
            initMediaPlayer();
        else if(mediaPlayer.isPlaying())
            startUpdateThread();
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // Only the progress thread stops here; playback carries on until onStop.
        stopUpdateThread();
        super.onPause();
    }

    private void initMediaPlayer()
    {
        // Local lookup order: raw "fight_song_" plus song id, then raw "fight_song". If neither
        // exists, the activity finishes.
        if (TextUtils.isEmpty(songUrl)) {
            int nameResourceID = 0;
            String audioName = "fight_song_" + songId;
            try {
                nameResourceID = getResources().getIdentifier(audioName, "raw", getApplicationInfo().packageName);
            } catch (Resources.NotFoundException e) {
                //do nothing
            }

            if (nameResourceID == 0) {
                try {
                    nameResourceID = getResources().getIdentifier("fight_song", "raw", getApplicationInfo().packageName);
                } catch (Resources.NotFoundException e) {
                    //do nothing
                }
            }

            if (nameResourceID == 0) {
                finish();
                return;
            }
            mediaPlayer = MediaPlayer.create(this, nameResourceID);
        } else {
            // MediaPlayer.create returns a player that is already prepared, so start can be called
            // without a prepare step.
            mediaPlayer = MediaPlayer.create(this, Uri.parse(songUrl));
        }
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax((int)PROGRESS_MAX);
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(com.yinz.storyteller.R.color.team_primary), PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(getResources().getColor(com.yinz.storyteller.R.color.team_primary), PorterDuff.Mode.SRC_IN);
        canSeek = true;
    }

    private void startPlaying()
    {
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        // Playback begins only when focus is granted; otherwise the tap does nothing and the
        // button keeps its play icon.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            //start playback
            mediaPlayer.start();
            startUpdateThread();
        }
    }

    @Override
    public void onStop()
    {
        // Focus is given up and the player released on every stop, so the song does not keep
        // playing once the activity is no longer visible.
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(this);
        if(mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        // Unbinding nulls the bound views; the lyrics callback checks for that.
        unbinder.unbind();
        super.onDestroy();
    }

    @OnClick(R.id.fight_song_button)
    void onClickButton()
    {
        if (mediaPlayer != null)
        {
            // A playing player pauses; a stopped one asks for focus and plays.
            if(mediaPlayer.isPlaying())
            {
                mediaPlayer.pause();
                button.setImageResource(R.drawable.fightsong_play);
                button.setContentDescription("Play");
            }
            else
            {
                startPlaying();
                // Rechecked because startPlaying does not start playback when focus is refused.
                if (mediaPlayer.isPlaying())
                {
                    button.setImageResource(R.drawable.fightsong_pause);
                    button.setContentDescription("Pause");
                }

            }
        }
        else
        {
            // When the player was released, this tap only recreates it; a second tap plays.
            initMediaPlayer();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        switch (focusChange)
        {
            // Regaining focus restores full volume, which undoes the 0.1 ducking below.
            case AudioManager.AUDIOFOCUS_GAIN:
                if(mediaPlayer == null)
                    initMediaPlayer();
                else if(!mediaPlayer.isPlaying())
                    mediaPlayer.start();
                if (mediaPlayer != null)
                    mediaPlayer.setVolume(1.0f, 1.0f);
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time
                if(mediaPlayer != null)
                {
                    if (mediaPlayer.isPlaying())
                    {
                        mediaPlayer.stop();
                        stopUpdateThread();
                    }
                    mediaPlayer.release();
                }
                // The released player is dropped so onResume, the button or a later focus gain
                // creates a new one.
                mediaPlayer = null;
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop playback.
                if (mediaPlayer != null && mediaPlayer.isPlaying())
                {
                    mediaPlayer.pause();
                    stopUpdateThread();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing at an attenuated level
                if (mediaPlayer != null && mediaPlayer.isPlaying())
                {
                    mediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser)
    {
        if (mediaPlayer == null)
            return;
        // A user drag only records the target; the seek itself happens in onStopTrackingTouch.
        if (fromUser)
        {
            if (canSeek)
                targetProgress = progress;
            else
                seekBar.setProgress((int)(PROGRESS_MAX * mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration()));
        }

        // Example: progress 2500 on a 200000 ms track gives 50 s elapsed and 200 - 50 = 150 s
        // remaining, so 50000 and 150000 ms. Both are rounded down to whole seconds.
        int elapsed = (int)(progress / PROGRESS_MAX * mediaPlayer.getDuration()) / 1000;
        final int remaining = (mediaPlayer.getDuration() / 1000 - elapsed) * 1000;
        elapsed *= 1000;
        final int elapsedCoarse = elapsed;

        // runOnUiThread runs the update at once when already on the main thread and posts it
        // otherwise.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                timeElapsed.setText(timeText(elapsedCoarse));
                timeRemaining.setText("-" + timeText(remaining));
            }
        });
    }

    private static String timeText(int millis)
    {
        StringBuilder builder = new StringBuilder();
        Formatter formatter = new Formatter(builder);
        // 150000 ms gives 2 minutes and 30 seconds, shown as "02:30"; more than 99 minutes prints
        // extra digits.
        int minutes = millis / 60000;
        millis -= 60000 * minutes;
        int seconds = millis / 1000;
        formatter.format("%02d:%02d", minutes, seconds);
        return builder.toString();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        userSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        userSeeking = false;
        if (mediaPlayer == null)
            return;
        // Example: targetProgress 5000 on a 180000 ms track seeks to 90000 ms.
        double fractionalSeek = targetProgress / PROGRESS_MAX;
        double targetTime = fractionalSeek * mediaPlayer.getDuration();
        mediaPlayer.seekTo((int)targetTime);
    }

    private void startUpdateThread()
    {
        // At most one update thread runs; any existing one is interrupted before a new one starts.
        if (updateThread != null)
            stopUpdateThread();
        updateThread = new ProgressUpdateThread();
        updateThread.start();
    }

    private void stopUpdateThread()
    {
        if (updateThread != null)
        {
            // The interrupt wakes the thread from its sleep, which makes it return.
            updateThread.interrupt();
            updateThread = null;
        }
    }

    @Override
    protected void populateTitlebar() {
        // Only a non-blank page title replaces the activity title before the base class fills the
        // bar.
        if(!pageTitle.trim().isEmpty())
            setTitle(pageTitle);
        super.populateTitlebar();
    }

    /**
     * Every 500 ms, posts the play position read and the seek bar update to the main thread. It
     * runs until interrupted or until the player is cleared.
     */
    private class ProgressUpdateThread extends Thread
    {
        final static long updatePeriodMillis = 500;

        public void run()
        {
            // The loop also ends once the player field is cleared, as it is on stop or permanent
            // focus loss.
            while (mediaPlayer != null)
            {
                try
                {
                    sleep(updatePeriodMillis);
                }
                catch (InterruptedException e)
                {
                    return;
                }

                if (mediaPlayer == null)
                    return;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The player is read on the main thread, where it is also released.
                        if (mediaPlayer == null)
                            return;
                        final double percent = ((double)mediaPlayer.getCurrentPosition()) / mediaPlayer.getDuration();
                        final int progress = (int)(PROGRESS_MAX * percent);
                        if (!userSeeking && canSeek && seekBar != null)
                            seekBar.setProgress(progress);
                        // At 99 percent or more the track counts as finished. It rewinds to the
                        // start, pauses and shows the play icon, so the next tap replays from the
                        // beginning.
                        if (percent >= .99)
                        {
                            button.setImageResource(R.drawable.fightsong_play);
                            seekBar.setProgress(0);
                            mediaPlayer.seekTo(0);
                            mediaPlayer.pause();
                        }
                    }
                });
            }
        }
    }

    @Override
    public String getAnalyticsMajorString() {
        // The analytics major string comes from a resource; the minor string below is the song id.
        return getString(R.string.analytics_res_major_fight_song);
    }

    @Override
    public String getAnalyticsMinorString() {
        return songId;
    }
}
