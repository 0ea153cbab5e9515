package com.belravel.nba.mobile.accounts;

import static com.belravel.nba.mobile.accounts.SignOnTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.belravel.nba.mobile.accounts.register.YCRegisterAccountActivity;
import com.belravel.nba.mobile.home.HomeActivity;
import com.fenbenor.cavaliers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SSOManagerTest {

    private HomeActivity host;
    private SSOManager manager;

    @Before
    public void setUp() {
        SignOnTesting.start();
        host = Robolectric.buildActivity(HomeActivity.class).setup().get();
        manager = new SSOManager(host, null);
    }

    /**
     * Takes the next activity the host started for a result and checks its class and request code.
     * It then builds that screen from the same intent so the test can fill in its form. The test
     * fails if the host started nothing.
     */
    private Activity started(Class<? extends Activity> screen, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return Robolectric.buildActivity(screen, next.intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void loginWorkflowOpensTheLoginScreenWhichSignsIn() {
        manager.launchSSOWorkflow("BELRAVEL_LOGIN", null);
        // Login must use request code 12 and registration 10. A change in SSOManager's codes
        // breaks these checks.
        Activity login = started(YCLoginActivity.class, 12);
        assertEquals("Sign In", ((TextView) login.findViewById(R.id.titlebar_title)).getText().toString());
        type(login, R.id.yc_login_email, "ann.fan@example.com");
        type(login, R.id.yc_login_password, "WineAndGold16");
        login.findViewById(R.id.yc_login_button).performClick();
        // The sign-in answer arrives on the main thread, which waitFor runs until the screen
        // finishes. Only after that are its result code and the sign-in state checked.
        waitFor("the sign-in", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(BelravelAccountManager.isUserAuthenticated);
    }

    @Test
    public void registrationWorkflowOpensTheRegistrationScreenWhichRegisters() {
        manager.launchSSOWorkflow("BELRAVEL_REGISTER", null);
        Activity register = started(YCRegisterAccountActivity.class, 10);
        // nanoTime gives each run a different email, so repeated runs do not register the same
        // address twice.
        type(register, R.id.yc_register_email, "dee" + System.nanoTime() + "@example.com");
        type(register, R.id.yc_register_password, "Secret123");
        type(register, R.id.yc_register_first_name, "Dee");
        type(register, R.id.yc_register_last_name, "Fan");
        register.findViewById(R.id.yc_register_button).performClick();
        waitFor("the registration", register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(BelravelAccountManager.isUserAuthenticated);
    }

    @Test
    public void linkWorkflowStartsItsFeatureOnceAndAnUnknownLinkNothing() {
        manager.launchSSOWorkflow("YC_URL", "yc://feature/NEWS?id=4711");
        assertEquals("com.belravel.nba.mobile.media.news.NewsActivity", shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // A second read returns null, which shows that the link started exactly one activity.
        assertNull(shadowOf(host).getNextStartedActivity());

        // The queue of started activities is empty now, so a null after this call means the
        // unknown feature started nothing.
        manager.launchSSOWorkflow("YC_URL", "yc://feature/NO_SUCH_FEATURE");
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
