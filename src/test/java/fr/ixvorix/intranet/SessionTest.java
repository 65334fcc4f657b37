package fr.ixvorix.intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import fr.ixvorix.intranet.activities.actu.HomeActivity;
import fr.ixvorix.intranet.utils.network.AuthCookie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Session expiry: a 401 sends the screen on top back to the login, which authenticates the app again. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void expiredSessionReturnsToLoginWithTheSecurityMessage() {
        HomeActivity news = AppDriver.signIn();
        IntranetApplication app = IntranetApplication.getInstance();
        // Kept to show that the login obtains a different app cookie below.
        String oldAppCookie = app.getAppCookie();
        // La session n'est plus reconnue par le serveur
        AuthCookie.updateSessionCookie("session-expiree");

        // Menu de gauche : STORE, dont les contenus sont demandés avec la session expirée (401)
        RecyclerView menu = (RecyclerView) news.findViewById(R.id.left_menu);
        menu.getChildAt(1).findViewById(R.id.row).performClick();
        // The store screen starts first, and the 401 on its request then starts the login.
        HomeActivity store = AppDriver.next(HomeActivity.class);

        LoginActivity login = AppDriver.next(LoginActivity.class);
        // Only the top screen is expected to finish; the news screen beneath it is not checked.
        assertTrue(store.isFinishing());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Pour des raisons de sécurité, nous vous invitons à vous authentifier à nouveau", message.getText().toString());

        // L'appli s'authentifie de nouveau : nouveau cookie applicatif
        AppDriver.waitFor("app authentication", () -> login.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertFalse(app.getAppCookie().isEmpty());
        assertNotEquals(oldAppCookie, app.getAppCookie());
    }
}
