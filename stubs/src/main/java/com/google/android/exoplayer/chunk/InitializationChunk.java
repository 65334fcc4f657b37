// Stand-in for ExoPlayer r1's InitializationChunk: loads a representation's initialization segment and keeps the DRM init data its extractor finds.
package com.google.android.exoplayer.chunk;

import com.google.android.exoplayer.drm.DrmInitData;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSourceInputStream;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;

public class InitializationChunk {

    private final DataSource dataSource;
    private final DataSpec dataSpec;
    private final ChunkExtractorWrapper extractorWrapper;
    private DrmInitData drmInitData;

    /**
     * @param trigger la raison du chargement (non utilisée ici)
     * @param format  le format de la représentation (non utilisé ici)
     */
    public InitializationChunk(DataSource dataSource, DataSpec dataSpec, int trigger, Format format,
                               ChunkExtractorWrapper extractorWrapper) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
        this.extractorWrapper = extractorWrapper;
    }

    public void load() throws IOException, InterruptedException {
        DataSourceInputStream input = new DataSourceInputStream(dataSource, dataSpec);
        try {
            input.open();
            drmInitData = extractorWrapper.read(input);
        } finally {
            input.close();
        }
    }

    public boolean hasDrmInitData() {
        return drmInitData != null;
    }

    public DrmInitData getDrmInitData() {
        return drmInitData;
    }
}
