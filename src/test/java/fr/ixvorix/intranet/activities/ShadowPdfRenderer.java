/*
 * Replaces PdfRenderer and PdfRenderer.Page under Robolectric with a text scan of the PDF. The
 * constructor reads the whole descriptor into a string, the page count counts page objects in it,
 * and every opened page takes its size from the first MediaBox in the text, whatever its index.
 * Pages are built through Page's constructor, so ShadowPage's constructor can pull the text back
 * out of this shadow. Rendering draws nothing and closing does nothing.
 */
package fr.ixvorix.intranet.activities;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Test shadow of PdfRenderer (Robolectric has none that works): page count and size read from the PDF's text. */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    @RealObject
    private PdfRenderer realRenderer;
    private String pdf;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // ISO-8859-1 maps each byte to one char, so binary parts of the PDF do not break the
        // string and every byte stays in place.
        pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    @Implementation
    protected int getPageCount() {
        // The -1 limit keeps trailing empty pieces, so pieces minus one is the number of matches.
        // The \b keeps /Pages from counting. Example: text with two "/Type /Page" entries splits
        // into three pieces, giving a count of 2.
        return pdf.split("/Type\\s*/Page\\b", -1).length - 1;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    /** A page of the size of the document's first MediaBox; rendering draws nothing. */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int width;
        private int height;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            String pdf = Shadow.<ShadowPdfRenderer>extract(renderer).pdf;
            Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*([-.\\d]+)\\s+([-.\\d]+)\\s+([-.\\d]+)\\s+([-.\\d]+)").matcher(pdf);
            // The result of find() is not checked, so a PDF with no MediaBox makes group() throw
            // IllegalStateException.
            box.find();
            // The size is upper-right minus lower-left, cut to int: a box of [0 0 595.3 841.9]
            // gives a page of 595 by 841.
            width = (int) (Double.parseDouble(box.group(3)) - Double.parseDouble(box.group(1)));
            height = (int) (Double.parseDouble(box.group(4)) - Double.parseDouble(box.group(2)));
        }

        @Implementation
        protected int getWidth() {
            return width;
        }

        @Implementation
        protected int getHeight() {
            return height;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
