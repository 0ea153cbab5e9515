package com.sellelor.lib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.sellelor.lib.WhamController;

/**
 * Declares no members, so it behaves as a plain Activity.
 * As the stand-in for the light-show SDK's screen it now shows the song the controller was set to
 * play; the show itself is the SDK's renderer, which is not here.
 */
public class WhamActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WhamController controller = WhamController.getInstance(this);
        int number = controller.getDemoSongNumber();
        String song = controller.getSong(number);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18);
        text.setText(song == null ? "No song" : "Song " + number + ": " + song + " (" + controller.getSongLocation(number) + ")");
        setContentView(text);
    }
}
