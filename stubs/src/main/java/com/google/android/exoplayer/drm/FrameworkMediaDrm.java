// Stand-in for ExoPlayer r1's FrameworkMediaDrm, the device's Widevine DRM (no real CDM): opens sessions, writes key requests as JSON and keeps the keys and durations each licence grants, offline licences by key set id.
package com.google.android.exoplayer.drm;

import android.media.DeniedByServerException;
import android.media.UnsupportedSchemeException;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Demandes de clés (JSON) : {"type":"offline","initDataType":…,"initData":base64} pour une
 * première licence, {"type":"renewal","keySetId":…} pour un renouvellement, {"type":"release",
 * "keySetId":…} pour une libération, avec "parameters" s'il y en a. Réponse de licence attendue :
 * {"keySetId":…,"keys":{kid:clé},"licenseDurationRemaining":s,"playbackDurationRemaining":s} ;
 * pour une libération, {"keySetId":…}.
 */
public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {

    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    /** Les licences hors ligne gardées par l'appareil, par identifiant de jeu de clés. */
    private static final Map<String, Licence> OFFLINE_LICENCES = new ConcurrentHashMap<>();

    private final Map<String, Session> sessions = new HashMap<>();
    /** Le type de la demande de clés qui attend sa réponse, par portée (session ou jeu de clés). */
    private final Map<String, Integer> pendingKeyTypes = new HashMap<>();
    private final Gson gson = new Gson();

    /**
     * Only the scheme held in WIDEVINE_UUID is accepted here, whereas the platform MediaDrm behind
     * the real class accepts any scheme the device supports and throws UnsupportedSchemeException
     * only for the others.
     */
    public FrameworkMediaDrm(UUID uuid) throws UnsupportedSchemeException {
        if (!WIDEVINE_UUID.equals(uuid)) {
            throw new UnsupportedSchemeException("Système DRM non pris en charge : " + uuid);
        }
    }

    @Override
    public synchronized byte[] openSession() {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, new Session());
        return sessionId.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public synchronized void closeSession(byte[] sessionId) {
        sessions.remove(key(sessionId));
        pendingKeyTypes.remove(key(sessionId));
    }

    @Override
    public synchronized KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType,
                                                 int keyType,
                                                 HashMap<String, String> optionalParameters) {
        JsonObject request = new JsonObject();
        if (keyType == KEY_TYPE_RELEASE) {
            request.addProperty("type", "release");
            request.addProperty("keySetId", key(scope));
        } else {
            Session session = session(scope);
            if (session.keySetId != null) {
                request.addProperty("type", "renewal");
                request.addProperty("keySetId", session.keySetId);
            } else {
                request.addProperty("type", "offline");
                request.addProperty("initDataType", mimeType);
                request.addProperty("initData", Base64.encodeToString(init, Base64.NO_WRAP));
            }
        }
        if (optionalParameters != null) {
            request.add("parameters", gson.toJsonTree(optionalParameters));
        }
        pendingKeyTypes.put(key(scope), keyType);
        return new KeyRequest(request.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public synchronized byte[] provideKeyResponse(byte[] scope, byte[] response)
            throws DeniedByServerException {
        Integer keyType = pendingKeyTypes.remove(key(scope));
        if (keyType == null) {
            throw new IllegalStateException("Aucune demande de clés en attente");
        }
        JsonObject answer;
        try {
            answer = gson.fromJson(new String(response, StandardCharsets.UTF_8), JsonObject.class);
        } catch (JsonParseException e) {
            answer = null;
        }
        if (answer == null || !answer.has("keySetId")) {
            throw new DeniedByServerException("Réponse de licence invalide");
        }
        if (keyType == KEY_TYPE_RELEASE) {
            OFFLINE_LICENCES.remove(key(scope));
            return null;
        }
        if (!answer.has("licenseDurationRemaining") || !answer.has("playbackDurationRemaining")) {
            throw new DeniedByServerException("Réponse de licence sans durées");
        }
        String keySetId = answer.get("keySetId").getAsString();
        Map<String, String> keys = gson.fromJson(answer.get("keys"),
                new TypeToken<Map<String, String>>() { }.getType());
        Licence licence = new Licence(keys,
                System.currentTimeMillis() + answer.get("licenseDurationRemaining").getAsLong() * 1000,
                answer.get("playbackDurationRemaining").getAsLong());
        Session session = session(scope);
        session.licence = licence;
        session.keySetId = keySetId;
        // Offline licences live only in this static map in process memory, so they are lost when
        // the process ends, whereas the platform CDM stores offline licences on the device so they
        // can be restored later.
        OFFLINE_LICENCES.put(keySetId, licence);
        return keySetId.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public synchronized void restoreKeys(byte[] sessionId, byte[] keySetId) {
        Licence licence = OFFLINE_LICENCES.get(key(keySetId));
        if (licence == null) {
            throw new IllegalArgumentException("Licence hors ligne inconnue : " + key(keySetId));
        }
        Session session = session(sessionId);
        session.licence = licence;
        session.keySetId = key(keySetId);
    }

    /** Durées restantes (en secondes) de la licence de la session, sous les noms de Widevine. */
    @Override
    public synchronized Map<String, String> queryKeyStatus(byte[] sessionId) {
        Licence licence = session(sessionId).licence;
        if (licence == null) {
            throw new IllegalStateException("Aucune clé dans la session");
        }
        // Remaining licence time is counted down on the wall clock from the time of the response,
        // but the playback duration is returned unchanged however long the content has played,
        // whereas a Widevine CDM counts playback time down once playback starts.
        long licenseRemaining = Math.max(0, (licence.expiresAt - System.currentTimeMillis()) / 1000);
        Map<String, String> status = new HashMap<>();
        status.put("LicenseDurationRemaining", String.valueOf(licenseRemaining));
        // Une licence expirée ne permet plus aucune lecture.
        status.put("PlaybackDurationRemaining",
                String.valueOf(licenseRemaining == 0 ? 0 : licence.playbackDuration));
        return status;
    }

    private Session session(byte[] sessionId) {
        Session session = sessions.get(key(sessionId));
        if (session == null) {
            throw new IllegalStateException("Session DRM inconnue ou fermée");
        }
        return session;
    }

    private static String key(byte[] id) {
        return new String(id, StandardCharsets.UTF_8);
    }

    private static final class Session {
        Licence licence;
        String keySetId;
    }

    private static final class Licence {
        final Map<String, String> keys;
        /** Fin de validité, en millisecondes depuis l'epoch. */
        final long expiresAt;
        /** Durée de lecture accordée, en secondes. */
        final long playbackDuration;

        Licence(Map<String, String> keys, long expiresAt, long playbackDuration) {
            this.keys = keys;
            this.expiresAt = expiresAt;
            this.playbackDuration = playbackDuration;
        }
    }
}
