/*
 * Volley request that sends a GsonRequestObject as its JSON body and parses the response into
 * clazz with a Gson configured here. The constructor fixes the headers once: the Cookie value from
 * AuthCookie at that moment, plus a REST user header when a DICID is stored. Every parsed response
 * feeds its cookies back into AuthCookie. A 401 on either the error or the success path posts a
 * DisconnectEvent on the default EventBus. getStubs parses a bundled JSON asset with the same Gson
 * setup.
 */
package fr.ixvorix.intranet.utils.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import fr.ixvorix.intranet.BuildConfig;
import fr.ixvorix.intranet.IntranetApplication;
import fr.ixvorix.intranet.config.WSConfig;
import fr.ixvorix.intranet.models.events.DisconnectEvent;
import fr.ixvorix.intranet.models.services.GsonRequestObject;
import fr.ixvorix.intranet.utils.common.LogUtils;
import fr.ixvorix.intranet.utils.common.Utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Volley request whose JSON response is parsed with GSON.
 *
 * @param <T> Type of the response to request.
 */
public class GsonRequest<T> extends JsonRequest<T> {

    /**
     * Final, transient and static fields are skipped in both directions. Each request owns its
     * builder, so the adapter registered in the constructor stays local to it.
     */
    private GsonBuilder gsonBuilder = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final GsonRequestObject params;
    private final Response.Listener<T> listener;
    private final String jsonFileName;


    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers, GsonRequestObject params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener, String nomJSON) {
        // Defaults to GET; the body from params is still built and passed on.
        this(Method.GET, url, clazz, headers, params, listener, errorListener, nomJSON);
    }

    /**
     * Make a request and return a parsed object from JSON.
     *
     * @param method        the HTTP method to use
     * @param url           URL of the request to make
     * @param clazz         Relevant class object, for Gson's reflection
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors.
     */
    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, GsonRequestObject params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener, String nomJSON) {
        // params.toJson() is called here, so params must not be null.
        super(method, url, params.toJson(), listener, errorListener);

        this.clazz = clazz;
        this.params = params;
        // A map passed in by the caller is changed in place: the Cookie and REST user entries are
        // written into it.
        if (headers == null) {
            headers = new HashMap<>();
        }
        // Cookies are read once, at construction; this request does not send updates that arrive
        // later.
        headers.put(WSConfig.HEADER_COOKIE, AuthCookie.getAllCookies());
        // getDICID must return non-null. An empty DICID means no REST user header is sent.
        if ( !IntranetApplication.getInstance().getDICID().equalsIgnoreCase("")) {
            // Only the prod flavor sends the user's DICID; other flavors send a fixed test user.
            if (BuildConfig.FLAVOR.equalsIgnoreCase("prod")) {
                headers.put(WSConfig.HEADER_REST_USER, IntranetApplication.getInstance().getDICID());
            }
            else {
                headers.put(WSConfig.HEADER_REST_USER, "TESTUSER");
            }
        }
        this.headers = headers;
        this.listener = listener;
        this.jsonFileName = nomJSON;

        // Registered before any create() call, so every Gson built from this builder uses it.
        gsonBuilder.registerTypeAdapter(CollaborateurEmails.class, new CollaborateurEmailsDeserialize());

    }

    /**
     * Reads the asset named by the last constructor argument and parses it without any network
     * call.
     */
    public T getStubs(Context context) {
        String json = Utils.loadJSONFromAsset(context, jsonFileName);
        return gsonBuilder.create().fromJson(json, clazz);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Only an error carrying a network response with status 401 posts DisconnectEvent. Other
        // errors are logged and passed to Volley's default handling.
        if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401){
            EventBus.getDefault().post(new DisconnectEvent());
        }
        LogUtils.d("GsonRequest error", "error : " + volleyError.getMessage());
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley's default delivery calls this on the main thread with the value built by
        // parseNetworkResponse.
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers));
            LogUtils.d("GsonRequest", json + "");

            // Runs on Volley's network thread before the 401 check and before the body is parsed,
            // so cookies are updated even when Gson parsing fails.
            AuthCookie.updateFromHeaders(response.headers);
            if (response.statusCode == 401) {
                EventBus.getDefault().post(new DisconnectEvent());
            }

            // Cache metadata comes from the response headers through HttpHeaderParser.
            return Response.success(gsonBuilder.create().fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
