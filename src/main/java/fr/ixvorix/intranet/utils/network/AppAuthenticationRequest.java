/*
 * Runs a two-step app authentication handshake on an AsyncTask background thread and reports the
 * boolean outcome to a weakly held RequestManager. doInBackground first clears the in-memory
 * cookies in AuthCookie. authenticateApp then sends two blocking requests through one
 * BasicNetwork. The first returns a nonce and a session cookie, and the second posts the nonce,
 * encrypted by encryptNonce, together with that cookie. Cookies from the second response go to
 * AuthCookie, and the handshake succeeds only when the server's authentication field matches the
 * OK code.
 */
package fr.ixvorix.intranet.utils.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.config.UrlConfig;
import fr.ixvorix.intranet.config.WSConfig;
import fr.ixvorix.intranet.utils.common.LogUtils;
import fr.ixvorix.intranet.utils.network.auth.PostAuthenticationRequest;
import fr.ixvorix.intranet.utils.network.encrypt.T2Encrypt;
import fr.ixvorix.intranet.utils.network.encrypt.T2EncryptException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

public class AppAuthenticationRequest extends AsyncTask<Void, Void, Void> {
    private static final String LOG_TAG = AppAuthenticationRequest.class.getSimpleName();
    private static final String HEADER_ELEM_SEPARATOR = ";";

    /**
     * Used only by encryptNonce, to open the PKCS12 keystore from the app's raw resources.
     */
    Context mContext;

    //the weak reference prevents a memory leak of the request manager
    private WeakReference<RequestManager> mRequestManager;

    /**
     * True from the start of doInBackground until after the listener has been notified. Callers
     * read it through isRunning.
     */
    private boolean mIsRunning;

