/*
 * Tests the colleague detail screen, always reached through the directory search. openFromSearch
 * signs in, searches a name that must give exactly one result, optionally taps that row's star,
 * then opens the row and returns the detail activity. waitForDetails advances the main looper two
 * seconds, waits for the content block to show and returns the phone row. The first test checks
 * the state at opening, the two dial intents, and the favourite kept through loading and removed
 * by the button, with a rebuilt screen filled at once. The second checks that the second number's
 * row is hidden for another colleague.
 */
package fr.ixvorix.intranet.activities.annuaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.ixvorix.intranet.AppDriver;
import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.models.Collaborateur;

/** Fiche d'un collaborateur : chargée après l'ouverture, numéros à composer, favori gardé. */
@RunWith(RobolectricTestRunner.class)
public class DetailAnnuaireTest {

    @Test
    public void searchedCollaboratorIsFetchedDialledAndKeptAsFavourite() {
        // Opening with starred set to true taps the star before the row, so the fab is expected to
        // be selected from the first frame.
        DetailAnnuaireActivity detail = openFromSearch("claire", true);
        assertEquals("Claire MARTIN", text(detail, R.id.cardViewTitle));
        View fab = detail.findViewById(R.id.fab);
        assertTrue(fab.isSelected());
        // Robolectric avance son horloge à chaque image du chargeur : seul l'état à l'ouverture est sûr
        assertEquals(View.GONE, detail.findViewById(R.id.collabContent).getVisibility());
        // isShown also requires every ancestor to be visible, so this proves the wheel is really
        // on screen and not just flagged visible.
        assertTrue(detail.findViewById(R.id.progress_wheel).isShown());

        // This must come after the opening-state checks, because it advances the clock and the
        // content becomes visible.
        View phone = waitForDetails(detail);
        assertEquals("01 44 86 10 01", text(phone, R.id.textView));
        assertEquals("06 12 34 10 01", text(phone, R.id.textView2));
        // Each click must start one ACTION_DIAL intent; assertDialled consumes them in order, so
        // the first number is checked before the second click.
        phone.findViewById(R.id.firstItem).performClick();
        assertDialled(detail, "tel:01 44 86 10 01");
        phone.findViewById(R.id.secondItem).performClick();
        assertDialled(detail, "tel:06 12 34 10 01");

        // La fiche chargée garde le favori posé dans la recherche ; le bouton le retire, et la
        // fiche rouverte sort de la base, synchronisée, sans attendre le réseau
        String id = detail.getIntent().getStringExtra(DetailAnnuaireActivity.EXTRA_COLLAB);
        // The record is read back from the base by the id carried in the intent extra, so this
        // checks stored data and not only the button.
        assertTrue(Collaborateur.selectById(id).isFavoris());
        fab.performClick();
        assertFalse(fab.isSelected());
        // No idle and no waitFor come between setup and these assertions, so the content must
        // already be visible when setup returns.
        DetailAnnuaireActivity again = Robolectric.buildActivity(DetailAnnuaireActivity.class, detail.getIntent()).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.collabContent).getVisibility());
        assertFalse(again.findViewById(R.id.fab).isSelected());
        assertEquals("01 44 86 10 01", text(again.findViewById(R.id.phone), R.id.textView));
    }

    @Test
    public void mobileMadeOfDotsIsNotShown() {
        // The colleague is opened without starring; only the number rows are checked.
        View phone = waitForDetails(openFromSearch("dubois", false));
        assertEquals("04 72 10 20 03", text(phone, R.id.textView));
        // The first number is still shown while the second row is gone.
        assertEquals(View.GONE, phone.findViewById(R.id.secondItem).getVisibility());
    }

    /** Connexion, recherche dans l'annuaire, étoile au besoin et ouverture de la seule fiche trouvée. */
    private static DetailAnnuaireActivity openFromSearch(String name, boolean starred) {
        Activity home = AppDriver.signIn();
        AnnuaireActivity annuaire = Robolectric.buildActivity(AnnuaireActivity.class,
                new Intent(home, AnnuaireActivity.class)).setup().get();
        ((EditText) annuaire.findViewById(R.id.annuaireSearchEditText)).setText(name);
        annuaire.findViewById(R.id.searchButton).performClick();
        RecyclerView results = (RecyclerView) annuaire.findViewById(R.id.annuaireResults);
        // The null check keeps the condition from throwing before an adapter is set; a count of
        // exactly one makes position 0 the searched colleague.
        AppDriver.waitFor("results", () -> results.getAdapter() != null && results.getAdapter().getItemCount() == 1);
        // RecyclerView creates no view holders until it is measured and laid out; an exact 1080 by
        // 1920 pass makes findViewHolderForAdapterPosition(0) return a holder.
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 1920);
        View row = results.findViewHolderForAdapterPosition(0).itemView;
        // The star is tapped before the row, so the favourite is already stored when the detail
        // screen opens.
        if (starred) {
            row.findViewById(R.id.fav).performClick();
        }
        row.findViewById(R.id.row).performClick();
        return AppDriver.next(DetailAnnuaireActivity.class);
    }

    /** Laisse passer les 2 s, attend la réponse du serveur et rend la ligne du téléphone. */
    private static View waitForDetails(DetailAnnuaireActivity detail) {
        // Idling for a duration runs every task scheduled up to two seconds ahead on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View content = detail.findViewById(R.id.collabContent);
        AppDriver.waitFor("details", () -> content.getVisibility() == View.VISIBLE);
        // Once the content is visible, the wheel must be gone: the two are never expected
        // together.
        assertFalse(detail.findViewById(R.id.progress_wheel).isShown());
        return detail.findViewById(R.id.phone);
    }

    private static void assertDialled(Activity activity, String number) {
        // getNextStartedActivity takes the oldest recorded intent; if nothing was started it
        // returns null and the next line throws.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(number, dial.getDataString());
    }

    /**
     * Looks the id up in the whole activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Looks the id up inside a parent view, such as the phone row, so the same child ids resolve
     * within that container.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
