/*
 * Walks through the comments of article 501. The test waits for the article's comment label, opens
 * the list and checks the first page of ten rows, then loads the next page. It posts a comment
 * through the dialog and finally clicks author pictures. The text helper reads a row's field by
 * adapter position and returns null while that row has no view holder, which lets the wait
 * conditions poll before the list is laid out.
 */
package fr.ixvorix.intranet.activities.actu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.content.ContentProvider;
import com.google.gson.Gson;

import fr.ixvorix.intranet.AppDriver;
import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.activities.annuaire.DetailAnnuaireActivity;
import fr.ixvorix.intranet.models.Collaborateur;
import fr.ixvorix.intranet.models.Comment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Comments of article 501: first page, the next one, writing one, an author's page. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    @Test
    public void commentsPagedWrittenAndAuthorOpened() {
        DetailArticleActivity article = DetailArticleTest.openArticle(AppDriver.signIn(), DetailArticleTest.ARTICLE_501);
        TextView label = (TextView) article.findViewById(R.id.comments);
        // Only the prefix is checked, so the test does not depend on how many comments are held.
        AppDriver.waitFor("comment label", () -> label.getText().toString().startsWith("VOIR LES COMMENTAIRES ("));
        label.performClick();
        CommentsActivity comments = AppDriver.next(CommentsActivity.class);

        RecyclerView list = (RecyclerView) comments.findViewById(R.id.comments_list);
        // Both conditions are needed: the count of 10 can be reached before any row view exists
        // for text() to read.
        AppDriver.waitFor("first page", () -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        assertEquals("Sophie Dubois", text(list, 0, R.id.main_title));
        assertEquals("13 mars 2024", text(list, 0, R.id.comment_date));
        assertEquals("Excellent travail collectif.", text(list, 0, R.id.second_title));

        View more = comments.findViewById(R.id.comments_more);
        more.performClick();
        // A count of at least 12 together with the hidden button shows that the second page was
        // appended and that no further page is offered.
        AppDriver.waitFor("second page", () -> list.getAdapter().getItemCount() >= 12 && more.getVisibility() == View.GONE);

        comments.findViewById(R.id.comments_write).performClick();
        // Idling the main looper runs the posted work that shows the dialog, so getLatestDialog
        // can return it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment)).setText("Un bel exercice.");
        dialog.findViewById(R.id.ok_button).performClick();
        AppDriver.waitFor("new comment", () -> "Un bel exercice.".equals(text(list, 0, R.id.second_title)));
        assertEquals("Claire Martin", text(list, 0, R.id.main_title));

        // The picture of the author of the second comment: Sophie Dubois, a favourite who stays one
        Collaborateur favourite = new Gson().fromJson("{\"idCollaborateur\":\"A100003\",\"dicid\":\"A100003\"}", Collaborateur.class);
        favourite.setFavoris(true);
        // Saving the author as a favourite before the click lets the check below show that opening
        // the author's page leaves the flag set.
        favourite.save();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.picto).performClick();
        DetailAnnuaireActivity page = AppDriver.next(DetailAnnuaireActivity.class);
        assertEquals("A100003", page.getIntent().getStringExtra("DetailAnnuaireActivity.Collab"));
        assertTrue(Collaborateur.selectById("A100003").isFavoris());

        // A comment whose author is not stored: its (recycled) row's picture opens nothing
        Comment anonymous = new Comment();
        anonymous.setId(9999);
        anonymous.setIdArticle(501);
        anonymous.setCommentaire("Sans auteur.");
        anonymous.setDateMaj("2024-03-13 14:00:00");
        anonymous.save();
        // Saving alone is not relied on to refresh the list; the change notification on the
        // Comment URI is what brings the new row in.
        comments.getContentResolver().notifyChange(ContentProvider.createUri(Comment.class, null), null, false);
        AppDriver.waitFor("comment without author", () -> "Sans auteur.".equals(text(list, 1, R.id.second_title)));
        // performClick returns false when no click listener is set, so false shows that the
        // recycled row's picture lost its listener.
        assertFalse(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.picto).performClick());
    }

    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : ((TextView) row.itemView.findViewById(id)).getText().toString();
    }
}
