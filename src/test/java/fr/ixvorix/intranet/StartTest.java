package fr.ixvorix.intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start: the launcher authenticates the app and opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartAuthenticatesTheAppThenOpensLogin() {
        AppDriver.launch();
        AppDriver.next(LoginActivity.class);
        IntranetApplication app = IntranetApplication.getInstance();
        assertFalse(app.getAppCookie().isEmpty());
        assertEquals("", app.getSessionCookie());
    }
}
