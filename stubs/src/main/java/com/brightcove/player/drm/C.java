// Stand-in for the Brightcove SDK's DRM constants: the Widevine system id.
package com.brightcove.player.drm;

import java.util.UUID;

public final class C {

    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private C() {
    }
}
