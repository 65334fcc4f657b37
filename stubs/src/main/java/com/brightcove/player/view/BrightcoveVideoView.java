// Stand-in for the Brightcove SDK's BrightcoveVideoView: an Android VideoView that plays a video's best MP4 source.
package com.brightcove.player.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;

public class BrightcoveVideoView extends VideoView {

    public BrightcoveVideoView(Context context) {
        super(context);
    }

    public BrightcoveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Prépare la lecture de la source MP4 au plus haut débit de la vidéo ; faux s'il n'y en a pas. */
    public boolean add(Video video) {
        Source source = video.findHighQualitySource(DeliveryType.MP4);
        if (source == null) {
            return false;
        }
        setVideoURI(Uri.parse(source.getUrl()));
        return true;
    }
}
