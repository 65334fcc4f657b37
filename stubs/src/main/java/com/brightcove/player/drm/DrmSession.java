// Stand-in for the Brightcove SDK's DrmSession: a DRM session opened by ExoPlayerDrmSessionManager, and its error.
package com.brightcove.player.drm;

import com.google.android.exoplayer.drm.ExoMediaCrypto;

public interface DrmSession<T extends ExoMediaCrypto> {

    /** L'erreur qui a fait échouer la session, ou null. */
    DrmSessionException getError();

    class DrmSessionException extends Exception {

        public DrmSessionException(Throwable cause) {
            super(cause);
        }
    }
}
