// Stand-in for ExoPlayer r1's WebmExtractor: scans the EBML elements down to a track's ContentEncKeyID and gives it as DRM init data for every scheme.
package com.google.android.exoplayer.extractor.webm;

import com.google.android.exoplayer.drm.DrmInitData;
import com.google.android.exoplayer.extractor.Extractor;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class WebmExtractor implements Extractor {

    private static final long ID_SEGMENT = 0x18538067;
    private static final long ID_TRACKS = 0x1654AE6B;
    private static final long ID_TRACK_ENTRY = 0xAE;
    private static final long ID_CONTENT_ENCODINGS = 0x6D80;
    private static final long ID_CONTENT_ENCODING = 0x6240;
    private static final long ID_CONTENT_ENCRYPTION = 0x5035;
    private static final long ID_CONTENT_ENC_KEY_ID = 0x47E2;
    private static final long ID_CLUSTER = 0x1F43B675;

    /**
     * This stops at the first ContentEncKeyID or Cluster and never reads media samples, unlike the
     * library's extractor.
     */
    @Override
    public DrmInitData read(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(input);
        // Lecture à plat : on entre dans les éléments maîtres qui mènent à la clé, on saute les
        // autres, et on s'arrête aux premières données médias.
        while (true) {
            long id = readVarint(in, false);
            if (id == -1 || id == ID_CLUSTER) {
                return null;
            }
            long size = readVarint(in, true);
            if (id == ID_CONTENT_ENC_KEY_ID) {
                byte[] keyId = new byte[(int) size];
                in.readFully(keyId);
                return new DrmInitData(new DrmInitData.SchemeInitData("video/webm", keyId));
            } else if (id != ID_SEGMENT && id != ID_TRACKS && id != ID_TRACK_ENTRY
                    && id != ID_CONTENT_ENCODINGS && id != ID_CONTENT_ENCODING
                    && id != ID_CONTENT_ENCRYPTION) {
                in.skipNBytes(size);
            }
        }
    }

    /**
     * Lit un entier EBML de longueur variable ; -1 en fin de flux.
     *
     * @param removeMarker vrai pour une taille (le bit de longueur est retiré), faux pour un
     *                     identifiant (gardé tel quel)
     */
    private static long readVarint(DataInputStream in, boolean removeMarker) throws IOException {
        int first = in.read();
        if (first == -1) {
            return -1;
        }
        if (first == 0) {
            throw new IOException("Entier EBML invalide");
        }
        int length = Integer.numberOfLeadingZeros(first) - 23;
        long value = removeMarker ? first & (0xFF >> length) : first;
        for (int i = 1; i < length; i++) {
            value = (value << 8) | in.readUnsignedByte();
        }
        return value;
    }
}
