// Stand-in for the Brightcove SDK's DASH manifest parser: reads an MPD's BaseURL, Period, AdaptationSet, Representation and SegmentTemplate@initialization.
package com.google.android.exoplayer.dash.mpd;

import android.util.Xml;

import com.google.android.exoplayer.chunk.Format;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class BrightcoveMediaPresentationDescriptionParser {

    /**
     * @param connectionUrl l'adresse du manifeste, base des adresses relatives
     */
    public MediaPresentationDescription parse(String connectionUrl, InputStream inputStream)
            throws IOException {
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(inputStream, null);
            if (xpp.nextTag() != XmlPullParser.START_TAG || !"MPD".equals(xpp.getName())) {
                throw new IOException("Manifeste DASH attendu : " + connectionUrl);
            }
            List<Period> periods = new ArrayList<>();
            String baseUrl = connectionUrl;
            // Only BaseURL and Period children are read here and in the nested loops below, and
            // every other element is passed over; ExoPlayer's parser also reads MPD attributes
            // such as duration and type, as well as SegmentBase and SegmentList.
            while (next(xpp, "MPD")) {
                if (isStartTag(xpp, "BaseURL")) {
                    baseUrl = resolve(baseUrl, xpp.nextText());
                } else if (isStartTag(xpp, "Period")) {
                    periods.add(parsePeriod(xpp, baseUrl));
                }
            }
            return new MediaPresentationDescription(periods);
        } catch (XmlPullParserException e) {
            throw new IOException("Manifeste DASH illisible : " + connectionUrl, e);
        }
    }

    private Period parsePeriod(XmlPullParser xpp, String baseUrl)
            throws XmlPullParserException, IOException {
        List<AdaptationSet> adaptationSets = new ArrayList<>();
        while (next(xpp, "Period")) {
            if (isStartTag(xpp, "BaseURL")) {
                baseUrl = resolve(baseUrl, xpp.nextText());
            } else if (isStartTag(xpp, "AdaptationSet")) {
                adaptationSets.add(parseAdaptationSet(xpp, baseUrl));
            }
        }
        return new Period(adaptationSets);
    }

    private AdaptationSet parseAdaptationSet(XmlPullParser xpp, String baseUrl)
            throws XmlPullParserException, IOException {
        String contentType = xpp.getAttributeValue(null, "contentType");
        String mimeType = xpp.getAttributeValue(null, "mimeType");
        String initialization = null;
        List<Representation> representations = new ArrayList<>();
        while (next(xpp, "AdaptationSet")) {
            if (isStartTag(xpp, "BaseURL")) {
                baseUrl = resolve(baseUrl, xpp.nextText());
            } else if (isStartTag(xpp, "SegmentTemplate")) {
                initialization = xpp.getAttributeValue(null, "initialization");
            } else if (isStartTag(xpp, "Representation")) {
                representations.add(parseRepresentation(xpp, baseUrl, mimeType, initialization));
            }
        }
        // Le type vient de contentType, sinon du type MIME de l'ensemble ou de sa première
        // représentation.
        if (contentType == null) {
            String mime = mimeType != null || representations.isEmpty()
                    ? mimeType : representations.get(0).format.mimeType;
            contentType = mime == null ? "" : mime.split("/")[0];
        }
        int type = "video".equals(contentType) ? AdaptationSet.TYPE_VIDEO
                : "audio".equals(contentType) ? AdaptationSet.TYPE_AUDIO : AdaptationSet.TYPE_UNKNOWN;
        return new AdaptationSet(type, representations);
    }

    private Representation parseRepresentation(XmlPullParser xpp, String baseUrl, String mimeType,
                                               String initialization)
            throws XmlPullParserException, IOException {
        String id = xpp.getAttributeValue(null, "id");
        String bandwidth = xpp.getAttributeValue(null, "bandwidth");
        if (xpp.getAttributeValue(null, "mimeType") != null) {
            mimeType = xpp.getAttributeValue(null, "mimeType");
        }
        while (next(xpp, "Representation")) {
            if (isStartTag(xpp, "BaseURL")) {
                baseUrl = resolve(baseUrl, xpp.nextText());
            } else if (isStartTag(xpp, "SegmentTemplate")
                    && xpp.getAttributeValue(null, "initialization") != null) {
                initialization = xpp.getAttributeValue(null, "initialization");
            }
        }
        RangedUri initializationUri = null;
        if (initialization != null) {
            // Only $RepresentationID$ and $Bandwidth$ are replaced, with no format tags;
            // ExoPlayer's URL templates also handle $Number$, $Time$, $$ and width tags.
            String uri = initialization.replace("$RepresentationID$", String.valueOf(id))
                    .replace("$Bandwidth$", String.valueOf(bandwidth));
            // The initialization segment is always the whole resource from byte 0, whereas
            // ExoPlayer can take a byte range from SegmentBase.
            initializationUri = new RangedUri(uri, 0, -1);
        }
        return new Representation(new Format(id, mimeType), baseUrl, initializationUri);
    }

    /** Passe à l'événement suivant ; faux une fois arrivé à la fin de l'élément name. */
    private static boolean next(XmlPullParser xpp, String name)
            throws XmlPullParserException, IOException {
        int event = xpp.next();
        if (event == XmlPullParser.END_DOCUMENT) {
            throw new XmlPullParserException("Fin du document dans " + name);
        }
        return event != XmlPullParser.END_TAG || !name.equals(xpp.getName());
    }

    private static boolean isStartTag(XmlPullParser xpp, String name)
            throws XmlPullParserException {
        return xpp.getEventType() == XmlPullParser.START_TAG && name.equals(xpp.getName());
    }

    private static String resolve(String baseUrl, String reference) {
        return baseUrl == null ? reference.trim() : URI.create(baseUrl).resolve(reference.trim()).toString();
    }
}
