// Stand-in for ExoPlayer r1's MediaDrmCallback: carries a DRM key request to the licence server.
package com.google.android.exoplayer.drm;

import java.util.UUID;

public interface MediaDrmCallback {

    /** Envoie la demande de clés et renvoie la réponse du serveur de licences. */
    byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception;
}
