package fr.ixvorix.intranet.activities.actu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.squareup.picasso.Picasso;

import fr.ixvorix.intranet.AppDriver;
import fr.ixvorix.intranet.IntranetApplication;
import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.activities.GalleryActivity;
import fr.ixvorix.intranet.models.Article;
import fr.ixvorix.intranet.models.Ranking;
import fr.ixvorix.intranet.models.object.FontSize;
import fr.ixvorix.intranet.utils.CookieImageDownloader;
import fr.ixvorix.intranet.utils.network.AuthCookie;

import java.time.Duration;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Article: a news card opened from the home, its links, and an app of the store rated. */
@RunWith(RobolectricTestRunner.class)
public class DetailArticleTest {

    public static final String ARTICLE_501 = "Résultats annuels du groupe";
    /**
     * Base of the served media URLs; the image file names are appended to it.
     */
    private static final String MEDIA = "https://intranet-mobile.example/c01/tc/v01/sync/live/media/";

    @Test
    public void newsArticleFetchedCountedLikedSavedThenGalleryOnTurn() {
        HomeActivity home = AppDriver.signIn();
        // Set before the article is created, because the body's font size is checked right after.
        IntranetApplication.getInstance().saveFontSize(FontSize.LARGE);
        SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
        // OrientationEventListener relies on the accelerometer. Without one, no listener would
        // register and the counts at the end could not show any change.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The controller is kept so the article's lifecycle can be driven after the gallery.
        ActivityController<DetailArticleActivity> controller = Robolectric.buildActivity(DetailArticleActivity.class, openIntent(home, ARTICLE_501));
        DetailArticleActivity detail = show(controller);

        Article stored = Article.findArticle(501);
        assertTrue(stored.getCorps().contains("chiffre d'affaires"));
        assertTrue(stored.isRead());
        assertEquals("319", stored.getNbViews());
        // LARGE scales the default 16 by 1.7: 27.2, truncated to 27.
        assertEquals((int) (16 * 1.7F), ((WebView) detail.findViewById(R.id.detailArticleCorps)).getSettings().getDefaultFontSize());
        assertEquals("Guide du nouvel arrivant", ((TextView) ((ViewGroup) detail.findViewById(R.id.mediaContent)).getChildAt(0)).getText());

        View like = detail.findViewById(R.id.like);
        like.findViewById(R.id.fab).performClick();
        // The displayed count includes the new like.
        assertEquals("43", ((TextView) like.findViewById(R.id.text)).getText());
        detail.findViewById(R.id.save).findViewById(R.id.fab).performClick();
        stored = Article.findArticle(501);
        assertTrue(stored.isLiked() && stored.isSaved());

        // Device turned: the article's images (the card's and the body's two), through the image
        // loader that the article has, each fitted to the screen when it arrives (taken out of the
        // loader's memory, where they would arrive at once)
        Picasso images = CookieImageDownloader.picasso(detail);
        // Removing the cached copies forces an asynchronous load, so the fit is applied when each
        // image arrives.
        images.invalidate(MEDIA + "actu-bleu.png");
        images.invalidate(MEDIA + "actu-vert.png");
        // The thread count is unchanged after the turn, so the gallery reused the article's loader
        // rather than building one with its own threads.
        long loaders = AppDriver.picassoThreads();
        // 90 degrees is a landscape turn. The listener is called directly because Robolectric
        // delivers no sensor events.
        ReflectionHelpers.<OrientationEventListener>getField(detail, "mOrientationListener").onOrientationChanged(90);
        GalleryActivity gallery = AppDriver.next(GalleryActivity.class);
        ViewPager pages = (ViewPager) gallery.findViewById(R.id.gallery_pager);
        // One card image plus the body's two images.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(loaders, AppDriver.picassoThreads());
        // Robolectric's clock moves only when told, and Picasso hands its loads over every 200 ms
        AppDriver.waitFor("the images", () -> {
            // Each check moves the clock 50 ms, so Picasso's 200 ms hand-over is reached within a
            // few checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return image(pages, 0).getDrawable() instanceof BitmapDrawable && image(pages, 1).getDrawable() instanceof BitmapDrawable;
        });
        // Only the first two pages exist: the shown one and its neighbour.
        for (int i = 0; i < 2; i++) {
            ImageView image = image(pages, i);
            RectF shown = new RectF(0, 0, image.getDrawable().getIntrinsicWidth(), image.getDrawable().getIntrinsicHeight());
            image.getImageMatrix().mapRect(shown);
            // A tolerance of 1 px absorbs the rounding in the fit matrix.
            assertEquals(image.getWidth(), shown.width(), 1);
        }

        // Back from the gallery, the article follows the device's turns again, but not while hidden
        controller.pause().stop().restart().resume();
        // Exactly one listener after the restart: registered again, and not added a second time.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        controller.pause().stop();
        // Stopping unregisters the listener.
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }

