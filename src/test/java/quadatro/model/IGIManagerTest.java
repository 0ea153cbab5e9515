package quadatro.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import quadatro.example.IGIHostTest;

public class IGIManagerTest extends IGIHostTest {

    @Test
    public void startUpRestoresTheStoredSessionAndCompanySettings() {
        storedSession("tok-fan");
        startHost();
        assertEquals("fan@example.com", IGIManager.getInstance().currentUser.email);
        assertEquals("pk_test_quadatro_local", IGIManager.getInstance().stripeKey);
    }
}
