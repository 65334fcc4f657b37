package fr.ixvorix.intranet.activities.actu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fr.ixvorix.intranet.AppDriver;
import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.activities.annuaire.DetailAnnuaireActivity;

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
        AppDriver.waitFor("comment label", () -> label.getText().toString().startsWith("VOIR LES COMMENTAIRES ("));
        label.performClick();
        CommentsActivity comments = AppDriver.next(CommentsActivity.class);

        RecyclerView list = (RecyclerView) comments.findViewById(R.id.comments_list);
        AppDriver.waitFor("first page", () -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        assertEquals("Sophie Dubois", text(list, 0, R.id.main_title));
        assertEquals("13 mars 2024", text(list, 0, R.id.comment_date));
        assertEquals("Excellent travail collectif.", text(list, 0, R.id.second_title));

        View more = comments.findViewById(R.id.comments_more);
        more.performClick();
        AppDriver.waitFor("second page", () -> list.getAdapter().getItemCount() >= 12 && more.getVisibility() == View.GONE);

        comments.findViewById(R.id.comments_write).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment)).setText("Un bel exercice.");
        dialog.findViewById(R.id.ok_button).performClick();
        AppDriver.waitFor("new comment", () -> "Un bel exercice.".equals(text(list, 0, R.id.second_title)));
        assertEquals("Claire Martin", text(list, 0, R.id.main_title));

        // The picture of the author of the second comment: Sophie Dubois
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.picto).performClick();
        DetailAnnuaireActivity page = AppDriver.next(DetailAnnuaireActivity.class);
        assertEquals("A100003", page.getIntent().getStringExtra("DetailAnnuaireActivity.Collab"));
    }

    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : ((TextView) row.itemView.findViewById(id)).getText().toString();
    }
}
