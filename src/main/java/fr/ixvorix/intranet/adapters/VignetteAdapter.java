/*
 * Pages through an article's images in a ViewPager. Each page is inflated on demand, given an
 * optional dark overlay, fitted with a pinch-zoom attacher and filled by the shared Picasso loader
 * from a fixed media base URL plus the Vignette's relative path. The page view itself is the key
 * the pager hands back to isViewFromObject and destroyItem.
 */
package fr.ixvorix.intranet.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.models.Vignette;
import fr.ixvorix.intranet.utils.CookieImageDownloader;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Adapter for displaying article images
 */
public class VignetteAdapter extends PagerAdapter {
    private Context           mContext;
    private LayoutInflater    mLayoutInflater;
    private List<Vignette>    vignetteList;
    /**
     * Applied to every page: true shows the overlay view, false removes it from layout.
     */
    private final boolean mBlackLayoutVisible;
    private final Picasso picasso;

    public VignetteAdapter(final Context context, final List<Vignette> vignettes, boolean displayBlackLayout) {
        vignetteList = vignettes;
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mBlackLayoutVisible = displayBlackLayout;
        // One Picasso instance, with its threads and cache, shared by every adapter; it uses the
        // cookie downloader rather than the default instance.
        picasso = CookieImageDownloader.picasso(mContext);
    }


    @Override
    public int getCount() {
        return vignetteList.size();
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final View view = mLayoutInflater.inflate(R.layout.article_image_item, container, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        view.findViewById(R.id.overlay).setVisibility(mBlackLayoutVisible ? View.VISIBLE : View.GONE);
        // The Vignette holds only a path relative to the media endpoint, so a path "a.jpg" is
        // fetched from the base followed by "a.jpg".
        final String pictureUrl = "https://intranet-mobile.example/c01/tc/v01/sync/live/media/"
                + vignetteList.get(position).getUrl();
        // Created before the load so the success callback can refresh it once the bitmap is in
        // place.
        final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);

        picasso
                .load(pictureUrl)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Refreshes this page's zoom attacher once its image has loaded.
                        attacher.update();
                    }

                    @Override
                    public void onError() {

                    }
                });

        // The adapter, not the pager, adds the page to the container; the same view is returned as
        // the page key.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // Assumes the root of article_image_item is a FrameLayout; any other root would make this
        // cast throw.
        container.removeView((FrameLayout) object);
    }
}
