package fr.ixvorix.intranet.activities.annuaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import fr.ixvorix.intranet.AppDriver;
import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.adapters.CollaborateurAdapter;
import fr.ixvorix.intranet.adapters.FavorisCollaborateurAdapter;
import fr.ixvorix.intranet.models.Collaborateur;

/** Annuaire : recherche, recherche rétablie, favoris ; recherche vide et sans résultat. */
@RunWith(RobolectricTestRunner.class)
public class AnnuaireTest {

    /**
     * Walks one search from the menu through a recreated screen, the favourites list, a loader
     * reset and the removal of every favourite, in that order, since each step starts from the
     * state the previous one left.
     */
    @Test
    public void searchFromTheLeftMenuIsRestoredAndItsStarMakesAFavourite() {
        Activity home = AppDriver.signIn();
        // Position 2 of the left menu is the one that opens the directory, so reordering the menu
        // breaks this.
        row((RecyclerView) home.findViewById(R.id.left_menu), 2).findViewById(R.id.row).performClick();
        AnnuaireActivity annuaire = AppDriver.next(AnnuaireActivity.class);

        RecyclerView results = search(annuaire, "mart");
        assertTrue(results.getAdapter() instanceof CollaborateurAdapter);
        // Exactly two matches, Claire MARTIN before Thomas MARTINEZ; later steps use positions 0
        // and 1 for them.
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("Claire MARTIN", title(results, 0));
        assertEquals("Thomas MARTINEZ", title(results, 1));
        // La vue de l'écran atteint le marqueur avec le level2 de la configuration
        assertTrue(ShadowLog.getLogsForTag("ATInternet").stream()
                .anyMatch(log -> log.msg.contains("Annuaire") && log.msg.contains("level2=7")));

        // L'écran recréé dans le même processus rétablit la recherche
        AnnuaireActivity again = Robolectric.buildActivity(AnnuaireActivity.class, annuaire.getIntent()).setup().get();
        RecyclerView restored = (RecyclerView) again.findViewById(R.id.annuaireResults);
        // The restored results arrive after setup returns, so this polls instead of asserting at
        // once.
        AppDriver.waitFor("restored results", () -> restored.getAdapter() instanceof CollaborateurAdapter);
        EditText field = (EditText) again.findViewById(R.id.annuaireSearchEditText);
        assertEquals("mart", field.getText().toString());
        // While results are shown the field is locked; it is enabled again only once the search is
        // closed.
        assertFalse(field.isEnabled());
        assertEquals(2, restored.getAdapter().getItemCount());

        // L'étoile en fait un favori, montré une fois la recherche fermée ; une ligne recyclée pour
        // Thomas, absent de la base, n'en garde pas l'étoile
        row(restored, 0).findViewById(R.id.fav).performClick();
        assertFalse(bind(restored, bind(restored, null, 0), 1).itemView.findViewById(R.id.fav).isSelected());
        // Starring Thomas too, so the favourites list below holds two rows.
        row(restored, 1).findViewById(R.id.fav).performClick();
        // With results shown, the search button closes the search instead of starting a new one.
        again.findViewById(R.id.searchButton).performClick();
        AppDriver.waitFor("favourites", () -> restored.getAdapter() instanceof FavorisCollaborateurAdapter);
        assertEquals(2, restored.getAdapter().getItemCount());
        assertEquals("Claire MARTIN", title(restored, 0));
        assertTrue(field.isEnabled());

        // La ligne de Claire recyclée pour Thomas, sans photo, ne garde pas celle de Claire
        RecyclerView.ViewHolder recycled = bind(restored, null, 0);
        ImageView picto = (ImageView) recycled.itemView.findViewById(R.id.picto);
        // Waits for the loaded picture first, otherwise the check after rebinding would pass
        // without testing anything.
        AppDriver.waitFor("picture", () -> picto.getDrawable() instanceof BitmapDrawable);
        bind(restored, recycled, 1);
        assertFalse(picto.getDrawable() instanceof BitmapDrawable);

        // Le chargeur remis à zéro ferme son curseur : la liste ne le lit plus
        LoaderManager loaders = again.getSupportLoaderManager();
        loaders.destroyLoader(AnnuaireActivity.CURSOR_ID.intValue());
        assertEquals(View.VISIBLE, again.findViewById(R.id.illus).getVisibility());
        assertEquals(View.GONE, restored.getVisibility());
        // The activity is passed as the loader callbacks, so reloading refills the same list.
        loaders.initLoader(AnnuaireActivity.CURSOR_ID.intValue(), null, again);
        AppDriver.waitFor("favourites again", () -> restored.getVisibility() == View.VISIBLE);

        // Leurs étoiles les retirent : plus de favori, l'illustration revient
        row(restored, 0).findViewById(R.id.fav).performClick();
        // Each removal goes through the loader, so the count drops only after a reload.
        AppDriver.waitFor("one favourite", () -> restored.getAdapter().getItemCount() == 1);
        row(restored, 0).findViewById(R.id.fav).performClick();
        AppDriver.waitFor("illustration", () -> again.findViewById(R.id.illus).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, restored.getVisibility());
    }

