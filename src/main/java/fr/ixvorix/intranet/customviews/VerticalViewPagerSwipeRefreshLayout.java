package fr.ixvorix.intranet.customviews;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * un SwipeRefreshLayout ajouté par dessus un
 * VerticalViewPager lui-même ajouté par dessus une liste
 * verticale scrollable.
 * 
 * Note : le pull to refresh ne sera pas disponible si le
 * viewpager n'est pas en position index 0 = premiere page
 * 
 */
public class VerticalViewPagerSwipeRefreshLayout extends SwipeRefreshLayout {

    private View mTargetView;

    public VerticalViewPagerSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VerticalViewPagerSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTarget(View view) {
        mTargetView = view;
    }

    @Override
    public boolean canChildScrollUp() {
        // SwipeRefreshLayout canChildScrollUp function 
        // checks mTarget.canScrollVertically(-1) to determine 
        // its capabilities but for VerticalViewPager we need 
        // a custom implementation
        // Without a target set, the content is the child after the refresh circle, which
        // SwipeRefreshLayout adds itself as child 0.
        if (mTargetView == null) {
            mTargetView = getChildAt(1);
        }
        if (mTargetView instanceof VerticalViewPager) {
            VerticalViewPager vViewPager = (VerticalViewPager) mTargetView;
            // Pull to refresh is allowed on the first page only (the pages' tops never move, the
            // pager scrolls sideways under a vertical transform).
            return vViewPager.getCurrentItem() > 0;
        }
        // Any child other than a VerticalViewPager keeps the standard SwipeRefreshLayout check.
        return super.canChildScrollUp();
    }
}
