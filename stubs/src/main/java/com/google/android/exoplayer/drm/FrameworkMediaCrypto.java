// Stand-in for ExoPlayer r1's FrameworkMediaCrypto: the crypto kind of the device's DRM (FrameworkMediaDrm).
package com.google.android.exoplayer.drm;

public final class FrameworkMediaCrypto implements ExoMediaCrypto {
}
