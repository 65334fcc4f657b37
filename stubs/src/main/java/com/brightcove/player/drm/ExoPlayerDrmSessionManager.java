// Stand-in for the Brightcove SDK's ExoPlayerDrmSessionManager: opens DRM sessions on the playback looper and runs the key requests of its mode (query, download or renewal, release), telling its EventListener.
package com.brightcove.player.drm;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.drm.DrmInitData;
import com.google.android.exoplayer.drm.ExoMediaCrypto;
import com.google.android.exoplayer.drm.ExoMediaDrm;
import com.google.android.exoplayer.drm.MediaDrmCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ExoPlayerDrmSessionManager<T extends ExoMediaCrypto> {

    /** Restaure les clés d'une licence hors ligne pour lire son état. */
    public static final int MODE_QUERY = 1;
    /** Télécharge une licence hors ligne, ou renouvelle celle dont l'identifiant est donné. */
    public static final int MODE_DOWNLOAD = 2;
    /** Libère la licence hors ligne dont l'identifiant est donné. */
    public static final int MODE_RELEASE = 3;

    public interface EventListener {
        void onDrmKeysLoaded();

        void onDrmSessionManagerError(Exception e);

        void onDrmKeysRestored();

        void onDrmKeysRemoved();
    }

    public final MediaDrmCallback callback;
    private final UUID uuid;
    private final ExoMediaDrm<T> mediaDrm;
    private final HashMap<String, String> optionalKeyRequestParameters;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private Handler playbackHandler;
    private int mode;
    private volatile byte[] offlineLicenseKeySetId;
    private volatile Session openSession;

    public ExoPlayerDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
                                      HashMap<String, String> optionalKeyRequestParameters,
                                      Handler eventHandler, EventListener eventListener) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /** Le looper sur lequel les sessions sont ouvertes et les demandes de clés faites. */
    public void setPlaybackLooper(Looper playbackLooper) {
        playbackHandler = new Handler(playbackLooper);
    }

    public void setMode(int mode, byte[] offlineLicenseKeySetId) {
        this.mode = mode;
        this.offlineLicenseKeySetId = offlineLicenseKeySetId;
    }

    /**
     * Ouvre une session dans le mode choisi. Le travail se fait sur le looper de lecture : la
     * session est rendue tout de suite, l'EventListener dit quand elle a abouti ou échoué.
     */
    public DrmSession<T> acquireSession(final DrmInitData drmInitData) {
        final Session session = new Session();
        final int sessionMode = mode;
        openSession = session;
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                open(session, sessionMode, drmInitData);
            }
        });
        return session;
    }

    public void releaseSession(DrmSession<T> drmSession) {
        Session session = (Session) drmSession;
        if (session.sessionId != null) {
            mediaDrm.closeSession(session.sessionId);
            session.sessionId = null;
        }
        if (openSession == session) {
            openSession = null;
        }
    }

    /** L'identifiant du jeu de clés obtenu par le dernier téléchargement ; null après une libération. */
    public byte[] getOfflineLicenseKeySetId() {
        return offlineLicenseKeySetId;
    }

    /** L'état des clés de la session ouverte, ou null sans session ouverte avec des clés. */
    Map<String, String> queryKeyStatus() {
        Session session = openSession;
        return session == null || session.error != null || session.sessionId == null
                ? null : mediaDrm.queryKeyStatus(session.sessionId);
    }

    private void open(Session session, int sessionMode, DrmInitData drmInitData) {
        try {
            session.sessionId = mediaDrm.openSession();
            if (sessionMode == MODE_QUERY) {
                mediaDrm.restoreKeys(session.sessionId, offlineLicenseKeySetId);
                post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onDrmKeysRestored();
                    }
                });
            } else if (sessionMode == MODE_DOWNLOAD) {
                ExoMediaDrm.KeyRequest request;
                if (offlineLicenseKeySetId == null) {
                    DrmInitData.SchemeInitData schemeInitData =
                            drmInitData == null ? null : drmInitData.get(uuid);
                    if (schemeInitData == null) {
                        throw new IllegalStateException("Pas de données d'initialisation pour " + uuid);
                    }
                    request = mediaDrm.getKeyRequest(session.sessionId, schemeInitData.data,
                            schemeInitData.mimeType, ExoMediaDrm.KEY_TYPE_OFFLINE,
                            optionalKeyRequestParameters);
                } else {
                    // Renouvellement : les clés de la licence gardée sont restaurées, puis
                    // redemandées au serveur.
                    mediaDrm.restoreKeys(session.sessionId, offlineLicenseKeySetId);
                    request = mediaDrm.getKeyRequest(session.sessionId, null, null,
                            ExoMediaDrm.KEY_TYPE_OFFLINE, optionalKeyRequestParameters);
                }
                offlineLicenseKeySetId = mediaDrm.provideKeyResponse(session.sessionId,
                        callback.executeKeyRequest(uuid, request));
                post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onDrmKeysLoaded();
                    }
                });
            } else if (sessionMode == MODE_RELEASE) {
                ExoMediaDrm.KeyRequest request = mediaDrm.getKeyRequest(offlineLicenseKeySetId,
                        null, null, ExoMediaDrm.KEY_TYPE_RELEASE, optionalKeyRequestParameters);
                mediaDrm.provideKeyResponse(offlineLicenseKeySetId,
                        callback.executeKeyRequest(uuid, request));
                offlineLicenseKeySetId = null;
                post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onDrmKeysRemoved();
                    }
                });
            } else {
                throw new IllegalStateException("Mode DRM non pris en charge : " + sessionMode);
            }
        } catch (final Exception e) {
            session.error = new DrmSession.DrmSessionException(e);
            post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onDrmSessionManagerError(e);
                }
            });
        }
    }

    private void post(Runnable event) {
        eventHandler.post(event);
    }

    private final class Session implements DrmSession<T> {
        volatile byte[] sessionId;
        volatile DrmSessionException error;

        @Override
        public DrmSessionException getError() {
            return error;
        }
    }
}