    public AppAuthenticationRequest(Context context, RequestManager requestManager) {
        super();
        mRequestManager = new WeakReference<>(requestManager);
        mContext = context;
        mIsRunning = false;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Returns true only when both requests complete and the second body's authentication value
     * equals the OK code, ignoring case. Any VolleyError is logged and yields false, as is any
     * exception while reading headers, parsing JSON or building the second request.
     */
    private boolean authenticateApp() {

        // With a null JSON body Volley picks GET. The listeners can be null because the request is
        // executed directly with performRequest and never passes through a RequestQueue that would
        // deliver results.
        JsonObjectRequest authRequest = new JsonObjectRequest(
                UrlConfig.WS_APP_AUTHENT_FIRST, null, null, null);
        // performRequest blocks until the response arrives, which is acceptable because this runs
        // off the main thread.
        BasicNetwork network = new BasicNetwork(getHurlStack());
        try {

            NetworkResponse response = network.performRequest(authRequest);

            try {
                String jsonString;
                try {
                    // Decodes with the charset named in Content-Type, and falls back to the
                    // platform default when that name is unsupported.
                    jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                } catch (UnsupportedEncodingException e) {
                    jsonString = new String(response.data);
                }

                String nonce = new JSONObject(jsonString).getString(WSConfig.TAG_AUTHENTICATION_NONCE);

                //send back the session cookie together with the encrypted nonce
                String cookie = response.headers.get(WSConfig.HEADER_SET_COOKIE);
                // Keeps only the name=value part of Set-Cookie: a value such as "ID=abc; Path=/"
                // yields "ID=abc". A missing Set-Cookie header leaves cookie null, and the split
                // then throws; the catch below turns that into false.
                String[] split = cookie.split(HEADER_ELEM_SEPARATOR);
                Map<String, String> map = new HashMap<>(1);
                map.put(WSConfig.HEADER_COOKIE, split[0]);

                JSONObject jsonToken = new JSONObject();
                // encryptNonce returns null when loading the key or encrypting fails, and that
                // null is what gets put under the token key.
                String encodedNonce = encryptNonce(nonce);
                jsonToken.put(WSConfig.TAG_AUTHENTICATION_TOKEN, encodedNonce);
                PostAuthenticationRequest postAuthentication =
                        new PostAuthenticationRequest(jsonToken, map);

                // Reuses the same BasicNetwork. The session cookie from the first response travels
                // in the header map given to PostAuthenticationRequest.
                response = network.performRequest(postAuthentication);
                try {
                    jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                } catch (UnsupportedEncodingException e) {
                    LogUtils.e(LOG_TAG, new String(response.data));
                    jsonString = new String(response.data);
                }
                // Cookies are stored before the body is checked, so they are kept even when the
                // server does not answer with the OK code.
                AuthCookie.updateFromHeaders(response.headers);

                String authentication = new JSONObject(jsonString).getString(WSConfig.TAG_AUTHENTICATION);
                return authentication.equalsIgnoreCase(WSConfig.TAG_RETURN_CODE_OK);

            } catch (Exception e) {
                LogUtils.e(LOG_TAG, "parseNetworkResponse", e);
            }

        } catch (VolleyError volleyError) {
            LogUtils.e(LOG_TAG, "getAuthToken", volleyError);
        }
        return false;
    }

    /**
     * Loads the PKCS12 keystore from a raw resource and unlocks it with a password decrypted
     * through T2Encrypt. It then encrypts the nonce bytes with the RSA private key of the entry
     * under the fixed alias. The result is Base64 with DEFAULT flags, which wraps lines and ends
     * with a newline. Each listed checked exception is logged and gives null.
     */
    private String encryptNonce(String nonce) {
        try {
            InputStream pkcs12FileInputStream = mContext.getResources()
                    .openRawResource(R.raw.intramobcert_prod);
            final String encryptedPwd = "TZMCu276XOKbhTEgcVESdw==";

            String salt = "<AES_KEY_PLACEHOLDER>";
            char[] cleanPwd = T2Encrypt.decrypt(salt, encryptedPwd).toCharArray();
            // An empty decrypted password stops here with null, before the keystore is touched.
            if (pkcs12FileInputStream == null || cleanPwd.length == 0) {
                return null;
            }
            KeyStore keystore = KeyStore.getInstance("PKCS12");
            keystore.load(pkcs12FileInputStream, cleanPwd);
            // The entry is unlocked with the same password as the keystore itself.
            KeyStore.ProtectionParameter protParam = new KeyStore.PasswordProtection(cleanPwd);
            // If no entry exists under this alias, getEntry returns null and getPrivateKey throws
            // a NullPointerException. None of the catches below handle it, so it reaches the catch
            // in authenticateApp instead.
            KeyStore.PrivateKeyEntry pkEntry = (KeyStore.PrivateKeyEntry) keystore
                    .getEntry("IntraMobCert", protParam);
            PrivateKey privateKey = pkEntry.getPrivateKey();

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Rebuilds the key from its PKCS#8 encoding through an RSA KeyFactory before the
            // cipher uses it.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKey.getEncoded());
            PrivateKey prvKey = keyFactory.generatePrivate(keySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, prvKey);
            // getBytes uses the platform default charset to turn the nonce into bytes.
            return Base64.encodeToString(cipher.doFinal(nonce.getBytes()), Base64.DEFAULT);
        } catch (KeyStoreException e) {
            LogUtils.e(LOG_TAG, "encryptNonce ", e);
        } catch (UnrecoverableKeyException e) {
            LogUtils.e(LOG_TAG, "encryptNonce ", e);
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(LOG_TAG, "encryptNonce ", e);
        } catch (CertificateException e) {
            LogUtils.e(LOG_TAG, "encryptNonce ", e);
        } catch (IOException e) {
            LogUtils.e(LOG_TAG, "encryptNonce ", e);
        } catch (UnrecoverableEntryException e) {
            LogUtils.e(LOG_TAG, "encryptNonce ", e);
        } catch (IllegalBlockSizeException e) {
            LogUtils.e(LOG_TAG, "encryptNonce ", e);
        } catch (InvalidKeyException e) {
            LogUtils.e(LOG_TAG, "encryptNonce ", e);
        } catch (BadPaddingException e) {
            LogUtils.e(LOG_TAG, "encryptNonce ", e);
        } catch (NoSuchPaddingException e) {
            LogUtils.e(LOG_TAG, "encryptNonce ", e);
        } catch (InvalidKeySpecException e) {
            LogUtils.e(LOG_TAG, "encryptNonce ", e);
        } catch (T2EncryptException e) {
            // A failure to decrypt the password goes to the stack trace instead of LogUtils, and
            // then null is returned.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each call creates a new HurlStack, so handshakes share no connection stack.
     */
    public static HurlStack getHurlStack() {
        return new HurlStack();
    }

    /**
     * Clears only the in-memory cookies before the handshake, so AuthCookie.getAllCookies can
     * still reload saved values. The listener is called on this background thread, not the main
     * thread, and is skipped when the RequestManager has been garbage collected. Exceptions from
     * the handshake or from the listener are logged and do not stop the method.
     */
    @Override
    protected Void doInBackground(Void... params) {
        mIsRunning = true;
        LogUtils.d(LOG_TAG, "start cookie request");
        boolean success = false;
        try {
            AuthCookie.invalidateAllCookies();
            success = authenticateApp();

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Exception when retrieving Cookies: " + e.getMessage());
        }

        try {
            if (mRequestManager.get() != null) {
                mRequestManager.get().onAppAuthenticationResponse(success);
            }

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "exception when notifying listener: " + e.getMessage());
        }
        // Reset only after notification, so isRunning still returns true while
        // onAppAuthenticationResponse runs.
        mIsRunning = false;
        return null;
    }
}
