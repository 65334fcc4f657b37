// Stand-in for the Brightcove SDK's CustomerRightsToken: the rights asked of the licence server (sent as JSON).
package com.brightcove.player.drm;

public class CustomerRightsToken {

    /** Durée de validité demandée pour la licence, en secondes (0 : celle du serveur). */
    private final long licenseDuration;
    /** Durée de lecture demandée, en secondes (0 : celle du serveur). */
    private final long playDuration;

    public CustomerRightsToken(long licenseDuration, long playDuration) {
        this.licenseDuration = licenseDuration;
        this.playDuration = playDuration;
    }
}
