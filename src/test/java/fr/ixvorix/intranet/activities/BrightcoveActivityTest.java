/*
 * Follows an article's video link through to the player. The article body's web client is given
 * the link. The next activity started must be the player, carrying the link's liveid as its video
 * id. Once the player's VideoView has a URI, the test checks the chosen MP4 source, that playback
 * has started, and the action bar title.
 */
package fr.ixvorix.intranet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import fr.ixvorix.intranet.AppDriver;
import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.activities.actu.DetailArticleActivity;
import fr.ixvorix.intranet.activities.actu.DetailArticleTest;

/**
 * Le lien vidéo d'un article (https://videos.example/player?liveid=1001) ouvre le lecteur, qui
 * cherche la vidéo au catalogue du serveur de remplacement et lit sa source MP4 la plus haute.
 */
@RunWith(RobolectricTestRunner.class)
public class BrightcoveActivityTest {

    @Test
    public void videoLinkPlaysItsBestMp4Source() {
        DetailArticleActivity article = DetailArticleTest.openArticle(AppDriver.signIn(), DetailArticleTest.ARTICLE_501);
        WebView body = (WebView) article.findViewById(R.id.detailArticleCorps);
        // True means the web client took the link over rather than letting the WebView load it,
        // and that is what starts the player.
        assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "https://videos.example/player?liveid=1001"));

        BrightcoveActivity player = AppDriver.next(BrightcoveActivity.class);
        assertEquals("1001", player.getIntent().getStringExtra(BrightcoveActivity.EXTRA_VIDEO_ID));
        ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.brightcove_video_view));
        // The URI is read only once it is non-null, so the catalogue lookup has time to finish
        // before the source and play state are checked.
        AppDriver.waitFor("video", () -> videoView.getVideoURIString() != null);

        assertEquals("https://videos.example/mp4/1001/720p.mp4", videoView.getVideoURIString());
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
        assertEquals("Le message du président", player.getSupportActionBar().getTitle());
    }
}
