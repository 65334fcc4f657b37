/*
 * Runs one licence through its whole life. findVideo fetches the video from the catalog, polling
 * the main looper until a listener callback arrives. A Widevine helper then downloads a licence
 * for the video's DASH manifest, and the test checks the durations, renewal, release, and that a
 * released licence can no longer be renewed. releaseResources runs in finally, so the helper is
 * freed even when an assertion fails.
 */
package com.brightcove.player.drm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Pair;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Video;
import com.google.android.exoplayer.drm.FrameworkMediaCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Licence hors ligne d'une vidéo DASH du serveur de remplacement (videos.json, vidéo 1001) :
 * téléchargée avec un jeton de droits d'une heure et dix minutes de lecture, lue, renouvelée,
 * libérée.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineLicenseHelperTest {

    @Test
    public void licenceIsDownloadedRenewedReadAndReleased() throws Exception {
        Video video = findVideo("1001");
        OfflineLicenseHelper<FrameworkMediaCrypto> helper = OfflineLicenseHelper.newWidevineInstance(video);
        try {
            String manifestUrl = video.findHighQualitySource(DeliveryType.DASH).getUrl();
            // The two token values reappear below: the remaining licence time is checked against
            // the first and the playback time against the second.
            byte[] keySetId = helper.downloadLicense(manifestUrl, new CustomerRightsToken(3600, 600));
            assertNotNull(keySetId);

            Pair<Long, Long> remaining = helper.getRemainingLicenseDuration(keySetId);
            // The licence clock runs from the download, so the range from 3500 to 3600 allows up
            // to 100 seconds to have elapsed.
            assertTrue("licence : " + remaining.first, remaining.first > 3500 && remaining.first <= 3600);
            assertEquals(600L, (long) remaining.second);

            // Renewal returns the same key set id and restores nearly the full duration.
            assertArrayEquals(keySetId, helper.renewLicense(keySetId));
            assertTrue(helper.getRemainingLicenseDuration(keySetId).first > 3500);

            // Release returns null here; afterwards the remaining licence time reads 0.
            assertNull(helper.releaseLicense(keySetId));
            assertEquals(0L, (long) helper.getRemainingLicenseDuration(keySetId).first);
            try {
                helper.renewLicense(keySetId);
                fail("licence libérée renouvelée");
            } catch (DrmSession.DrmSessionException expected) {
                // la licence n'existe plus
            }
        } finally {
            helper.releaseResources();
        }
    }

    private static Video findVideo(String videoId) throws InterruptedException {
        // Single-element arrays let the anonymous listener hand back results, since the locals it
        // captures must be effectively final.
        final Video[] found = new Video[1];
        final String[] error = new String[1];
        new Catalog().findVideoByID(videoId, new VideoListener() {
            @Override
            public void onVideo(Video video) {
                found[0] = video;
            }

            @Override
            public void onError(String message) {
                error[0] = message;
            }
        });
        // The catalog's callbacks run only when Robolectric idles the main looper, so it is idled
        // every 20 ms for up to 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (found[0] == null && error[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the catalog fails, the test fails here with its message; a timeout with neither
        // callback fails on the null video instead.
        assertNull(error[0]);
        assertNotNull(found[0]);
        return found[0];
    }
}
