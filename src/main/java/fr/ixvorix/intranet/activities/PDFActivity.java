/*
 * Shows a PDF stored in the app's private files directory, one page per row of a vertical list.
 * onCreate opens the file as a read-only descriptor and wraps it in a PdfRenderer, keeping both in
 * fields so onDestroy can close them. PageAdapter then renders each page into a bitmap as its row
 * is bound. When the platform is older than Lollipop or the file cannot be opened, the list is
 * hidden and an error view is shown instead.
 */
package fr.ixvorix.intranet.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.ixvorix.intranet.IntranetActivity;
import fr.ixvorix.intranet.R;

import java.io.File;
import java.io.IOException;

/**
 * Affiche un document PDF enregistré dans les fichiers de l'application (openFileOutput, par
 * DetailArticleActivity), sous son titre. Chaque page est rendue à la largeur de l'écran quand
 * elle apparaît dans la liste.
 */
public class PDFActivity extends IntranetActivity {

    public static final String EXTRA_FILE_NAME = "PDFActivity.FileName";
    public static final String EXTRA_TITLE = "PDFActivity.Title";

    private ParcelFileDescriptor mFileDescriptor;
    private PdfRenderer mRenderer;

    /**
     * fileName is a name relative to getFilesDir, not a full path; title becomes the toolbar
     * title.
     */
    public static void newActivity(Context context, String fileName, String title) {
        Intent intent = new Intent(context, PDFActivity.class);
        intent.putExtra(EXTRA_FILE_NAME, fileName);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        RecyclerView pages = (RecyclerView) findViewById(R.id.pdf_pages);
        pages.setLayoutManager(new LinearLayoutManager(this));

        // PdfRenderer n'existe qu'à partir de Lollipop ; avant, seul le message s'affiche.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            showError(pages);
            return;
        }
        try {
            // A missing file makes open throw an IOException, which lands in the catch and shows
            // the error view.
            File file = new File(getFilesDir(), getIntent().getStringExtra(EXTRA_FILE_NAME));
            mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = new PdfRenderer(mFileDescriptor);
            // The adapter is set only once the renderer exists, because every PageAdapter method
            // reads mRenderer.
            pages.setAdapter(new PageAdapter());
        } catch (IOException e) {
            e.printStackTrace();
            showError(pages);
        }
    }

    private void showError(View pages) {
        pages.setVisibility(View.GONE);
        findViewById(R.id.pdf_error).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Both fields stay null on older platforms or after an open failure, hence the checks; the
        // renderer is closed before the descriptor it reads from.
        super.onDestroy();
        try {
            if (mRenderer != null) {
                mRenderer.close();
            }
            if (mFileDescriptor != null) {
                mFileDescriptor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Une ImageView par page ; le renderer n'ouvre qu'une page à la fois, rendue puis refermée.
     */
    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row spans the list's width and, with adjustViewBounds, takes its height from the
            // bitmap's proportions.
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // PdfRenderer allows only one open page at a time, so the page is closed right after
            // rendering, before another row can be bound.
            PdfRenderer.Page page = mRenderer.openPage(position);
            // La page (en points) est mise à la largeur de l'écran, en gardant ses proportions.
            int width = getResources().getDisplayMetrics().widthPixels;
            // Integer scaling to the screen width: a 612 x 792 point page on a 1080-pixel-wide
            // screen gives 1080 * 792 / 612 = 1397 pixels high, with the fraction dropped.
            int height = width * page.getHeight() / page.getWidth();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // render draws onto the bitmap's existing content, so the bitmap is filled with white
            // first; otherwise areas the page leaves unpainted would show as transparent.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            ((ImageView) holder.itemView).setImageBitmap(bitmap);
        }

        @Override
        public int getItemCount() {
            // There is one row per page of the document.
            return mRenderer.getPageCount();
        }
    }
}
