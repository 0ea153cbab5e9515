/*
 * Tests the location content flow end to end on a plain host activity. The app's
 * IntegrationInitializer starts the integrations, an onboarding action event enables the gimbal
 * integration, and content delivered through the connector factory is expected to appear as a
 * dialog. MessageCenterActivity is then expected to list that content. The test checks both the
 * dialog text and the message list built from the same deliveries.
 */
package com.belravel.nba.mobile.gimbal;

import static com.belravel.nba.mobile.VenueTestUtil.latestDialogTexts;
import static com.belravel.nba.mobile.VenueTestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belravel.common.integration.IntegrationEventManager;
import com.belravel.nba.mobile.application.IntegrationInitializer;
import com.dorrizo.usercontext.ContextCoreConnectorFactory;
import com.dorrizo.usercontext.protocol.ContentAttributes;
import com.dorrizo.usercontext.protocol.ContentDescriptor;
import com.fenbenor.cavaliers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GimbalManagerTest {

    @Test
    public void enabledByTheOnboardingItShowsContentAtAPlaceOnceAndListsIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // the integrations start; the onboarding's gimbal action enables the location integration
        new IntegrationInitializer().init(host);
        IntegrationEventManager.performActionEvent("gimbal enable action type", host);
        // Idling the main looper runs whatever the enable action posted, so the integration is on
        // before any content arrives.
        shadowOf(Looper.getMainLooper()).idle();

        ContentDescriptor offer = new ContentDescriptor("Team Shop", "20% off jerseys",
                "http://localhost:8765/shop", new ContentAttributes(Collections.singletonMap("description_extension", " today")));
        ContextCoreConnectorFactory.get(host).deliverContent(offer);
        assertEquals(List.of("Team Shop", "20% off jerseys today", "OK"), latestDialogTexts());

        // Clearing the shadow dialogs makes latestDialogTexts below reflect only the deliveries
        // that follow.
        ShadowDialog.reset();
        // The same offer is delivered a second time, yet the message list below contains it only
        // once.
        ContextCoreConnectorFactory.get(host).deliverContent(offer);
        // Content with a null link and null attributes is accepted, and its dialog shows the title
        // first.
        ContextCoreConnectorFactory.get(host).deliverContent(new ContentDescriptor("Concourse", "Free t-shirt at section 110", null, null));
        assertEquals("Concourse", latestDialogTexts().get(0));

        MessageCenterActivity messages = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        List<String> shown = texts(messages.findViewById(R.id.gimbal_messages_list));
        // Messages are listed oldest first, each as its title followed by its description.
        assertEquals(List.of("Team Shop", "20% off jerseys today", "Concourse", "Free t-shirt at section 110"), shown);
    }
}
