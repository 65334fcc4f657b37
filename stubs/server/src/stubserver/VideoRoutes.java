// Stand-in for the video vendor's services (host videos.example): video look-up, DASH manifests and segments, MP4 files and the Widevine licence server, from data/videos.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes (GET sauf la licence) :
 * <ul>
 * <li>/playback/videos/&lt;id&gt; : la vidéo en JSON (propriétés, "sources" MP4 et DASH) ;</li>
 * <li>/dash/&lt;id&gt;/manifest.mpd, /dash/&lt;id&gt;/&lt;représentation&gt;/init.mp4 (avec une
 * boîte pssh Widevine dont les données sont l'identifiant de clé) et
 * /dash/&lt;id&gt;/&lt;représentation&gt;/&lt;n&gt;.m4s ;</li>
 * <li>/mp4/&lt;id&gt;/&lt;hauteur&gt;p.mp4 : le fichier MP4 en clair d'un rendu ;</li>
 * <li>POST /licence : les demandes de clés de FrameworkMediaDrm ("offline", "renewal",
 * "release"), avec en option l'en-tête X-BC-CRT-CONFIG (jeton de droits en JSON Base64).</li>
 * </ul>
 */
public final class VideoRoutes {

    /** Le dossier des données (videos.json), donné par BackendServer. */
    public static File dataDir;

    private static final String HOST = "videos.example";
    private static final String BASE_URL = "https://" + HOST;
    private static final int SEGMENT_SECONDS = 4;
    private static final UUID WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
    private static final String CRT_HEADER = "X-BC-CRT-CONFIG";

    private static final Pattern LOOKUP = Pattern.compile("/playback/videos/([^/]+)");
    private static final Pattern MANIFEST = Pattern.compile("/dash/([^/]+)/manifest\\.mpd");
    private static final Pattern INIT = Pattern.compile("/dash/([^/]+)/([^/]+)/init\\.mp4");
    private static final Pattern SEGMENT = Pattern.compile("/dash/([^/]+)/([^/]+)/(\\d+)\\.m4s");
    private static final Pattern MP4 = Pattern.compile("/mp4/([^/]+)/(\\d+)p\\.mp4");

    /** Les licences délivrées et pas encore libérées, par identifiant de jeu de clés. */
    private static final Map<String, Licence> LICENCES = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();

    private VideoRoutes() {
    }

    /** Répond aux requêtes de l'hôte videos.example ; faux pour celles des autres hôtes. */
    public static boolean handle(HttpExchange exchange, String path, byte[] body) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || !host.replaceFirst(":\\d+$", "").equalsIgnoreCase(HOST)) {
            return false;
        }
        boolean get = "GET".equals(exchange.getRequestMethod());
        Matcher m;
        if (path.equals("/licence") && "POST".equals(exchange.getRequestMethod())) {
            licence(exchange, body);
        } else if (get && (m = LOOKUP.matcher(path)).matches() && video(m.group(1)) != null) {
            sendJson(exchange, 200, lookup(video(m.group(1))));
        } else if (get && (m = MANIFEST.matcher(path)).matches() && video(m.group(1)) != null) {
            send(exchange, 200, "application/dash+xml",
                    manifest(video(m.group(1))).getBytes(StandardCharsets.UTF_8));
        } else if (get && (m = INIT.matcher(path)).matches() && hasRepresentation(m.group(1), m.group(2))) {
            send(exchange, 200, "video/mp4", initSegment(video(m.group(1)), true));
        } else if (get && (m = SEGMENT.matcher(path)).matches() && hasRepresentation(m.group(1), m.group(2))
                && Integer.parseInt(m.group(3)) >= 1
                && Integer.parseInt(m.group(3)) <= segmentCount(video(m.group(1)))) {
            send(exchange, 200, "video/mp4", mediaSegment(Integer.parseInt(m.group(3))));
        } else if (get && (m = MP4.matcher(path)).matches() && video(m.group(1)) != null
                && rendition(video(m.group(1)), Integer.parseInt(m.group(2))) != null) {
            VideoData video = video(m.group(1));
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            file.write(initSegment(video, false));
            for (int n = 1; n <= segmentCount(video); n++) {
                file.write(mediaSegment(n));
            }
            send(exchange, 200, "video/mp4", file.toByteArray());
        } else {
            sendError(exchange, 404, "Introuvable");
        }
        return true;
    }

    // ------------------------------------------------------------------
    // Catalogue
    // ------------------------------------------------------------------

    private static JsonObject lookup(VideoData video) {
        JsonObject json = new JsonObject();
        json.addProperty("id", video.id);
        json.addProperty("name", video.name);
        json.addProperty("description", video.description);
        json.addProperty("duration", video.durationSeconds * 1000L);
        JsonArray sources = new JsonArray();
        for (Rendition rendition : video.renditions) {
            JsonObject source = new JsonObject();
            source.addProperty("url", BASE_URL + "/mp4/" + video.id + "/" + rendition.height + "p.mp4");
            source.addProperty("deliveryType", "MP4");
            source.addProperty("bitRate", rendition.bitRate);
            source.addProperty("height", rendition.height);
            sources.add(source);
        }
        JsonObject dash = new JsonObject();
        dash.addProperty("url", BASE_URL + "/dash/" + video.id + "/manifest.mpd");
        dash.addProperty("deliveryType", "DASH");
        dash.addProperty("licenseUrl", BASE_URL + "/licence");
        sources.add(dash);
        json.add("sources", sources);
        return json;
    }

    // ------------------------------------------------------------------
    // DASH et MP4
    // ------------------------------------------------------------------

    private static String manifest(VideoData video) {
        String protection = "      <ContentProtection schemeIdUri=\"urn:uuid:" + WIDEVINE_UUID + "\"/>\n";
        String template = "      <SegmentTemplate timescale=\"1000\" duration=\"" + SEGMENT_SECONDS * 1000
                + "\" startNumber=\"1\" initialization=\"$RepresentationID$/init.mp4\""
                + " media=\"$RepresentationID$/$Number$.m4s\"/>\n";
        StringBuilder mpd = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\"")
                .append(" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\" minBufferTime=\"PT2S\"")
                .append(" mediaPresentationDuration=\"PT").append(video.durationSeconds).append("S\">\n")
                .append("  <Period id=\"0\">\n")
                .append("    <AdaptationSet contentType=\"video\" mimeType=\"video/mp4\">\n")
                .append(protection).append(template);
        for (Rendition rendition : video.renditions) {
            mpd.append("      <Representation id=\"video-").append(rendition.height)
                    .append("\" bandwidth=\"").append(rendition.bitRate)
                    .append("\" codecs=\"avc1.4d401f\" width=\"").append(rendition.height * 16 / 9)
                    .append("\" height=\"").append(rendition.height).append("\"/>\n");
        }
        mpd.append("    </AdaptationSet>\n")
                .append("    <AdaptationSet contentType=\"audio\" mimeType=\"audio/mp4\" lang=\"fr\">\n")
                .append(protection).append(template)
                .append("      <Representation id=\"audio\" bandwidth=\"").append(video.audioBitRate)
                .append("\" codecs=\"mp4a.40.2\"/>\n")
                .append("    </AdaptationSet>\n")
                .append("  </Period>\n")
                .append("</MPD>\n");
        return mpd.toString();
    }

    /** ftyp + moov (mvhd, et pssh Widevine pour le contenu protégé). */
    private static byte[] initSegment(VideoData video, boolean protectedContent) throws IOException {
        ByteBuffer mvhd = ByteBuffer.allocate(100);
        mvhd.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(video.durationSeconds * 1000)
                .putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        for (int value : new int[]{0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) {
            mvhd.putInt(value);
        }
        mvhd.put(new byte[24]).putInt(3);
        byte[] moovContent = box("mvhd", mvhd.array());
        if (protectedContent) {
            // The pssh data written here is the bare key ID. In Widevine it is a serialized
            // protobuf message that carries the key IDs, and keyIdOf reads back only this stub's
            // form.
            byte[] keyId = HexFormat.of().parseHex(video.keyId);
            ByteBuffer pssh = ByteBuffer.allocate(24 + keyId.length)
                    .putInt(0)
                    .putLong(WIDEVINE_UUID.getMostSignificantBits())
                    .putLong(WIDEVINE_UUID.getLeastSignificantBits())
                    .putInt(keyId.length).put(keyId);
            moovContent = concat(moovContent, box("pssh", pssh.array()));
        }
        byte[] ftyp = box("ftyp", "iso6".getBytes(StandardCharsets.US_ASCII), new byte[4],
                "iso6dash".getBytes(StandardCharsets.US_ASCII));
        return concat(ftyp, box("moov", moovContent));
    }

    /** moof (mfhd avec le numéro de séquence) + mdat de quelques octets. */
    private static byte[] mediaSegment(int number) throws IOException {
        byte[] mfhd = box("mfhd", ByteBuffer.allocate(8).putInt(0).putInt(number).array());
        byte[] samples = new byte[256];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) (i * 31 + number);
        }
        return concat(box("moof", mfhd), box("mdat", samples));
    }

    private static byte[] box(String type, byte[]... contents) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size = 8;
        for (byte[] content : contents) {
            size += content.length;
        }
        out.write(ByteBuffer.allocate(4).putInt(size).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        for (byte[] content : contents) {
            out.write(content);
        }
        return out.toByteArray();
    }

    private static byte[] concat(byte[] first, byte[] second) {
        return ByteBuffer.allocate(first.length + second.length).put(first).put(second).array();
    }

    private static int segmentCount(VideoData video) {
        return (video.durationSeconds + SEGMENT_SECONDS - 1) / SEGMENT_SECONDS;
    }

    private static boolean hasRepresentation(String videoId, String representationId) throws IOException {
        VideoData video = video(videoId);
        if (video == null) {
            return false;
        }
        if (representationId.equals("audio")) {
            return true;
        }
        return representationId.startsWith("video-")
                && representationId.substring(6).matches("\\d+")
                && rendition(video, Integer.parseInt(representationId.substring(6))) != null;
    }

    private static Rendition rendition(VideoData video, int height) {
        for (Rendition rendition : video.renditions) {
            if (rendition.height == height) {
                return rendition;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------
    // Serveur de licences
    // ------------------------------------------------------------------

    private static void licence(HttpExchange exchange, byte[] body) throws IOException {
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            sendError(exchange, 400, "Demande de clés illisible");
            return;
        }
        String type = string(request, "type");
        String keySetId = string(request, "keySetId");
        if ("offline".equals(type)) {
            VideoData video = videoByKeyId(keyIdOf(string(request, "initDataType"), string(request, "initData")));
            if (video == null) {
                sendError(exchange, 403, "Clé inconnue");
                return;
            }
            // Le jeton de droits peut demander des durées plus courtes que celles de la vidéo.
            long licenseDuration = video.licenseDurationSeconds;
            long playbackDuration = video.playbackDurationSeconds;
            String token = exchange.getRequestHeaders().getFirst(CRT_HEADER);
            if (token != null) {
                JsonObject rights = JsonParser.parseString(
                        new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8)).getAsJsonObject();
                licenseDuration = shorter(licenseDuration, rights, "licenseDuration");
                playbackDuration = shorter(playbackDuration, rights, "playDuration");
            }
            grant(exchange, UUID.randomUUID().toString(), new Licence(video.id, licenseDuration, playbackDuration));
        } else if (("renewal".equals(type) || "release".equals(type)) && keySetId != null) {
            Licence licence = LICENCES.get(keySetId);
            if (licence == null) {
                sendError(exchange, 404, "Licence inconnue ou libérée");
            } else if ("renewal".equals(type)) {
                grant(exchange, keySetId, licence);
            } else {
                LICENCES.remove(keySetId);
                JsonObject answer = new JsonObject();
                answer.addProperty("keySetId", keySetId);
                sendJson(exchange, 200, answer);
            }
        } else {
            sendError(exchange, 400, "Demande de clés inconnue");
        }
    }

    /**
     * Délivre (ou renouvelle) la licence : ses durées courent à partir de maintenant, sans
     * dépasser la fin de disponibilité de la vidéo.
     */
    private static void grant(HttpExchange exchange, String keySetId, Licence licence) throws IOException {
        VideoData video = video(licence.videoId);
        if (video == null) {
            sendError(exchange, 404, "Vidéo retirée");
            return;
        }
        long licenseRemaining = licence.licenseDuration;
        if (video.availableUntil != null) {
            licenseRemaining = Math.min(licenseRemaining,
                    Duration.between(Instant.now(), Instant.parse(video.availableUntil)).getSeconds());
        }
        if (licenseRemaining <= 0) {
            sendError(exchange, 403, "Vidéo plus disponible");
            return;
        }
        LICENCES.put(keySetId, licence);
        JsonObject keys = new JsonObject();
        keys.addProperty(video.keyId, video.key);
        JsonObject answer = new JsonObject();
        answer.addProperty("keySetId", keySetId);
        answer.add("keys", keys);
        answer.addProperty("licenseDurationRemaining", licenseRemaining);
        answer.addProperty("playbackDurationRemaining", Math.min(licence.playbackDuration, licenseRemaining));
        sendJson(exchange, 200, answer);
    }

    private static long shorter(long duration, JsonObject rights, String name) {
        long asked = rights.has(name) ? rights.get(name).getAsLong() : 0;
        return asked > 0 ? Math.min(asked, duration) : duration;
    }

    /**
     * L'identifiant de clé (hexadécimal) des données d'initialisation : tel quel en WebM, les
     * données de la boîte pssh Widevine en MP4 ; null sinon.
     */
    private static String keyIdOf(String initDataType, String initData) {
        if (initData == null) {
            return null;
        }
        byte[] data = Base64.getDecoder().decode(initData);
        if (initDataType != null && initDataType.endsWith("/webm")) {
            return HexFormat.of().formatHex(data);
        }
        ByteBuffer box = ByteBuffer.wrap(data);
        if (data.length < 32 || box.getInt(4) != 0x70737368) {
            return null;
        }
        int version = data[8];
        UUID systemId = new UUID(box.getLong(12), box.getLong(20));
        if (!WIDEVINE_UUID.equals(systemId)) {
            return null;
        }
        // La version 1 liste des identifiants de clés avant les données.
        int position = version > 0 ? 32 + 16 * box.getInt(28) : 28;
        byte[] psshData = new byte[box.getInt(position)];
        box.position(position + 4);
        box.get(psshData);
        return HexFormat.of().formatHex(psshData);
    }

    // ------------------------------------------------------------------
    // Données et réponses
    // ------------------------------------------------------------------

    private static List<VideoData> videos() throws IOException {
        try (Reader reader = new InputStreamReader(
                new FileInputStream(new File(dataDir, "videos.json")), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, Data.class).videos;
        }
    }

    private static VideoData video(String id) throws IOException {
        for (VideoData video : videos()) {
            if (video.id.equals(id)) {
                return video;
            }
        }
        return null;
    }

    private static VideoData videoByKeyId(String keyId) throws IOException {
        for (VideoData video : videos()) {
            if (video.keyId.equalsIgnoreCase(keyId)) {
                return video;
            }
        }
        return null;
    }

    private static String string(JsonObject json, String name) {
        return json.has(name) && json.get(name).isJsonPrimitive() ? json.get(name).getAsString() : null;
    }

    private static void sendJson(HttpExchange exchange, int code, JsonObject json) throws IOException {
        send(exchange, code, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendError(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        sendJson(exchange, code, json);
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Le fichier videos.json. */
    private static final class Data {
        List<VideoData> videos;
    }

    private static final class VideoData {
        String id;
        String name;
        String description;
        int durationSeconds;
        List<Rendition> renditions;
        int audioBitRate;
        /** Identifiant de clé et clé de contenu, 16 octets en hexadécimal. */
        String keyId;
        String key;
        long licenseDurationSeconds;
        long playbackDurationSeconds;
        /** Fin de disponibilité (ISO-8601), ou absente. */
        String availableUntil;
    }

    private static final class Rendition {
        int height;
        int bitRate;
    }

    private static final class Licence {
        final String videoId;
        /** Durées accordées, en secondes. */
        final long licenseDuration;
        final long playbackDuration;

        Licence(String videoId, long licenseDuration, long playbackDuration) {
            this.videoId = videoId;
            this.licenseDuration = licenseDuration;
            this.playbackDuration = playbackDuration;
        }
    }
}
