/*
 * Loads the text of a JSON asset by passing the name on to Utils.loadJSONFromAsset.
 */
package fr.ixvorix.intranet.utils;

import android.content.Context;

import fr.ixvorix.intranet.utils.common.Utils;

public class FileUtils {

    /**
     * Contenu de l'asset "name.json", ou null.
     */
    public static String loadJson(Context context, String name) {
        return Utils.loadJSONFromAsset(context, name);
    }
}
