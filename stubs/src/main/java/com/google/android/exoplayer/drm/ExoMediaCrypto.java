// Stand-in for ExoPlayer r1's ExoMediaCrypto: the kind of crypto object a DRM system gives to decoders.
package com.google.android.exoplayer.drm;

public interface ExoMediaCrypto {
}
