// Stand-in for the Brightcove SDK's DrmUtil: the HTTP data source for DRM downloads, and the remaining durations of a session's licence.
package com.brightcove.player.drm;

import android.util.Pair;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultHttpDataSource;

import java.util.Map;

public final class DrmUtil {

    private DrmUtil() {
    }

    public static DataSource createHttpDataSource() {
        return new DefaultHttpDataSource();
    }

    /**
     * Durées restantes (licence, lecture), en secondes, de la licence de la session ouverte ;
     * (0, 0) sans session ouverte avec des clés.
     */
    public static Pair<Long, Long> getLicenseDuration(ExoPlayerDrmSessionManager<?> sessionManager) {
        Map<String, String> keyStatus = sessionManager.queryKeyStatus();
        if (keyStatus == null) {
            return new Pair<>(0L, 0L);
        }
        return new Pair<>(Long.parseLong(keyStatus.get("LicenseDurationRemaining")),
                Long.parseLong(keyStatus.get("PlaybackDurationRemaining")));
    }
}
