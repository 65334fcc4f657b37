/*
 * Forwards debug, info and error messages to android.util.Log, each through the private tag()
 * helper, so every level shares one fallback tag.
 */
package fr.ixvorix.intranet.utils.common;

import android.util.Log;

/**
 * Journalisation de l'application ; un tag null est remplacé par le tag par défaut.
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "Intranet";

    private static String tag(String tag) {
        return tag != null ? tag : DEFAULT_TAG;
    }

    public static void d(String tag, String message) {
        Log.d(tag(tag), message);
    }

    public static void i(String tag, String message) {
        Log.i(tag(tag), message);
    }

    public static void e(String tag, String message) {
        Log.e(tag(tag), message);
    }

    /**
     * The throwable overload lets Log append the stack trace after the message.
     */
    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag(tag), message, throwable);
    }
}
