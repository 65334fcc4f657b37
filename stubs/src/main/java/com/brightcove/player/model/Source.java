// Stand-in for the Brightcove SDK's Source: one way to get a video (its URL, delivery type, bit rate, licence URL) as properties.
package com.brightcove.player.model;

import com.brightcove.player.media.DeliveryType;

import java.util.Map;

public class Source {

    public static final String URL = "url";
    public static final String DELIVERY_TYPE = "deliveryType";
    public static final String BIT_RATE = "bitRate";

    private final Map<String, String> properties;

    public Source(Map<String, String> properties) {
        this.properties = properties;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public String getUrl() {
        return properties.get(URL);
    }

    DeliveryType getDeliveryType() {
        for (DeliveryType deliveryType : DeliveryType.values()) {
            if (deliveryType.name().equals(properties.get(DELIVERY_TYPE))) {
                return deliveryType;
            }
        }
        return DeliveryType.UNKNOWN;
    }

    int getBitRate() {
        try {
            return Integer.parseInt(properties.get(BIT_RATE));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
