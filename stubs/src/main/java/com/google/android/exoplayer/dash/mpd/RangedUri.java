// Stand-in for ExoPlayer r1's RangedUri: a byte range of a URI relative to a base URL.
package com.google.android.exoplayer.dash.mpd;

import android.net.Uri;

import java.net.URI;

public final class RangedUri {

    public final long start;
    /** Longueur en octets, ou -1 jusqu'à la fin. */
    public final long length;
    private final String referenceUri;

    public RangedUri(String referenceUri, long start, long length) {
        this.referenceUri = referenceUri;
        this.start = start;
        this.length = length;
    }

    /** L'URI résolue par rapport à baseUrl (l'URI telle quelle si baseUrl est null). */
    public Uri resolveUri(String baseUrl) {
        return Uri.parse(baseUrl == null ? referenceUri : URI.create(baseUrl).resolve(referenceUri).toString());
    }
}
