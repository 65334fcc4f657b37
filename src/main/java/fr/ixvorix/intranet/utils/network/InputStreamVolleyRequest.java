/*
 * Volley request that returns the raw response body as bytes, with caching turned off. Its Cookie
 * and REST user headers are the same as GsonRequest's and are fixed at construction. Form
 * parameters come from the given map. parseNetworkResponse copies the response headers into the
 * public responseHeaders field before the bytes are delivered. It does not update AuthCookie or
 * post a DisconnectEvent.
 */
package fr.ixvorix.intranet.utils.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import fr.ixvorix.intranet.BuildConfig;
import fr.ixvorix.intranet.IntranetApplication;
import fr.ixvorix.intranet.config.WSConfig;

import java.util.HashMap;
import java.util.Map;

public class InputStreamVolleyRequest extends Request<byte[]> {

    private Map<String, String> headers = null;
    private final Response.Listener<byte[]> mListener;
    public Map<String, String> responseHeaders ;
    private Map<String, String> mParams;

    public InputStreamVolleyRequest(int method, String mUrl,Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener, HashMap<String, String> params) {
        super(method, mUrl, errorListener);
        // this request would never use cache.
        setShouldCache(false);
        mListener = listener;
        mParams = params;
        // The field starts as null, so every construction creates a fresh map.
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(WSConfig.HEADER_COOKIE, AuthCookie.getAllCookies());
        if ( ! IntranetApplication.getInstance().getDICID().equalsIgnoreCase("")) {
            if (BuildConfig.FLAVOR.equalsIgnoreCase("prod")) {
                headers.put(WSConfig.HEADER_REST_USER, IntranetApplication.getInstance().getDICID());
            }
            else {
                headers.put(WSConfig.HEADER_REST_USER, "TESTUSER");
            }
        }
        this.headers = headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    };

    @Override
    public Map<String, String> getHeaders(){
        return this.headers;
    }


    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {

        // Overwritten on each parse, so it holds the headers of the latest response.
        responseHeaders = response.headers;
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));

    }
}
