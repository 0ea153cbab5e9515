package com.games.snapbatch;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Handles the push messages of the games server: each message (extras sb_action, sb_message) is shown by
 * SnapBatch_PushMessage, and a bound SnapBatch_MainActivity reloads its new-games list.
 */
public class GcmIntentService extends IntentService {

    private final IBinder mBinder = new LocalBinder();

    /**
     * Set while a SnapBatch_MainActivity is bound to this service.
     */
    public SnapBatch_MainActivity mainActivity;

    public class LocalBinder extends Binder {
        GcmIntentService getService() {
            return GcmIntentService.this;
        }
    }

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && !extras.isEmpty()) {
            new SnapBatch_PushMessage(extras, this);

            final SnapBatch_MainActivity activity = mainActivity;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.RefreshNewGames();
                    }
                });
            }
        }
    }
}
