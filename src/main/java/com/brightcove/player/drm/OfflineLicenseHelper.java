/*
 * Obtains, renews, releases and queries offline DASH licenses by driving an
 * ExoPlayerDrmSessionManager as if it were synchronous. A HandlerThread carries the session
 * manager's events, and every listener callback opens one shared ConditionVariable;
 * openBlockingKeyRequest closes it, sets the mode, acquires a session and blocks until one of
 * those callbacks fires. To get a license, the manifest is downloaded and parsed, the
 * initialization chunk of one representation is loaded to find DRM init data, and a download-mode
 * key request yields the key set ID. releaseResources stops the thread once the helper is no
 * longer needed.
 */
package com.brightcove.player.drm;

import android.media.UnsupportedSchemeException;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Pair;

import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.Convert;
import com.google.android.exoplayer.chunk.ChunkExtractorWrapper;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.chunk.InitializationChunk;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.BrightcoveMediaPresentationDescriptionParser;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.Period;
import com.google.android.exoplayer.dash.mpd.RangedUri;
import com.google.android.exoplayer.dash.mpd.Representation;
import com.google.android.exoplayer.drm.DrmInitData;
import com.google.android.exoplayer.drm.ExoMediaCrypto;
import com.google.android.exoplayer.drm.ExoMediaDrm;
import com.google.android.exoplayer.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer.drm.FrameworkMediaDrm;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer.extractor.webm.WebmExtractor;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSourceInputStream;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.util.Assertions;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OfflineLicenseHelper<T extends ExoMediaCrypto> {

    /**
     * Header key under which the Base64-encoded JSON customer rights token travels with key
     * requests.
     */
    private static final String CR_TOKEN_HEADER = "X-BC-CRT-CONFIG";
    /**
     * Closed by openBlockingKeyRequest and opened by the event listener, so each key request turns
     * into a call that waits for its outcome.
     */
    private final ConditionVariable conditionVariable;
    /**
     * Started in the constructor; its looper handles both the manager's events and its playback
     * looper, and releaseResources quits it.
     */
    private final HandlerThread handlerThread;
    private final ExoPlayerDrmSessionManager<T> drmSessionManager;

    public OfflineLicenseHelper(ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
                                HashMap<String, String> optionalKeyRequestParameters) {
        super();
        this.conditionVariable = new ConditionVariable();
        this.handlerThread = new HandlerThread("OfflineLicenseHelper");
        this.handlerThread.start();
        // Success and error events all open the condition so the blocked caller wakes; the caller
        // then reads the session's error to tell failure from success.
        ExoPlayerDrmSessionManager.EventListener eventListener = new ExoPlayerDrmSessionManager.EventListener() {
            public void onDrmKeysLoaded() {
                OfflineLicenseHelper.this.conditionVariable.open();
            }

            public void onDrmSessionManagerError(Exception e) {
                OfflineLicenseHelper.this.conditionVariable.open();
            }

            public void onDrmKeysRestored() {
                OfflineLicenseHelper.this.conditionVariable.open();
            }

            public void onDrmKeysRemoved() {
                OfflineLicenseHelper.this.conditionVariable.open();
            }
        };
        Looper newLooper = this.handlerThread.getLooper();
        Handler eventHandler = new Handler(newLooper);
        // Events are posted to the helper's own thread rather than the caller's, so a caller
        // blocked on the condition does not need its own looper to receive them.
        this.drmSessionManager = new ExoPlayerDrmSessionManager<>(C.WIDEVINE_UUID, mediaDrm,
                callback, optionalKeyRequestParameters, eventHandler, eventListener);
        this.drmSessionManager.setPlaybackLooper(newLooper);
    }

    /**
     * UnsupportedSchemeException comes from creating the framework MediaDrm.
     */
    public static OfflineLicenseHelper<FrameworkMediaCrypto> newWidevineInstance
            (MediaDrmCallback callback, HashMap<String, String> optionalKeyRequestParameters)
            throws UnsupportedSchemeException {
        return new OfflineLicenseHelper<>(new FrameworkMediaDrm(C.WIDEVINE_UUID), callback,
                optionalKeyRequestParameters);
    }

    /**
     * The license callback is built from the video properties plus those of its high-quality DASH
     * source; with no DASH source an empty map is used instead. Key request parameters stay null
     * here because downloadLicense supplies them per request.
     */
    public static OfflineLicenseHelper<FrameworkMediaCrypto> newWidevineInstance(@NonNull Video
                                                                                         video)
            throws UnsupportedSchemeException {
        Source dashSource = video.findHighQualitySource(DeliveryType.DASH);
        Map<String, String> sourceProperties;
        if(dashSource == null) {
            sourceProperties = Collections.emptyMap();
        } else {
            sourceProperties = dashSource.getProperties();
        }
        MediaDrmCallback drmCallback = WidevineMediaDrmCallback.create(video.getProperties(), sourceProperties);
        return newWidevineInstance(drmCallback, null);
    }

    /**
     * Stops the event thread started in the constructor.
     */
    public void releaseResources() {
        this.handlerThread.quit();
    }

    /**
     * The stream is closed in the finally block even when opening or parsing throws.
     */
    private static MediaPresentationDescription downloadManifest(String manifestUrl)
            throws IOException {
        DataSourceInputStream inputStream = new DataSourceInputStream(
                DrmUtil.createHttpDataSource(), new DataSpec(Uri.parse(manifestUrl)));

        MediaPresentationDescription manifest;
        try {
            inputStream.open();
            BrightcoveMediaPresentationDescriptionParser manifestParser = new BrightcoveMediaPresentationDescriptionParser();
            manifest = manifestParser.parse(manifestUrl, inputStream);
        } finally {
            inputStream.close();
        }
        return manifest;
    }

    /**
     * Only the first period and the first representation are probed, preferring the video
     * adaptation set and falling back to audio. With no period, no matching set, no
     * representations, no initialization URI or a chunk without DRM data, drmInitData stays null
     * and the method returns null without any key request.
     */
    @Nullable
    private byte[] downloadLicense(@NonNull MediaPresentationDescription manifest,
                                   @Nullable Map<String, String>
                                           optionalKeyRequestParameters)
            throws IOException, InterruptedException, DrmSession.DrmSessionException {
        DrmInitData drmInitData = null;
        if (manifest.getPeriodCount() >= 1) {
            Period period = manifest.getPeriod(0);
            int adaptationSetIndex =
                    period.getAdaptationSetIndex(AdaptationSet.TYPE_VIDEO);
            if (adaptationSetIndex == -1) {
                adaptationSetIndex = period.getAdaptationSetIndex(AdaptationSet.TYPE_AUDIO);
            }
            if (adaptationSetIndex != -1) {
                AdaptationSet adaptationSet = period.adaptationSets.get(adaptationSetIndex);
                if (!adaptationSet.representations.isEmpty()) {
                    Representation representation =
                            adaptationSet.representations.get(0);
                    InitializationChunk initializationChunk =
                            loadInitializationChunk(DrmUtil.createHttpDataSource(), representation);
                    if (initializationChunk != null && initializationChunk.hasDrmInitData()) {
                        drmInitData = initializationChunk.getDrmInitData();
                    }
                }
            }
        }

        // No key set ID is given, so the license is requested from the init data found in the
        // chunk.
        return drmInitData == null ? null : this.blockingKeyRequest(ExoPlayerDrmSessionManager.MODE_DOWNLOAD, null, drmInitData,
                optionalKeyRequestParameters);
    }


    /**
     * @param manifestUrl               Url of the DASH manifest
     * @param customerRightsToken       Needed by Brightcove
     * @return Encoded license
     * @throws IOException                 In case of IO error
     * @throws InterruptedException
     * @throws DrmSession.DrmSessionException In case of drm error
     */
    @Nullable
    public byte[] downloadLicense(String manifestUrl, @NonNull CustomerRightsToken customerRightsToken)
            throws IOException, InterruptedException, DrmSession.DrmSessionException {
        // The token is turned into JSON, its bytes Base64-encoded without line wrapping and stored
        // under the header key; openBlockingKeyRequest later hands this map to the callback as
        // optional headers.
        HashMap<String, String> keyRequestParameters = new HashMap<>();
        keyRequestParameters.put(CR_TOKEN_HEADER,
                Base64.encodeToString(Convert.toJsonString(customerRightsToken).getBytes(),
                        Base64.NO_WRAP));
        MediaPresentationDescription manifest = downloadManifest(manifestUrl);
        return downloadLicense(manifest, keyRequestParameters);
    }

    /**
     * A null key set ID fails the assertion instead of returning null, unlike releaseLicense.
     */
    @Nullable
    public byte[] renewLicense(byte[] offlineLicenseKeySetId) throws DrmSession.DrmSessionException {
        Assertions.checkNotNull(offlineLicenseKeySetId);
        // Uses the same mode as a first download, but with the stored key set ID in place of init
        // data.
        return this.blockingKeyRequest(ExoPlayerDrmSessionManager.MODE_DOWNLOAD, offlineLicenseKeySetId, null, null);
    }

    @Nullable
    public byte[] releaseLicense(@Nullable byte[] offlineLicenseKeySetId)
            throws DrmSession.DrmSessionException {
        // A null key set ID returns null without opening any session.
        return offlineLicenseKeySetId != null
                ? this.blockingKeyRequest(
                ExoPlayerDrmSessionManager.MODE_RELEASE, offlineLicenseKeySetId, null, null)
                : null;
    }

    /**
     * Durations are read from the session manager while the query session is still open, and the
     * session is released only afterwards.
     */
    public Pair<Long, Long> getRemainingLicenseDuration(byte[] offlineLicenseKeySetId) {
        Assertions.checkNotNull(offlineLicenseKeySetId);
        DrmSession<T> session = this.openBlockingKeyRequest(ExoPlayerDrmSessionManager.MODE_QUERY, offlineLicenseKeySetId, null, null);
        Pair<Long, Long> dur = DrmUtil.getLicenseDuration(this.drmSessionManager);
        this.drmSessionManager.releaseSession(session);
        return dur;

    }

    /**
     * Every key request path releases the session once it completes; the returned value is the key
     * set ID the manager reports after that release.
     */
    @Nullable
    private byte[] blockingKeyRequest(int type, @Nullable byte[] keySetId,
                                      @Nullable DrmInitData drmInitData,
                                      @Nullable Map<String, String> optionalKeyRequestParameters)
            throws DrmSession.DrmSessionException {
        DrmSession<T> session = this.openBlockingKeyRequest(type, keySetId, drmInitData,
                optionalKeyRequestParameters);
        // A failed session is released before the error is thrown.
        DrmSession.DrmSessionException error = session.getError();
        if (error != null) {
            this.drmSessionManager.releaseSession(session);
            throw error;
        } else {
            this.drmSessionManager.releaseSession(session);
            return this.drmSessionManager.getOfflineLicenseKeySetId();
        }
    }

    private DrmSession<T> openBlockingKeyRequest(int type, @Nullable byte[] keySetId,
                                                 @Nullable DrmInitData drmInitData,
                                                 @Nullable Map<String, String>
                                                         optionalKeyRequestParameters) {
        // Each request overwrites the callback's optional headers, so renew, release and query
        // send null instead of the token left by an earlier download.
        if(drmSessionManager.callback instanceof WidevineMediaDrmCallback) {
            ((WidevineMediaDrmCallback)drmSessionManager.callback).setOptionalHeaders(optionalKeyRequestParameters);
        }
        // The mode and key set ID must be set before acquiring, since acquireSession starts the
        // request they describe.
        this.drmSessionManager.setMode(type, keySetId);
        // Closing before acquire matters: an event left over from a previous request would
        // otherwise let block return at once, and closing after acquire could miss an event that
        // fires quickly.
        this.conditionVariable.close();
        DrmSession<T> drmSession = this.drmSessionManager.acquireSession(drmInitData);
        // Waits until one of the listener callbacks opens the condition for this request.
        this.conditionVariable.block();
        return drmSession;
    }

    private static InitializationChunk loadInitializationChunk(DataSource dataSource,
                                                               Representation representation)
            throws IOException, InterruptedException {
        // Returning null makes the caller treat the representation as carrying no DRM init data.
        RangedUri rangedUri = representation.getInitializationUri();
        if (rangedUri == null) {
            return null;
        } else {
            // Only the initialization segment's byte range, start plus length, is fetched,
            // resolved against the representation's base URL.
            DataSpec dataSpec =
                    new DataSpec(rangedUri.resolveUri(representation.baseUrl), rangedUri.start,
                            rangedUri.length, representation.getCacheKey());
            InitializationChunk initializationChunk = new InitializationChunk(dataSource, dataSpec,
                    0, representation.format,
                    newWrappedExtractor(representation.format));
            // Download and extraction run on the calling thread; DRM init data is read from the
            // chunk after this returns.
            initializationChunk.load();
            return initializationChunk;
        }
    }

    /**
     * Mime types starting with "video/webm" or "audio/webm" get a WebM extractor; anything else,
     * such as "video/mp4", is parsed as fragmented MP4.
     */
    private static ChunkExtractorWrapper newWrappedExtractor(Format format) {
        String mimeType = format.mimeType;
        Extractor extractor = mimeType.startsWith("video/webm")
                || mimeType.startsWith("audio/webm") ? new WebmExtractor()
                : new FragmentedMp4Extractor();
        return new ChunkExtractorWrapper(extractor);
    }

}
