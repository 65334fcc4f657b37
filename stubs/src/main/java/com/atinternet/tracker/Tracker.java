// Stand-in for the AT Internet tracker: configuration, business objects waiting for a hit, dispatcher.
package com.atinternet.tracker;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Marqueur d'audience : les hits sont écrits dans le journal (tag "ATInternet"), rien ne sort de
 * la machine.
 */
public class Tracker {

    final HashMap<String, Object> configuration = new HashMap<>();

    /** Objets en attente d'envoi, par identifiant et dans l'ordre d'ajout. */
    private final LinkedHashMap<String, BusinessObject> businessObjects = new LinkedHashMap<>();

    private final Dispatcher dispatcher = new Dispatcher(this);

    public Tracker(Context context) {
    }

    /**
     * @param override true : remplace toute la configuration ; false : complète l'actuelle
     */
    public void setConfig(HashMap<String, Object> config, boolean override,
                          SetConfigCallback callback) {
        if (override) {
            configuration.clear();
        }
        configuration.putAll(config);
        if (callback != null) {
            callback.setConfigEnd();
        }
    }

    public Screens Screens() {
        return new Screens(this);
    }

    public CustomVars CustomVars() {
        return new CustomVars(this);
    }

    LinkedHashMap<String, BusinessObject> getBusinessObjects() {
        return businessObjects;
    }

    Dispatcher getDispatcher() {
        return dispatcher;
    }
}
