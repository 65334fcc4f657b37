package fr.ixvorix.intranet.utils;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import fr.ixvorix.intranet.IntranetApplication;
import fr.ixvorix.intranet.config.WSConfig;
import fr.ixvorix.intranet.utils.network.AuthCookie;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Téléchargeur Picasso qui envoie les en-têtes de session (Cookie et REST_USER), comme
 * GsonRequest.
 */
public class CookieImageDownloader implements Downloader {

    private static final int TIMEOUT = 15000;

    /**
     * One instance for the app: built with the first caller's context, later contexts are ignored.
     */
    private static Picasso sPicasso;

    /**
     * Le chargeur d'images qui passe par ce téléchargeur : un seul pour l'appli, avec ses fils et
     * son cache, partagé par les adaptateurs.
     */
    public static synchronized Picasso picasso(Context context) {
        if (sPicasso == null) {
            sPicasso = new Picasso.Builder(context).downloader(new CookieImageDownloader(context)).build();
        }
        return sPicasso;
    }

    /**
     * Les en-têtes sont lus à chaque chargement, depuis l'application et AuthCookie.
     */
    public CookieImageDownloader(Context context) {
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        // Cookies are read anew at every load, so images follow the current session.
        connection.setRequestProperty(WSConfig.HEADER_COOKIE, AuthCookie.getAllCookies());
        String dicid = IntranetApplication.getInstance().getDICID();
        // The REST_USER header is sent only when the DICID is non-empty.
        if (!dicid.equalsIgnoreCase("")) {
            connection.setRequestProperty(WSConfig.HEADER_REST_USER, dicid);
        }

        int responseCode = connection.getResponseCode();
        // Anything from 300 up fails, redirects included; the connection is dropped before
        // throwing.
        if (responseCode >= 300) {
            connection.disconnect();
            throw new ResponseException(responseCode + " " + connection.getResponseMessage(),
                    networkPolicy, responseCode);
        }
        // -1 when the header is absent or not a number, so the length is unknown.
        long contentLength = connection.getHeaderFieldInt("Content-Length", -1);
        // The stream stays open for Picasso to read and close.
        return new Response(connection.getInputStream(), false, contentLength);
    }

    @Override
    public void shutdown() {
    }
}
