package fr.ixvorix.intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import fr.ixvorix.intranet.activities.actu.HomeActivity;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Start: the launcher opens the login screen, or Home when a session is stored. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartAuthenticatesTheAppThenOpensLogin() {
        AppDriver.launch();
        AppDriver.next(LoginActivity.class);
        IntranetApplication app = IntranetApplication.getInstance();
        assertFalse(app.getAppCookie().isEmpty());
        // On a first start only the app is authenticated, so no user session cookie exists yet.
        assertEquals("", app.getSessionCookie());
    }

    /** With the stored session of a previous sign-in, a new start loads the user and opens Home. */
    @Test
    public void returningUserStartsOnHomeWithTheConnectedUser() {
        AppDriver.launch();
        AppDriver.typeCredentials(AppDriver.next(LoginActivity.class), AppDriver.DICID, AppDriver.PASSWORD);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Nouveau départ : seules les préférences (cookies, DICID) restent
        AppDriver.launch();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        IntranetApplication app = IntranetApplication.getInstance();
        // The user is loaded from the stored session, so the DICID matches the one used to sign
        // in.
        assertEquals(AppDriver.DICID, app.getConnectedUser().getDicId());
        assertEquals("Claire", app.getConnectedUser().getFirstName());
    }

    /** The app's authentication fails (connection cut): the splash says so and retries on demand. */
    @Test
    public void failedAppAuthenticationOffersToRetry() throws Exception {
        ServerSocket proxy = AppDriver.holdConnections();
        AppDriver.launch();
        // Returns once the connection to the services host has arrived and been cut. The app's
        // request then fails and the splash shows its error.
        AppDriver.cut(proxy, "intranet-services.example");
        AppDriver.waitFor("error dialog", () -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.next(LoginActivity.class);
    }

    private static Intent nextStarted() {
        Intent[] started = new Intent[1];
        AppDriver.waitFor("next screen", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
