package fr.ixvorix.intranet.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import fr.ixvorix.intranet.IntranetActivity;
import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.activities.actu.DetailArticleActivity;
import fr.ixvorix.intranet.adapters.VignetteAdapter;
import fr.ixvorix.intranet.models.Article;

/**
 * Galerie plein écran des images d'un article, ouverte par DetailArticleActivity quand l'appareil
 * est tourné. Chaque image se zoome (PhotoView, dans VignetteAdapter).
 */
public class GalleryActivity extends IntranetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView, so the window never shows a status
        // bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery);

        // This screen must be started with an Article under DetailArticleActivity.EXTRA_ARTICLE;
        // without it, article is null and the adapter line throws.
        Article article = getIntent().getParcelableExtra(DetailArticleActivity.EXTRA_ARTICLE);

        ViewPager pager = (ViewPager) findViewById(R.id.gallery_pager);
        // Les images stockées de l'article, comme dans l'en-tête du détail, mais sans le voile
        // noir.
        pager.setAdapter(new VignetteAdapter(this, article.vignettes(), false));
    }
}
