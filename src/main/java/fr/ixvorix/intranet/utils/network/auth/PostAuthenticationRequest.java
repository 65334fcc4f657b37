package fr.ixvorix.intranet.utils.network.auth;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.JsonObjectRequest;

import fr.ixvorix.intranet.config.UrlConfig;

import java.util.Map;

import org.json.JSONObject;

/**
 * Deuxième étape de l'authentification de l'application : POST du jeton ({"token": …}) avec le
 * cookie de la première réponse. Exécutée directement par BasicNetwork.performRequest, sans
 * listener.
 */
public class PostAuthenticationRequest extends JsonObjectRequest {

    private final Map<String, String> mHeaders;

    public PostAuthenticationRequest(JSONObject token, Map<String, String> headers) {
        // The listeners are null because the response is read from the performRequest result, not
        // delivered through callbacks.
        super(Method.POST, UrlConfig.WS_APP_AUTHENT_SECOND, token, null, null);
        mHeaders = headers;
    }

    /**
     * Replaces Volley's default headers with the given map, which carries the cookie from the
     * first response.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }
}
