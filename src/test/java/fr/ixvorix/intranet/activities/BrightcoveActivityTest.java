package fr.ixvorix.intranet.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import fr.ixvorix.intranet.R;

/**
 * Le lien vidéo d'un article (https://videos.example/player?liveid=1001) ouvre le lecteur, qui
 * cherche la vidéo au catalogue du serveur de remplacement et lit sa source MP4 la plus haute.
 */
@RunWith(RobolectricTestRunner.class)
public class BrightcoveActivityTest {

    @Test
    public void videoLinkPlaysItsBestMp4Source() throws InterruptedException {
        Activity article = Robolectric.buildActivity(Activity.class).setup().get();
        Uri link = Uri.parse("https://videos.example/player?liveid=1001");
        BrightcoveActivity.newInstance(article, link.getQueryParameter("liveid"));
        Intent intent = shadowOf(article).getNextStartedActivity();

        BrightcoveActivity player = Robolectric.buildActivity(BrightcoveActivity.class, intent).setup().get();
        ShadowVideoView videoView = shadowOf((android.widget.VideoView) player.findViewById(R.id.brightcove_video_view));
        long end = System.currentTimeMillis() + 10000;
        while (videoView.getVideoURIString() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("https://videos.example/mp4/1001/720p.mp4", videoView.getVideoURIString());
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
        assertEquals("Le message du président", player.getSupportActionBar().getTitle());
    }
}
