/*
 * Reads a bundled JSON asset into a String by copying its stream through a 4 KB buffer into
 * memory, decoding it as UTF-8 and closing the stream in the finally block.
 */
package fr.ixvorix.intranet.utils.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * Lit l'asset "name.json" en UTF-8 ; null s'il est absent ou illisible.
     */
    public static String loadJSONFromAsset(Context context, String name) {
        InputStream is = null;
        try {
            is = context.getAssets().open(name + ".json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 only at the end of the stream, and only the first read bytes are
            // written.
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding after all bytes are collected keeps a multibyte character that spans two
            // reads intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.e("Utils", "loadJSONFromAsset " + name, e);
            return null;
        } finally {
            // is stays null if open() threw, so only an opened stream is closed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