    /** Each link of the body; the video link's case is in BrightcoveActivityTest. */
    @Test
    public void bodyLinks() {
        DetailArticleActivity detail = openArticle(AppDriver.signIn(), ARTICLE_501);
        WebView webView = (WebView) detail.findViewById(R.id.detailArticleCorps);
        ShadowWebView shadowWebView = shadowOf(webView);
        WebViewClient client = shadowWebView.getWebViewClient();
        // Links are taken in the body's order. Index 1 is the video link, tested in
        // BrightcoveActivityTest.
        List<String> links = Pattern.compile("href=\"([^\"]+)\"").matcher(Article.findArticle(501).getCorps())
                .results().map(link -> link.group(1)).collect(Collectors.toList());

        // Intranet: reloaded with the session's cookies and user
        assertTrue(client.shouldOverrideUrlLoading(webView, links.get(0)));
        AppDriver.waitFor("reload", () -> links.get(0).equals(shadowWebView.getLastLoadedUrl()));
        assertEquals(AuthCookie.getAllCookies(), shadowWebView.getLastAdditionalHttpHeaders().get("Cookie"));
        assertEquals(AppDriver.DICID, shadowWebView.getLastAdditionalHttpHeaders().get("REST_USER"));

        // Other site: handed to the browser
        assertTrue(client.shouldOverrideUrlLoading(webView, links.get(2)));
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(links.get(2), view.getDataString());

        // Blacklisted: refused
        assertTrue(client.shouldOverrideUrlLoading(webView, links.get(3)));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("ce lien n'est pas accessible"));
        // A refused link starts no activity.
        assertNull(shadowOf(detail).getNextStartedActivity());

        // A link that no app opens: the article stays and says so
        shadowOf(detail.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "notes://serveur/resultats"));
        assertEquals("Aucune application ne permet d'ouvrir ce lien.", ShadowToast.getTextOfLatestToast());
    }

    /** Store: an app with no comment offers to write one; the rating is stored, then shown. */
    @Test
    public void storeAppRatedAndCommented() {
        HomeActivity home = AppDriver.signIn();
        RecyclerView leftMenu = (RecyclerView) home.findViewById(R.id.left_menu);
        AppDriver.waitFor("left menu", () -> leftMenu.findViewHolderForAdapterPosition(1) != null);
        // Row 1 of the left menu is the store.
        leftMenu.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.row).performClick();
        Intent open = openIntent(AppDriver.next(HomeActivity.class), "Mon espace RH");
        TextView comments = (TextView) show(open).findViewById(R.id.comments);
        AppDriver.waitFor("comment label", () -> "ÉCRIRE UN COMMENTAIRE".equals(comments.getText().toString()));
        // The total is read before the local row is deleted, so the expected count survives the
        // deletion.
        int ratings = Integer.parseInt(ranking(508).getTotal());
        // No ranking stored for the app yet: the comment stores it
        new Delete().from(Ranking.class).where("idArticle = ?", 508).execute();
        comments.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating)).setRating(4);
        ((EditText) dialog.findViewById(R.id.comment)).setText("Très utile");
        dialog.findViewById(R.id.ok_button).performClick();
        // The server keeps comments for the whole run: one more, whatever the count was
        AppDriver.waitFor("ranking", () -> ranking(508) != null && Integer.parseInt(ranking(508).getTotal()) == ratings + 1);

        // Opened again (its card reads the stored app): the stars show the stored ranking
        Intent again = new Intent(open).putExtra(DetailArticleActivity.EXTRA_ARTICLE, Article.findArticle(508));
        float stars = ((RatingBar) show(again).findViewById(R.id.rating)).getRating();
        assertEquals(Float.parseFloat(ranking(508).getAvg()), stars, 0.01F);
        assertTrue(stars > 0);
    }

    /** The image of the gallery's page, in the order they were made (the shown one first). */
    private static ImageView image(ViewPager pages, int index) {
        // getChildAt follows the order in which pages were made, not their adapter position.
        return (ImageView) pages.getChildAt(index).findViewById(R.id.imageView);
    }

    private static Ranking ranking(int idArticle) {
        return new Select().from(Ranking.class).where("idArticle = ?", idArticle).executeSingle();
    }

    /** Taps the home's card of the article; shows the article once its body is there. */
    public static DetailArticleActivity openArticle(HomeActivity home, String title) {
        return show(openIntent(home, title));
    }

    /** The intent that the home's card of the article starts. */
    private static Intent openIntent(HomeActivity home, String title) {
        View[] card = new View[1];
        // The one-slot array lets the lambda hand the found card back. The wait lasts until the
        // card is laid out and shown.
        AppDriver.waitFor("card " + title, () -> (card[0] = findCard(home.getWindow().getDecorView(), title)) != null);
        card[0].performClick();
        // The intent is only captured; callers build the activity from it.
        return shadowOf(home).getNextStartedActivity();
    }

    private static DetailArticleActivity show(Intent intent) {
        return show(Robolectric.buildActivity(DetailArticleActivity.class, intent));
    }

    private static DetailArticleActivity show(ActivityController<DetailArticleActivity> controller) {
        // setup() runs the whole path to a resumed, visible activity.
        DetailArticleActivity detail = controller.setup().get();
        ShadowWebView body = shadowOf((WebView) detail.findViewById(R.id.detailArticleCorps));
        // The body is loaded with loadData once the article has been fetched, so this wait marks a
        // usable article.
        AppDriver.waitFor("article body", () -> body.getLastLoadData() != null);
        return detail;
    }

    /** The clickable card (parent of card_view) whose title ends with the given one. */
    private static View findCard(View view, String title) {
        // isShown skips cards of hidden pages. endsWith allows the date prefix, for example "11
        // mars Résultats annuels du groupe".
        if (view.getId() == R.id.titreArticle && view.isShown() && ((TextView) view).getText().toString().endsWith(title)) {
            while (view.getId() != R.id.card_view) {
                view = (View) view.getParent();
            }
            // The click listener is on card_view's parent.
            return (View) view.getParent();
        }
        // The instanceof test in the loop condition makes leaf views fall through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findCard(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
