/*
 * Keeps the app cookie and the API gateway session cookie in static fields shared by every
 * request, and mirrors each update into IntranetApplication storage. Responses feed values in
 * through updateFromHeaders. Outgoing requests read them back through getAllCookies, which reloads
 * saved values when the fields are null. The invalidate methods clear only the fields, never the
 * saved copies.
 */
package fr.ixvorix.intranet.utils.network;

import fr.ixvorix.intranet.IntranetApplication;
import fr.ixvorix.intranet.config.WSConfig;

import java.util.Map;

public class AuthCookie {
    /**
     * Set under both the app session name and the login id name, so whichever matched last wins.
     */
    private static String mAppCookie;
    private static String mSessionCookie;

    public static void updateAppCookie(String cookie) {
        mAppCookie = cookie;
        IntranetApplication.getInstance().saveAppCookie(mAppCookie);
    }

    public static void updateSessionCookie(String cookie) {
        mSessionCookie = cookie;
        IntranetApplication.getInstance().saveSessionCookie(mSessionCookie);
    }

    /**
     * Headers that mention none of the three session cookie names are skipped. Each matching
     * header is split on ";", and only non-empty values are stored here.
     */
    public static void updateFromHeaders(Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String currentCookie = entry.getValue();
            // The test is a substring search on the whole header value, so a name appearing
            // anywhere qualifies the header.
            if (!currentCookie.contains(WSConfig.HEADER_APP_SESSION_ID) &&
                    !currentCookie.contains(WSConfig.HEADER_APP_SESSION_LOGIN_ID) &&
                    !currentCookie.contains(WSConfig.HEADER_API_GW_SESSION_ID)) {
                continue;
            }
            // Segments after the first keep the space that follows each ";". replace removes only
            // the name text, so that leading space stays in the stored value.
            String[] cookies = currentCookie.split(";");
            for (String c : cookies) {
                // When a segment contains more than one name, the else-if order picks the target;
                // the app session id is tested first.
                if (c.contains(WSConfig.HEADER_APP_SESSION_ID)) {
                    String fin = c.replace(WSConfig.HEADER_APP_SESSION_ID, "");
                    if (fin.length() > 0) {
                        updateAppCookie(fin);
                    }
                } else if (c.contains(WSConfig.HEADER_APP_SESSION_LOGIN_ID)) {
                    String fin = c.replace(WSConfig.HEADER_APP_SESSION_LOGIN_ID, "");
                    if (fin.length() > 0) {
                        updateAppCookie(fin);
                    }
                } else if (c.contains(WSConfig.HEADER_API_GW_SESSION_ID)) {
                    String fin = c.replace(WSConfig.HEADER_API_GW_SESSION_ID, "");
                    if (fin.length() > 0) {
                        updateSessionCookie(fin);
                    }
                }
            }
        }
    }

    /**
     * The saved copy remains, so the next getAllCookies call restores it from IntranetApplication.
     */
    public static void invalidateSessionCookie() {
        mSessionCookie = null;
    }

    public static String getAppCookie() {
        return mAppCookie;
    }

    public static String getSessionCookie() {
        return mSessionCookie;
    }

    /**
     * Builds the app name plus value, then ";" and the gateway name plus value. With only the
     * session cookie available the result starts with ";", and with neither it is empty. Values
     * reloaded from storage are cached back into the fields.
     */
    public static String getAllCookies() {
        StringBuilder sb = new StringBuilder();
        if (mAppCookie != null) {
            sb.append(WSConfig.HEADER_APP_SESSION_ID);
            sb.append(mAppCookie);
        }
        else if ( IntranetApplication.getInstance().getAppCookie() != null && ! IntranetApplication.getInstance().getAppCookie().equalsIgnoreCase("")) {
            mAppCookie = IntranetApplication.getInstance().getAppCookie();
            sb.append(WSConfig.HEADER_APP_SESSION_ID);
            sb.append(mAppCookie);
        }

        if (mSessionCookie != null) {
            sb.append(";");
            sb.append(WSConfig.HEADER_API_GW_SESSION_ID);
            sb.append(mSessionCookie);
        }
        else if ( IntranetApplication.getInstance().getSessionCookie() != null && ! IntranetApplication.getInstance().getSessionCookie().equalsIgnoreCase("")) {
            mSessionCookie = IntranetApplication.getInstance().getSessionCookie();
            sb.append(";");
            sb.append(WSConfig.HEADER_API_GW_SESSION_ID);
            sb.append(mSessionCookie);
        }

        return sb.toString();
    }

    public static void invalidateAllCookies() {
        mAppCookie = null;
        mSessionCookie = null;
    }
}
