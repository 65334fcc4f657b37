/*
 * Plays one video fetched from the Brightcove catalog by the id passed in the intent. onCreate
 * sets up the toolbar, the player with its media controller and the loading wheel, then asks the
 * catalog for the video. The callback hides the wheel and either starts playback or shows the
 * error view. The video's name becomes the toolbar title once it arrives, and playback is stopped
 * in onDestroy.
 */
package fr.ixvorix.intranet.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveVideoView;

import fr.ixvorix.intranet.IntranetActivity;
import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.customviews.AllianzSimpleLoadingView;
import fr.ixvorix.intranet.utils.common.LogUtils;

/**
 * Lecteur vidéo : la vidéo dont l'id est donné est cherchée dans le catalogue Brightcove, puis sa
 * source MP4 est lue. Le nom de la vidéo devient le titre de l'écran.
 */
public class BrightcoveActivity extends IntranetActivity {

    public static final String EXTRA_VIDEO_ID = "BrightcoveActivity.VideoId";

    private BrightcoveVideoView mVideoView;

    /**
     * Starts this screen from any context; onCreate reads the id back from EXTRA_VIDEO_ID.
     */
    public static void newInstance(Context context, String videoId) {
        Intent intent = new Intent(context, BrightcoveActivity.class);
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brightcove);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title stays empty until onVideo supplies the video's name.
        getSupportActionBar().setTitle("");

        mVideoView = (BrightcoveVideoView) findViewById(R.id.brightcove_video_view);
        mVideoView.setMediaController(new MediaController(this));
        final AllianzSimpleLoadingView progressWheel = (AllianzSimpleLoadingView) findViewById(R.id.progress_wheel);
        final View errorMessage = findViewById(R.id.video_error);

        new Catalog().findVideoByID(getIntent().getStringExtra(EXTRA_VIDEO_ID), new VideoListener() {
            @Override
            public void onVideo(Video video) {
                progressWheel.stopRotationProgressBar();
                progressWheel.setVisibility(View.GONE);
                getSupportActionBar().setTitle(video.getProperties().get(Video.NAME));
                // add returns false when the view cannot take the video, and the error view is
                // then shown instead of playing.
                if (mVideoView.add(video)) {
                    mVideoView.start();
                } else {
                    errorMessage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String error) {
                // A catalog failure ends the same way as an unplayable video: the wheel is hidden
                // and the error view is shown.
                LogUtils.e("BrightcoveActivity", error);
                progressWheel.stopRotationProgressBar();
                progressWheel.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the activity and its video view are torn down.
        mVideoView.stopPlayback();
        super.onDestroy();
    }
}
