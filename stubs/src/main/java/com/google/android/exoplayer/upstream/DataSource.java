// Stand-in for ExoPlayer r1's DataSource: a source of bytes opened on a DataSpec.
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface DataSource {

    /** Ouvre la source ; renvoie la longueur annoncée, ou {@link DataSpec#LENGTH_UNBOUNDED}. */
    long open(DataSpec dataSpec) throws IOException;

    /** Lit au plus readLength octets ; -1 en fin de flux. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
