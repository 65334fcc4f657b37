// Stand-in for ExoPlayer r1's Extractor: reads a container's initialization data.
package com.google.android.exoplayer.extractor;

import com.google.android.exoplayer.drm.DrmInitData;

import java.io.IOException;
import java.io.InputStream;

public interface Extractor {

    /** Lit le flux ; renvoie les données d'initialisation DRM trouvées, ou null. */
    DrmInitData read(InputStream input) throws IOException;
}
