/*
 * Walks the settings list of a signed-in host, which is opened through the options menu item. The
 * test checks that one row opens a web page fragment and another starts a mail chooser, then turns
 * notifications off and checks both the local user and the server profile.
 */
package quadatro.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;

import com.igotitinc.igilibraryv2.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import quadatro.example.IGIHostTest;

public class IGISettingsFragmentTest extends IGIHostTest {

    @Test
    public void settingsOpenPagesAndMailAndTurnNotificationsOff() throws Exception {
        storedSession("tok-fan");
        startHost().onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        waitFor(() -> top() instanceof IGISettingsFragment && top().getView() != null);
        ListView settings = top().getView().findViewById(R.id.listView2);

        // Row 3 must push an IGIWebViewFragment carrying the policy page url. Popping the back
        // stack returns to settings, so the same ListView serves the next clicks.
        settings.performItemClick(null, 3, 3);
        waitFor(() -> top() instanceof IGIWebViewFragment);
        assertEquals("http://localhost:8765/quadatro/pages/policy.html", top().getArguments().getString("url"));
        host.getSupportFragmentManager().popBackStackImmediate();

        settings.performItemClick(null, 1, 1);
        // Row 1 starts a chooser, so the mail intent is read from its EXTRA_INTENT extra.
        Intent mail = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"demo@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // The switch of row 10 is built from the adapter and set pressed before the click. The
        // change reaches the user and server only after the confirm dialog is accepted.
        Switch notifications = settings.getAdapter().getView(10, null, settings).findViewById(R.id.settings_switch);
        notifications.setPressed(true);
        notifications.performClick();
        ((android.app.AlertDialog) waitForDialog("Are you sure you want to turn off notifications?")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !quadatro.model.IGIManager.getInstance().currentUser.notificationEnabled);
        assertFalse(serverGet("users/profile.json").getJSONObject("user").getBoolean("notification_enabled"));
    }
}
