package fr.ixvorix.intranet.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager qui défile verticalement : les gestes verticaux sont transmis au ViewPager comme des
 * gestes horizontaux, et les pages sont replacées les unes sous les autres.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With true, pages are drawn in reverse order.
        setPageTransformer(true, new VerticalPageTransformer());
        // The pager still scrolls horizontally inside, so its edge glow would show at the sides.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Échange les coordonnées X et Y de l'événement, ramenées aux dimensions de la vue.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Before the first layout width or height is 0; the event is left as it is rather than
        // divided by zero.
        if (width > 0 && height > 0) {
            // In a 400x800 view, (100, 600) becomes (300, 200), and swapping again gives (100,
            // 600) back.
            float newX = (ev.getY() / height) * width;
            float newY = (ev.getX() / width) * height;
            ev.setLocation(newX, newY);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // rend à l'événement ses coordonnées pour les vues filles
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch the pager handles itself is read with axes swapped, so a vertical drag turns
        // pages.
        return super.onTouchEvent(swapXY(ev));
    }

    /**
     * Annule le décalage horizontal du ViewPager et place chaque page à sa hauteur.
     */
    private static class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            // Pages more than one step from the current one are hidden, not moved.
            if (position < -1 || position > 1) {
                view.setAlpha(0);
            } else {
                view.setAlpha(1);
                // This cancels the pager's own shift of width × position so pages stack, then
                // moves them by height: -1 is above, 1 below.
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(position * view.getHeight());
            }
        }
    }
}
