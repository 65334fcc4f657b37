/*
 * Sends network requests through one Volley queue, created lazily, unless the stubs flag is set.
 * In that case a GsonRequest is answered at once from its local stub data instead. The class also
 * runs app authentication: it clears the stored session and app cookies, then either executes an
 * AppAuthenticationRequest or, in stub mode, sets a fixed app cookie and reports success. The
 * result goes to the one weakly held listener, so a listener must be registered before a response
 * arrives. A connectivity check reports whether a mobile or Wi-Fi network is connected or
 * connecting.
 */
package fr.ixvorix.intranet.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import fr.ixvorix.intranet.IntranetApplication;
import fr.ixvorix.intranet.utils.common.LogUtils;
import fr.ixvorix.intranet.utils.network.auth.AllianzAppAuthenticationInterface;

import java.lang.ref.WeakReference;

public class RequestManager {

	/**
	 * Created on the first getInstance call; later calls ignore their context argument.
	 */
	private static RequestManager _instance;
	private RequestQueue mRequestQueue;
	private final Context mContext;
	/**
	 * When true, no request reaches the network and responses come from stubs.
	 */
	protected boolean mStubs = false;

	private WeakReference<AllianzAppAuthenticationInterface> mAppAuthenticationListener;
	private AppAuthenticationRequest mAppAuthenticationRequest;

	private RequestManager(Context context) {
		mContext = context;
		mRequestQueue = getRequestQueue();
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// Built from the application context on first use.
			mRequestQueue = Volley.newRequestQueue(mContext
					.getApplicationContext());
		}
		return mRequestQueue;
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized RequestManager getInstance(Context context) {
		if (_instance == null) {
			_instance = new RequestManager(context);
		}
		return _instance;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		if (!mStubs) {
			getRequestQueue().add(req);
		} else {
			// In stub mode, non-Gson requests get no response at all, and a GsonRequest whose stub
			// returns null only logs.
			if (req instanceof GsonRequest<?>) {
				// Recuperation des stubs
				GsonRequest<T> gsonReq = (GsonRequest<T>) req;
				T obj = gsonReq.getStubs(mContext);
				if (obj != null) {
					gsonReq.deliverResponse(obj);
				} else {
					LogUtils.d("RequestManager",
							"adding to queue whil in stubs but no json");
				}
			}
		}
	}

	// ----------------------------------------------------------------
	// APP AUTHENTICATION PROCESS
	// ----------------------------------------------------------------

	public void addAppAuthenticationListener(
			AllianzAppAuthenticationInterface listener) {
		// Replaces any earlier listener; the weak reference does not keep it alive.
		mAppAuthenticationListener = new WeakReference<AllianzAppAuthenticationInterface>(
				listener);
	}

	public void removeAppAuthenticationListener(
			AllianzAppAuthenticationInterface listener) {
		// Clears only when the given listener is the registered one, compared by identity.
		if (mAppAuthenticationListener != null
				&& mAppAuthenticationListener.get() == listener) {
			mAppAuthenticationListener = null;
		}
	}

	public void onAppAuthenticationResponse(boolean success) {
		LogUtils.d("OnAppAuthenticationResponse", success + "");
		mAppAuthenticationListener.get().onAppAuthenticationResponse(success);
	}

	public void initAppAuthenticationProcess() {
		LogUtils.d("initAppAuthenticationProcess", "ok");
		// on remet les cookies a zero
		IntranetApplication.getInstance().saveSessionCookie("");
		// Runs before either branch, so stub mode also starts from empty cookies.
		IntranetApplication.getInstance().saveAppCookie("");

		if (!mStubs) {
			mAppAuthenticationRequest = new AppAuthenticationRequest(mContext,
					this);
			mAppAuthenticationRequest.execute();
		} else {
			AuthCookie.updateAppCookie("Cookiiiiiiie");
			// Stub mode reports success synchronously, inside this call.
			onAppAuthenticationResponse(true);
		}
	}

	public boolean hasConnectivity() {
		ConnectivityManager connManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile is checked before Wi-Fi, and a connecting state already counts as available.
		NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (mobileInfo != null
				&& (mobileInfo.getState() == NetworkInfo.State.CONNECTED
						|| mobileInfo.getState() == NetworkInfo.State.CONNECTING)) {
			LogUtils.i("hasConnectivity", "mobile connection ok");
			return true;
		}

		NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A missing Wi-Fi info gives a null state, which fails both comparisons below.
		NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;

		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			LogUtils.i("hasConnectivity", "wifi connection ok");
			return true;
		}

		LogUtils.i("hasConnectivity", "no connectivity...");
		return false;
	}

}
