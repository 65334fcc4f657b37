// Stand-in for the Brightcove SDK's Convert: object to JSON.
package com.brightcove.player.util;

import com.google.gson.Gson;

public final class Convert {

    private Convert() {
    }

    public static String toJsonString(Object object) {
        return new Gson().toJson(object);
    }
}
