// Stand-in for the Brightcove SDK's WidevineMediaDrmCallback: posts key requests to the licence URL that the source (or else the video) names, with optional headers.
package com.brightcove.player.drm;

import com.google.android.exoplayer.drm.ExoMediaDrm;
import com.google.android.exoplayer.drm.MediaDrmCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class WidevineMediaDrmCallback implements MediaDrmCallback {

    /** La propriété qui donne l'adresse du serveur de licences. */
    public static final String LICENSE_URL = "licenseUrl";

    private final String licenseUrl;
    private Map<String, String> optionalHeaders;

    private WidevineMediaDrmCallback(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }

    public static WidevineMediaDrmCallback create(Map<String, String> videoProperties,
                                                  Map<String, String> sourceProperties) {
        String licenseUrl = sourceProperties.get(LICENSE_URL);
        return new WidevineMediaDrmCallback(licenseUrl != null ? licenseUrl : videoProperties.get(LICENSE_URL));
    }

    /** Les en-têtes ajoutés aux demandes suivantes (null : aucun). */
    public void setOptionalHeaders(Map<String, String> optionalHeaders) {
        this.optionalHeaders = optionalHeaders;
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws IOException {
        if (licenseUrl == null) {
            throw new IOException("Aucun serveur de licences pour cette vidéo");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(licenseUrl).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            if (optionalHeaders != null) {
                for (Map.Entry<String, String> header : optionalHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            out.write(request.getData());
            out.close();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Serveur de licences : HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                response.write(buffer, 0, n);
            }
            in.close();
            return response.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
