/*
 * Wraps a single Pusher client that is created on the first getInstance call from IGIManager's
 * mode, context, host and port settings. startPusher connects with this object as the listener for
 * every connection state. Each state change then calls achieveExpectedConnectionState, which
 * reconnects on a single-thread scheduler whenever the client drops to DISCONNECTED while the
 * target is CONNECTED. Channel helpers look up existing channels on the same client before
 * subscribing or unsubscribing.
 */
package quadatro.support;

import android.content.Context;
import android.util.Log;

import com.igotitinc.igilibraryv2.R;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import quadatro.model.IGIManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class IGIPusherManager implements ConnectionEventListener {

    private static IGIPusherManager sharedInstance;
    /**
     * Shared by every instance, this single thread runs reconnection attempts one at a time.
     */
    private static final ScheduledExecutorService connectionAttemptsWorker = Executors.newSingleThreadScheduledExecutor();
    private Pusher pusher;
    /**
     * Starts as CONNECTED and is not reassigned in this class.
     */
    private ConnectionState targetState = ConnectionState.CONNECTED;

    /**
     * Must be called after getInstance; until it runs, no state changes reach
     * onConnectionStateChange.
     */
    public void startPusher() {
        pusher.connect(this, ConnectionState.ALL);
    }


    private IGIPusherManager() {

        // The production key is used only when sdkMode equals exactly "QUADATRO_PRODUCTION_MODE";
        // any other mode uses the development key.
        String appKey = IGIManager.getInstance().sdkMode.equals("QUADATRO_PRODUCTION_MODE") ? "PUSHER_PRODUCTION_APP_KEY" : "PUSHER_DEVELOPMENT_APP_KEY";

        // Encrypted option, so the socket connects over TLS.
        // The host and port are the settings'.
        Context context = IGIManager.getInstance().context;
        // The same port number serves both plain and secure sockets.
        int port = context.getResources().getInteger(R.integer.quadatro_pusher_port);
        PusherOptions pusherOptions = new PusherOptions().setEncrypted(true)
                .setHost(context.getString(R.string.quadatro_pusher_host)).setWsPort(port).setWssPort(port);

        this.pusher = new Pusher(appKey, pusherOptions);

    }

    /**
     * Constructing the instance reads IGIManager's sdkMode and context, so IGIManager must be
     * initialized before the first call.
     */
    public static IGIPusherManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new IGIPusherManager();
        }

        return sharedInstance;
    }

    /**
     * Reuses a channel that is already subscribed, so the same name is never subscribed twice. The
     * listener does nothing; callers bind events on the returned channel.
     * A channel still subscribing (asked for, not yet confirmed) is reused as well.
     */
    public Channel subscribeToChannel(String channelName) {

        Channel channel = this.pusher.getChannel(channelName);

        if (channel != null) {
            return channel;
        }

        return this.pusher.subscribe(channelName, new ChannelEventListener() {
            @Override
            public void onSubscriptionSucceeded(String channelName) {

            }

            @Override
            public void onEvent(PusherEvent event) {

            }
        });
    }

    /**
     * Only a fully subscribed channel is removed. A channel that is still pending, or one not
     * found, is left alone.
     */
    public void unSubscribeChannel(String channelName) {
        Channel channel = this.pusher.getChannel(channelName);

        if (channel != null && channel.isSubscribed()) {
            this.pusher.unsubscribe(channelName);
        }
    }

    // Reconnects or disconnects so that the connection matches targetState
    private void achieveExpectedConnectionState() {

        final ConnectionState currentState = this.pusher.getConnection().getState();

        if (currentState == ConnectionState.DISCONNECTED && this.targetState == ConnectionState.CONNECTED) {

            // The connect call is handed to the worker thread with zero delay, so it runs outside
            // the listener callback that triggered it.
            Runnable connectionAttempt = new Runnable() {
                @Override
                public void run() {
                    pusher.connect();
                }
            };
            Log.v("Pusher", "Connecting after disconnection");
            connectionAttemptsWorker.schedule(connectionAttempt, 0L, TimeUnit.SECONDS);
        } else if (currentState == ConnectionState.CONNECTED && this.targetState == ConnectionState.DISCONNECTED) {
            this.pusher.disconnect();
        }
    }

    @Override
    public void onConnectionStateChange(ConnectionStateChange connectionStateChange) {
        Log.v("Pusher", String.format(
                "Connection state changed from [%s] to [%s]",
                connectionStateChange.getPreviousState(),
                connectionStateChange.getCurrentState()));

        // Every transition, including ones into intermediate states, re-checks the target. Only
        // the DISCONNECTED and CONNECTED states lead to any action.
        this.achieveExpectedConnectionState();
    }

    @Override
    public void onError(String s, String s1, Exception e) {
        // Errors are only logged. Any recovery comes from the state change that follows, not from
        // this method.
        Log.v("Pusher", String.format("Connection error: [%s] [%s] [%s]", s, s1, e));
    }

}
