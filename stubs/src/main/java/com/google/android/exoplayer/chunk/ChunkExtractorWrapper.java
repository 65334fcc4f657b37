// Stand-in for ExoPlayer r1's ChunkExtractorWrapper: hands a chunk's bytes to its extractor.
package com.google.android.exoplayer.chunk;

import com.google.android.exoplayer.drm.DrmInitData;
import com.google.android.exoplayer.extractor.Extractor;

import java.io.IOException;
import java.io.InputStream;

public class ChunkExtractorWrapper {

    private final Extractor extractor;

    public ChunkExtractorWrapper(Extractor extractor) {
        this.extractor = extractor;
    }

    DrmInitData read(InputStream input) throws IOException {
        return extractor.read(input);
    }
}
