/*
 * Exercises the news and store home screens for a signed-in user. Each vertical page is brought on
 * screen by position and confirmed by its title. Its cards are found in the page's horizontal
 * pager by title text. Clicks on like, save, menus and cards are checked against the stored
 * articles and the started intents. signedIn waits for six stored article types and a stopped
 * refresh spinner, so each test starts from a loaded home. pullDown plays a finger drag and ends
 * the spinner's animation by reflection, because nothing is drawn.
 */
package fr.ixvorix.intranet.activities.actu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fr.ixvorix.intranet.AppDriver;
import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.models.Article;
import fr.ixvorix.intranet.models.ArticleType;
import fr.ixvorix.intranet.models.object.ActuType;

/** Accueils des actualités et du store : cartes par type, sélection, non lus, menus, notation. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void typesShowTheirCardsSavedOnesJoinTheSelectionAndCardsOpen() {
        HomeActivity home = signedIn();
        // Page 0 must hold exactly these two cards. The shown titles carry a date prefix, which is
        // why card() matches with contains.
        assertTitles(page(home, 0, "GROUPE"), "11 mars Résultats annuels du groupe", "8 mars Nouvelle charte du télétravail");
        assertTitles(page(home, 2, "MÉTIERS"), "Le métier de gestionnaire sinistres", "Rencontre avec les actuaires");
        assertEquals(6, cards(page(home, 4, "ARTICLES")).getAdapter().getCount());

        View card = card(page(home, 0, "GROUPE"), "Résultats annuels");
        card.findViewById(R.id.like).findViewById(R.id.fab).performClick();
        card.findViewById(R.id.save).findViewById(R.id.fab).performClick();
        Article stored = Article.findArticle(501);
        assertTrue(stored.isLiked() && stored.isSaved());
        assertEquals("43", stored.getLikes());
        // The stored article keeps its image URL as the bare file name.
        assertEquals("actu-bleu.png", stored.getImage().getUrl());
        View selection = page(home, 3, "D'ACTUS");
        // The selection page is waited on until it holds exactly one card, the article just saved.
        AppDriver.waitFor("la sélection", () -> cards(selection).getAdapter().getCount() == 1 && card(selection, "Résultats annuels") != null);

        ((View) card.findViewById(R.id.card_view).getParent()).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(501, ((Article) intent.getParcelableExtra(DetailArticleActivity.EXTRA_ARTICLE)).getIdArticle());
        assertEquals(11, ((ActuType) intent.getParcelableExtra(DetailArticleActivity.EXTRA_ACTUTYPE)).getId());
        // The extras carry the article, its type 11 and the "azactus" feature of the news home.
        assertEquals("azactus", intent.getStringExtra("feature"));

        // le menu de droite compte les non lus et mène à un type
        RecyclerView right = (RecyclerView) home.findViewById(R.id.right_menu);
        assertEquals("6", ((TextView) right.getChildAt(4).findViewById(R.id.number)).getText().toString());
        right.getChildAt(2).performClick();
        // Clicking row 2 of the right menu moves the vertical pager to page 2, the same index as
        // the row.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.vertical_pager)).getCurrentItem());
    }

    @Test
    public void leftMenuOpensEachPartAndNewsReopenedFetchOnlyWhenPulled() throws ReflectiveOperationException {
        HomeActivity home = signedIn();
        DetailArticleTest.openArticle(home, DetailArticleTest.ARTICLE_501);
        String[] screens = {"actu.HomeActivity azactus", "actu.HomeActivity azstore",
                "annuaire.AnnuaireActivity null", "incidents.DeclarationIncidentActivity null"};
        RecyclerView left = (RecyclerView) home.findViewById(R.id.left_menu);
        Intent intent = null;
        // Rows are clicked from 3 down to 0 so that the intent kept last is the news home's, which
        // is reopened below.
        for (int i = 3; i >= 0; i--) {
            left.getChildAt(i).performClick();
            intent = shadowOf(home).getNextStartedActivity();
            assertEquals("fr.ixvorix.intranet.activities." + screens[i],
                    intent.getComponent().getClassName() + " " + intent.getStringExtra("feature"));
        }

        // rouvert dans les 6 minutes (par ACTUS), l'accueil ne recharge que si on le tire
        new Delete().from(ArticleType.class).execute();
        // 501 gardé dans une version plus ancienne que celle du serveur
        Article older = Article.findArticle(501);
        older.setTitre("Résultats provisoires");
        older.setDateMaj("2024-03-01 09:30:00");
        // The older title and date are saved so the reload can be seen replacing this row with the
        // server's version.
        older.save();
        long loaders = AppDriver.picassoThreads();
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // An unchanged Picasso thread count shows that opening the home again started no new image
        // loader.
        assertEquals(loaders, AppDriver.picassoThreads());
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) again.findViewById(R.id.swipe_refresh);
        assertFalse(refresh.isRefreshing());
        // Zero types after setup shows that the reopened home did not fetch on its own, since all
        // types were deleted before it opened.
        assertEquals(0, new Select().from(ArticleType.class).execute().size());
        pullDown(refresh);
        // Six types again, with the spinner stopped, mark the end of the reload started by the
        // pull.
        AppDriver.waitFor("le rechargement", () -> !refresh.isRefreshing() && new Select().from(ArticleType.class).execute().size() == 6);
        // les articles reçus à nouveau remplacent leur ligne (idArticle unique)
        assertEquals(6, new Select().from(Article.class).execute().size());
        assertEquals("Résultats annuels du groupe", Article.findArticle(501).getTitre());
        // rouvert, il est rechargé, avec ses documents une seule fois
        DetailArticleActivity reopened = DetailArticleTest.openArticle(again, DetailArticleTest.ARTICLE_501);
        // One child in the media list shows that the reloaded article's document was added once,
        // not once per load.
        assertEquals(1, ((ViewGroup) reopened.findViewById(R.id.mediaContent)).getChildCount());
    }

    @Test
    public void storeCommentButtonRatesTheApp() {
        HomeActivity news = signedIn();
        ((RecyclerView) news.findViewById(R.id.left_menu)).getChildAt(1).performClick();
        HomeActivity store = AppDriver.next(HomeActivity.class);
        // Store types are those above 20; once two are stored, the store's pages can be checked.
        AppDriver.waitFor("les applis", () -> new Select().from(ArticleType.class).where("type > ?", 20).execute().size() == 2);
        assertEquals(2, ((ViewPager) store.findViewById(R.id.vertical_pager)).getAdapter().getCount());
        View card = card(page(store, 0, "PRATIQUES"), "Notes de frais");

        // le bouton commentaire charge le détail de l'appli puis ouvre la notation
        card.findViewById(R.id.save).findViewById(R.id.fab).performClick();
        // On a store card the save button leads to the rating. The fragment tagged "dialog" is
        // waited on because the app's detail is fetched first.
        AppDriver.waitFor("la notation", () -> store.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        // The total is read before sending, so the check below holds whatever count the server
        // had.
        int total = Integer.parseInt(Article.findArticle(507).getRankingFromSelect().getTotal());
        Dialog dialog = ((DialogFragment) store.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((RatingBar) dialog.findViewById(R.id.rating)).setRating(4);
        ((EditText) dialog.findViewById(R.id.comment)).setText("Indispensable");
        dialog.findViewById(R.id.ok_button).performClick();
        // The toast marks the end of the send; the ranking total is read only after it.
        AppDriver.waitFor("l'envoi", () -> "Commentaire envoyé !".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(total + 1, Integer.parseInt(Article.findArticle(507).getRankingFromSelect().getTotal()));
    }

    /** Connecté, sur l'accueil des actualités, les trois types chargés. */
    private static HomeActivity signedIn() {
        HomeActivity home = AppDriver.signIn();
        AppDriver.waitFor("les articles", () -> new Select().from(ArticleType.class).execute().size() == 6
                && !((SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh)).isRefreshing());
        return home;
    }

    /** Amène à l'écran la page du type, vérifiée par son titre. */
    private static View page(HomeActivity home, int position, String title) {
        ViewPager pages = (ViewPager) home.findViewById(R.id.vertical_pager);
        // Without a smooth scroll, and with 100 ms of main looper time, the target page is laid
        // out before it is searched.
        pages.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A ViewPager also keeps neighbouring pages as children, so the page is picked by its
        // title rather than by child index.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (title.equals(((TextView) pages.getChildAt(i).findViewById(R.id.main_title)).getText().toString())) {
                return pages.getChildAt(i);
            }
        }
        throw new AssertionError("Pas de page " + title);
    }

    private static ViewPager cards(View page) {
        return (ViewPager) page.findViewById(R.id.articles);
    }

    private static View card(View page, String title) {
        // Only cards that currently have a view are searched; the method returns null when none
        // matches.
        for (int i = 0; i < cards(page).getChildCount(); i++) {
            TextView titre = (TextView) cards(page).getChildAt(i).findViewById(R.id.titreArticle);
            if (titre != null && titre.getText().toString().contains(title)) {
                return cards(page).getChildAt(i);
            }
        }
        return null;
    }

    private static void assertTitles(View page, String first, String second) {
        assertEquals(2, cards(page).getAdapter().getCount());
        assertNotNull(first, card(page, first));
        assertNotNull(second, card(page, second));
    }

    /** Tire l'accueil vers le bas, du doigt. */
    private static void pullDown(SwipeRefreshLayout view) throws ReflectiveOperationException {
        long t = SystemClock.uptimeMillis();
        // y runs 10, 50, and so on up to 410: DOWN at 10, MOVE for the nine steps between, UP at
        // 410. That makes a 400-pixel drag, with event times spaced to match.
        for (int y = 10; y <= 410; y += 40) {
            int action = y == 10 ? MotionEvent.ACTION_DOWN : y == 410 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, action, view.getWidth() / 2f, y, 0));
        }
        assertTrue("le geste n'a pas lancé le rafraîchissement", view.isRefreshing());
        // Robolectric ne dessine pas : la fin de l'animation du rond, qui prévient l'écran, est jouée ici
        Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        onAnimationEnd.setAccessible(true);
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i).getAnimation() != null) {
                onAnimationEnd.invoke(view.getChildAt(i));
            }
        }
    }
}