    @Test
    public void emptyFieldIsRefusedAndNoResultGivesAMessage() {
        Activity home = AppDriver.signIn();
        AnnuaireActivity annuaire = Robolectric.buildActivity(AnnuaireActivity.class,
                new Intent(home, AnnuaireActivity.class)).setup().get();

        annuaire.findViewById(R.id.searchButton).performClick();
        // The snackbar is posted to the main looper, so pending tasks run before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Veuillez saisir votre recherche",
                ((TextView) annuaire.findViewById(R.id.snackbar_text)).getText().toString());
        // A refused search leaves the field editable.
        assertTrue(annuaire.findViewById(R.id.annuaireSearchEditText).isEnabled());

        search(annuaire, "zzz");
        TextView message = (TextView) annuaire.findViewById(R.id.errorMessage);
        AppDriver.waitFor("no result message", () -> message.getVisibility() == View.VISIBLE);
        // Only part of the message is matched, so rewording the rest does not break the test.
        assertTrue(message.getText().toString().contains("trouv"));
        assertEquals(View.GONE, annuaire.findViewById(R.id.annuaireResults).getVisibility());
        assertEquals(View.GONE, annuaire.findViewById(R.id.illus).getVisibility());
    }

    @Test
    public void starOfAnOpenedColleagueIsSavedAndKeptByANewSearch() {
        Activity home = AppDriver.signIn();
        AnnuaireActivity annuaire = Robolectric.buildActivity(AnnuaireActivity.class,
                new Intent(home, AnnuaireActivity.class)).setup().get();
        RecyclerView results = search(annuaire, "claire");
        row(results, 0).findViewById(R.id.fav).performClick();
        row(results, 0).findViewById(R.id.row).performClick();
        DetailAnnuaireActivity detail = AppDriver.next(DetailAnnuaireActivity.class);
        // The detail screen waits 2 s before asking the server, so the clock is advanced past that
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppDriver.waitFor("details", () -> detail.findViewById(R.id.collabContent).getVisibility() == View.VISIBLE);
        String id = detail.getIntent().getStringExtra(DetailAnnuaireActivity.EXTRA_COLLAB);

        // La fiche chargée a remplacé la ligne locale : l'étoile de la recherche la retire quand même
        row(results, 0).findViewById(R.id.fav).performClick();
        // The star is clicked in the results list, which is still open behind the detail screen.
        assertFalse(Collaborateur.selectById(id).isFavoris());

        // Remise en favori, retrouvée par une nouvelle recherche et ouverte, elle le reste
        row(results, 0).findViewById(R.id.fav).performClick();
        // The first click closes the current search; the next search then fills the same list, so
        // `results` still points at it.
        annuaire.findViewById(R.id.searchButton).performClick();
        search(annuaire, "claire");
        row(results, 0).findViewById(R.id.row).performClick();
        // Read right after opening, so opening the detail must not clear a favourite already
        // stored.
        assertTrue(Collaborateur.selectById(id).isFavoris());
    }

    /** Tape le texte, touche la loupe et attend la fin de la recherche. */
    private static RecyclerView search(AnnuaireActivity annuaire, String text) {
        EditText field = (EditText) annuaire.findViewById(R.id.annuaireSearchEditText);
        field.setText(text);
        annuaire.findViewById(R.id.searchButton).performClick();
        View loader = annuaire.findViewById(R.id.loader);
        // The loader view ending GONE marks the end of a search, whether it found rows or not.
        AppDriver.waitFor("search " + text, () -> loader.getVisibility() == View.GONE);
        return (RecyclerView) annuaire.findViewById(R.id.annuaireResults);
    }

    /** La vue de la ligne à cette position, une fois la liste disposée. */
    private static View row(RecyclerView list, int position) {
        // The list is measured and laid out at 1080x1920 before the lookup; a position outside
        // that area has no holder and this throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lie la ligne (une nouvelle sans ligne donnée) à la position, comme la liste en recyclant. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RecyclerView.ViewHolder bind(RecyclerView list, RecyclerView.ViewHolder holder, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A new holder is created for view type 0.
        RecyclerView.ViewHolder bound = holder != null ? holder : adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(bound, position);
        return bound;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.main_title)).getText().toString();
    }
}
