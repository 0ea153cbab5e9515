package quadatro.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.igotitinc.igilibraryv2.R;

import com.loopj.android.http.AsyncHttpClient;

import com.pusher.client.channel.impl.InternalChannel;
import com.stripe.android.StripeTestPayments;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import quadatro.fragments.IGIBaseDetailViewFragment;
import quadatro.fragments.IGIEventsFragment;
import quadatro.model.IGIManager;
import quadatro.support.IGIPusherManager;
import quadatro.webservices.IGIWebServicesClient;
import stubs.StubServer;

/**
 * Base of the library's tests: each starts the example host against the local stand-in server,
 * reset to its seeds, with no stored session and an unpaid Stripe customer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class IGIHostTest {

    protected ActivityController<IGIExampleActivity> controller;
    protected IGIExampleActivity host;

    @Before
    public void resetWorld() throws Exception {
        StubServer.start();
        server("POST", "_reset", null);
        IGIManager.getInstance().currentUser = null;
        StripeTestPayments.unpaid();
    }

    /** Lets the requests a test's screens started answer within it, so none lands in the next test. */
    @After
    public void closeHost() {
        if (controller != null) {
            waitForRequests();
            controller.pause().stop().destroy();
        }
    }

    /** Waits until every request the screens started has answered on the main looper. */
    protected static void waitForRequests() {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) ((AsyncHttpClient) ReflectionHelpers.getStaticField(
                IGIWebServicesClient.class, "client")).getThreadPool();
        waitFor(() -> requests.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Stores a session token as a previous login would have. */
    protected static void storedSession(String token) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IGotItUserSessionKey", token).commit();
    }

    /** Starts the example host and waits for its events screen. */
    protected IGIEventsFragment startHost() {
        controller = Robolectric.buildActivity(IGIExampleActivity.class).setup();
        host = controller.get();
        waitFor(() -> host.getSupportFragmentManager().findFragmentById(R.id.quadatro_container) instanceof IGIEventsFragment);
        return (IGIEventsFragment) host.getSupportFragmentManager().findFragmentById(R.id.quadatro_container);
    }

    /** Opens a library screen in the host's container as the library opens its sub-screens. */
    protected <F extends Fragment> F open(F fragment) {
        host.getSupportFragmentManager().beginTransaction().add(R.id.quadatro_container, fragment).addToBackStack(null).commit();
        waitFor(() -> fragment.getView() != null);
        return fragment;
    }

    /** Opens an item's detail screen and waits for the item. */
    protected <F extends IGIBaseDetailViewFragment> F openDetail(String id, String type) {
        F detail = (F) open(IGIManager.getInstance().getItemDetailFragment(id, type));
        waitFor(() -> detail.refItem != null);
        return detail;
    }

    /** Waits until the customer's card (set paid by the test) has been sent to the backend. */
    protected static void waitForSavedCard() {
        waitFor(() -> IGIManager.getInstance().hasUserAuthorizedPayment());
    }

    /** The screen on top of the host's container. */
    protected Fragment top() {
        idle();
        return host.getSupportFragmentManager().findFragmentById(R.id.quadatro_container);
    }

    /** Runs what is due on the main looper and lets 20 ms pass, so frames are laid out and drawn. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Taps a row of a list the way a finger does, for screens that listen to touches. */
    protected static void tapRow(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until a dialog with this text (title or message) is the latest shown. */
    protected static Dialog waitForDialog(String text) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogText(ShadowDialog.getLatestDialog()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        if (dialog instanceof android.app.AlertDialog) {
            ShadowAlertDialog shadow = shadowOf((android.app.AlertDialog) dialog);
            text.append(shadow.getTitle()).append('\n').append(shadow.getMessage()).append('\n');
        }
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    /** The first text field of a dialog. */
    protected static EditText editTextOf(Dialog dialog) {
        return find(dialog.getWindow().getDecorView(), EditText.class);
    }

    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                V found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), text);
        }
    }

    /** The intent a tap on the library's notification starts. */
    protected static Intent notificationTap() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
    }

    /** Hands what the server pushed to the Pusher channels, as Pusher would deliver it; returns it for other devices. */
    protected static JSONArray deliverPusherEvents() throws Exception {
        return deliverPusherEvents(server("GET", "_pusher", null).getJSONArray("events"));
    }

    protected static JSONArray deliverPusherEvents(JSONArray events) throws Exception {
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            InternalChannel channel = (InternalChannel) IGIPusherManager.getInstance().subscribeToChannel(e.getString("channel"));
            channel.onMessage(e.getString("event"), e.toString());
        }
        return events;
    }

    /** Calls the stand-in directly, e.g. to read the state the app left there. */
    protected static JSONObject server(String method, String route, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8765/quadatro/" + route).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) in.transferTo(bytes);
        String text = bytes.toString(StandardCharsets.UTF_8);
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    /** An item as the server holds it now. */
    protected static JSONObject serverItem(String id) throws Exception {
        return serverGet("event_items/event_item_id.json?event_item_id=" + id).getJSONObject("event_item");
    }

    /** A GET route of the stand-in as the signed-in fan. */
    protected static JSONObject serverGet(String route) throws Exception {
        return server("GET", "demo/" + route + (route.contains("?") ? "&" : "?") + "access_token=tok-fan", null);
    }
}
