// Stand-in for ExoPlayer r1's chunk Format: a representation's id and mime type.
package com.google.android.exoplayer.chunk;

public class Format {

    public final String id;
    public final String mimeType;

    public Format(String id, String mimeType) {
        this.id = id;
        this.mimeType = mimeType;
    }
}
