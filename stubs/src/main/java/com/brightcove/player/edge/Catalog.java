// Stand-in for the Brightcove SDK's Catalog: looks a video up by its id at the playback service (GET https://videos.example/playback/videos/<id>), on its own thread, and answers on the main thread.
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ActiveAndroid aside, the SDK's Catalog is built with an event emitter, an account id and a
 * policy key and sends that key with each request; this stub takes no credentials and reads videos
 * from one fixed address.
 */
public class Catalog {

    private static final String PLAYBACK_URL = "https://videos.example/playback/videos/";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void findVideoByID(final String videoId, final VideoListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Video video = fetchVideo(videoId);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onVideo(video);
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    /** La réponse : les propriétés de la vidéo, et ses sources dans "sources". */
    private static Video fetchVideo(String videoId) throws IOException {
        URL url = new URL(PLAYBACK_URL + URLEncoder.encode(videoId, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Vidéo " + videoId + " : HTTP " + code);
            }
            JsonObject json;
            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                json = new Gson().fromJson(reader, JsonObject.class);
            }
            List<Source> sources = new ArrayList<>();
            for (JsonElement source : json.getAsJsonArray("sources")) {
                sources.add(new Source(properties(source.getAsJsonObject())));
            }
            return new Video(properties(json), sources);
        } finally {
            connection.disconnect();
        }
    }

    /** Les valeurs simples de l'objet, en texte. */
    private static Map<String, String> properties(JsonObject json) {
        Map<String, String> properties = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            if (entry.getValue().isJsonPrimitive()) {
                properties.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return properties;
    }
}
