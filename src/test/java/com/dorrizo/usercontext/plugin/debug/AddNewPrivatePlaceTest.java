/*
 * Shows the add-place form in a ContextDialog and checks that Save stays disabled while the last
 * field is empty, that a valid save closes the dialog, and that a latitude which is not a number
 * gives a toast instead.
 */
package com.dorrizo.usercontext.plugin.debug;

import static com.belravel.nba.mobile.VenueTestUtil.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.ContextPlaceConnectorFactory;
import com.dorrizo.usercontext.view.privateapi.ContextDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddNewPrivatePlaceTest {

    @Test
    public void savesAPlaceAndRejectsBadInput() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextPlaceConnector places = ContextPlaceConnectorFactory.get(activity);
        ContextDialog dialog = new ContextDialog(activity);
        // The form is handed the dialog it sits in; the save below is expected to dismiss it.
        AddNewPrivatePlace form = new AddNewPrivatePlace(activity, places, dialog);
        dialog.setContentView(form);
        dialog.show();

        View save = withText(form, "Save");
        fill(form, "Arena", "41.4965", "-81.6882", "");
        assertFalse(save.isEnabled());
        fill(form, "Arena", "41.4965", "-81.6882", "150");
        assertTrue(save.isEnabled());
        save.performClick();
        assertFalse(dialog.isShowing());

        // A lone minus sign is not a number, so this save is refused.
        fill(form, "Gate", "-", "-81.6882", "150");
        save.performClick();
        // The toast is read only after everything posted to the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid input values", ShadowToast.getTextOfLatestToast());
    }

    private static void fill(View form, String... values) {
        // The fields sit two groups down in the form's layout, in the order name, latitude,
        // longitude, radius; changing that nesting breaks fill.
        ViewGroup fields = (ViewGroup) ((ViewGroup) ((ViewGroup) form).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < values.length; i++) ((EditText) fields.getChildAt(i)).setText(values[i]);
    }
}
