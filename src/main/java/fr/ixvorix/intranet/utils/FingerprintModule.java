package fr.ixvorix.intranet.utils;

import android.content.Context;

/**
 * Module d'empreinte de l'application, créé dans le constructeur d'IntranetApplication avant que
 * le singleton ne soit affecté : il ne garde que le contexte reçu et n'appelle pas getInstance().
 */
public class FingerprintModule {

    /**
     * Keep construction to field assignments; nothing here may reach the application singleton.
     */
    private final Context mContext;

    public FingerprintModule(Context context) {
        mContext = context;
    }
}
