// Stand-in for the Brightcove SDK's DeliveryType: how a source is delivered.
package com.brightcove.player.media;

public enum DeliveryType {
    MP4,
    DASH,
    UNKNOWN
}
