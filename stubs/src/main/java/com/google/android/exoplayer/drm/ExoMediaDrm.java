// Stand-in for ExoPlayer r1's ExoMediaDrm: a DRM system's sessions, key requests and keys.
package com.google.android.exoplayer.drm;

import android.media.DeniedByServerException;
import android.media.MediaDrm;

import java.util.HashMap;
import java.util.Map;

public interface ExoMediaDrm<T extends ExoMediaCrypto> {

    int KEY_TYPE_OFFLINE = MediaDrm.KEY_TYPE_OFFLINE;
    int KEY_TYPE_RELEASE = MediaDrm.KEY_TYPE_RELEASE;

    byte[] openSession();

    void closeSession(byte[] sessionId);

    /**
     * @param scope   la session (demande de licence ou renouvellement), ou l'identifiant du jeu de
     *                clés à libérer (KEY_TYPE_RELEASE)
     * @param init    les données d'initialisation du flux, null pour un renouvellement ou une
     *                libération
     */
    KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
                             HashMap<String, String> optionalParameters);

    /** Donne la réponse du serveur ; renvoie l'identifiant du jeu de clés hors ligne, ou null. */
    byte[] provideKeyResponse(byte[] scope, byte[] response) throws DeniedByServerException;

    void restoreKeys(byte[] sessionId, byte[] keySetId);

    Map<String, String> queryKeyStatus(byte[] sessionId);

    final class KeyRequest {

        private final byte[] data;

        public KeyRequest(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }
    }
}
