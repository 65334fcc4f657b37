/*
 * Opens article 501 and clicks the first view in its media list. It then checks that the PDF
 * screen shows the document's title, exactly one page in its adapter, one page view laid out and a
 * hidden error view. The two shadows in Config replace PdfRenderer and its pages, so the page
 * count comes from the downloaded file's text.
 */
package fr.ixvorix.intranet.activities;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import fr.ixvorix.intranet.AppDriver;
import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.activities.actu.DetailArticleActivity;
import fr.ixvorix.intranet.activities.actu.DetailArticleTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The related document of article 501, downloaded and shown under its title. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class PdfTest {

    @Test
    public void relatedDocumentDownloadedAndShown() {
        DetailArticleActivity article = DetailArticleTest.openArticle(AppDriver.signIn(), DetailArticleTest.ARTICLE_501);
        ((ViewGroup) article.findViewById(R.id.mediaContent)).getChildAt(0).performClick();

        PDFActivity pdf = AppDriver.next(PDFActivity.class);
        assertEquals("Guide du nouvel arrivant", pdf.getSupportActionBar().getTitle());
        RecyclerView pages = (RecyclerView) pdf.findViewById(R.id.pdf_pages);
        assertEquals(1, pages.getAdapter().getItemCount());
        // The adapter count is known before layout, so waiting for one child shows that the page
        // row was actually created.
        AppDriver.waitFor("page shown", () -> pages.getChildCount() == 1);
        assertEquals(View.GONE, pdf.findViewById(R.id.pdf_error).getVisibility());
    }
}
