// Stand-in for ExoPlayer r1's DataSpec: which bytes of which URI to read.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

public final class DataSpec {

    /** Longueur inconnue : lire jusqu'à la fin. */
    public static final long LENGTH_UNBOUNDED = -1;

    public final Uri uri;
    public final long position;
    public final long length;
    public final String key;

    public DataSpec(Uri uri) {
        this(uri, 0, LENGTH_UNBOUNDED, null);
    }

    public DataSpec(Uri uri, long position, long length, String key) {
        // Unchecked; ExoPlayer rejects negative positions.
        this.uri = uri;
        this.position = position;
        this.length = length;
        this.key = key;
    }
}
