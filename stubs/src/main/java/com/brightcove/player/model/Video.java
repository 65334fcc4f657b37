// Stand-in for the Brightcove SDK's Video: a catalog video's properties and sources.
package com.brightcove.player.model;

import com.brightcove.player.media.DeliveryType;

import java.util.List;
import java.util.Map;

public class Video {

    public static final String NAME = "name";

    private final Map<String, String> properties;
    private final List<Source> sources;

    public Video(Map<String, String> properties, List<Source> sources) {
        this.properties = properties;
        this.sources = sources;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    /** La source du type donné au plus haut débit, ou null. */
    public Source findHighQualitySource(DeliveryType deliveryType) {
        Source best = null;
        for (Source source : sources) {
            if (source.getDeliveryType() == deliveryType
                    && (best == null || source.getBitRate() > best.getBitRate())) {
                best = source;
            }
        }
        return best;
    }
}
