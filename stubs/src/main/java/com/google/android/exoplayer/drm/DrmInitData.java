// Stand-in for ExoPlayer r1's DrmInitData: the DRM initialization data found in a stream, per DRM scheme (or for every scheme).
package com.google.android.exoplayer.drm;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class DrmInitData {

    private final Map<UUID, SchemeInitData> schemeInitData = new HashMap<>();
    private final SchemeInitData universalInitData;

    public DrmInitData() {
        this(null);
    }

    /** Données valables pour tous les systèmes DRM (cas du WebM). */
    public DrmInitData(SchemeInitData universalInitData) {
        this.universalInitData = universalInitData;
    }

    public void put(UUID schemeUuid, SchemeInitData initData) {
        schemeInitData.put(schemeUuid, initData);
    }

    /** Les données du système donné, ou null. */
    public SchemeInitData get(UUID schemeUuid) {
        SchemeInitData initData = schemeInitData.get(schemeUuid);
        return initData != null ? initData : universalInitData;
    }

    public static final class SchemeInitData {

        public final String mimeType;
        public final byte[] data;

        public SchemeInitData(String mimeType, byte[] data) {
            this.mimeType = mimeType;
            this.data = data;
        }
    }
}
