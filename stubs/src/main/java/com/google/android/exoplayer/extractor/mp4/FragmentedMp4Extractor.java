// Stand-in for ExoPlayer r1's FragmentedMp4Extractor: walks the MP4 boxes (into 'moov') and gives the 'pssh' boxes as DRM init data.
package com.google.android.exoplayer.extractor.mp4;

import com.google.android.exoplayer.drm.DrmInitData;
import com.google.android.exoplayer.extractor.Extractor;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.UUID;

public final class FragmentedMp4Extractor implements Extractor {

    private static final int TYPE_MOOV = 0x6D6F6F76;
    private static final int TYPE_PSSH = 0x70737368;

    /**
     * Only 'pssh' boxes are kept and every other box is skipped, so no track or sample is read,
     * unlike the library's extractor.
     */
    @Override
    public DrmInitData read(InputStream input) throws IOException {
        DrmInitData drmInitData = new DrmInitData();
        return readBoxes(new DataInputStream(input), Long.MAX_VALUE, drmInitData) ? drmInitData : null;
    }

    /**
     * Lit les boîtes contenues dans available octets (Long.MAX_VALUE : jusqu'à la fin du flux).
     *
     * @return vrai si au moins une boîte 'pssh' a été trouvée
     */
    private static boolean readBoxes(DataInputStream in, long available, DrmInitData drmInitData)
            throws IOException {
        boolean found = false;
        while (available > 0) {
            long size;
            try {
                size = in.readInt() & 0xFFFFFFFFL;
            } catch (EOFException e) {
                break;
            }
            int type = in.readInt();
            int headerSize = 8;
            if (size == 1) {
                size = in.readLong();
                headerSize = 16;
            }
            // Une taille 0 : la boîte va jusqu'à la fin du flux.
            long bodySize = size == 0 ? Long.MAX_VALUE : size - headerSize;
            if (type == TYPE_MOOV) {
                found |= readBoxes(in, bodySize, drmInitData);
            } else if (type == TYPE_PSSH) {
                byte[] body = new byte[(int) bodySize];
                in.readFully(body);
                // Version et drapeaux (4 octets), puis l'identifiant du système DRM.
                ByteBuffer systemId = ByteBuffer.wrap(body, 4, 16);
                UUID uuid = new UUID(systemId.getLong(), systemId.getLong());
                byte[] box = ByteBuffer.allocate(8 + body.length)
                        .putInt(8 + body.length).putInt(TYPE_PSSH).put(body).array();
                drmInitData.put(uuid, new DrmInitData.SchemeInitData("video/mp4", box));
                found = true;
            } else if (size != 0) {
                in.skipNBytes(bodySize);
            }
            available = size == 0 ? 0 : available - size;
        }
        return found;
    }
}
