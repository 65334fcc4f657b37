// Stand-in for ExoPlayer r1's DASH Representation: one encoding of a stream, its base URL and initialization segment.
package com.google.android.exoplayer.dash.mpd;

import com.google.android.exoplayer.chunk.Format;

public class Representation {

    public final Format format;
    public final String baseUrl;
    private final RangedUri initializationUri;

    public Representation(Format format, String baseUrl, RangedUri initializationUri) {
        this.format = format;
        this.baseUrl = baseUrl;
        this.initializationUri = initializationUri;
    }

    /** Le segment d'initialisation, ou null si le manifeste n'en donne pas. */
    public RangedUri getInitializationUri() {
        return initializationUri;
    }

    public String getCacheKey() {
        return baseUrl + "." + format.id;
    }
}
