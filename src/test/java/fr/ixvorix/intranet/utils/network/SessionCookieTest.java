package fr.ixvorix.intranet.utils.network;

import static org.junit.Assert.assertEquals;

import com.android.volley.NetworkResponse;

import fr.ixvorix.intranet.models.services.Configuration.ConfigurationRequest;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A login-session cookie (AppSessionIdInLoginIM) is kept as the app cookie, without its name. */
@RunWith(RobolectricTestRunner.class)
public class SessionCookieTest {

    /**
     * Only the value before the first ';' is kept, without its name: here "abc".
     */
    private static final Map<String, String> HEADERS =
            Collections.singletonMap("Set-Cookie", "AppSessionIdInLoginIM=abc; Path=/; Secure");

    @Test
    public void loginSessionCookieIsStoredWithoutItsName() {
        // Réponse d'un service (GsonRequest)
        AuthCookie.invalidateAllCookies();
        new GsonRequest<>("https://mobile-services.example/configuration", Object.class, null, new ConfigurationRequest(),
                null, null, null).parseNetworkResponse(new NetworkResponse(200, "{}".getBytes(), HEADERS, false));
        assertEquals("abc", AuthCookie.getAppCookie());

        // Réponse de l'authentification de l'appli, qui lit ses en-têtes de la même façon
        AuthCookie.invalidateAllCookies();
        AuthCookie.updateFromHeaders(HEADERS);
        assertEquals("abc", AuthCookie.getAppCookie());
    }
}
