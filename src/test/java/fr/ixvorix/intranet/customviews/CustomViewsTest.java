/*
 * Tests the app's custom views through their behaviour. The test sits in the views' package so it
 * can read fields such as mAddView directly. AdjustableTextView must rescale its text on draw
 * after a saved font size changes; PhotoButton must swap its add, photo and delete views with its
 * state; ActionEditText must keep the search action on a multi-line field; ViewPagerAdjust must
 * refuse touches with a single page; VerticalViewPagerSwipeRefreshLayout must report a scrollable
 * child only past the first page. Pagers are attached to an activity window and the looper idled
 * before they are checked.
 */
package fr.ixvorix.intranet.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import fr.ixvorix.intranet.IntranetApplication;
import fr.ixvorix.intranet.models.object.FontSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's custom views, through their own behaviour. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    /**
     * The application context is enough for views tested outside a window; the pager tests build
     * an activity instead.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void adjustableTextViewFollowsTheSavedFontSize() {
        AdjustableTextView text = new AdjustableTextView(context);
        float initial = text.getTextSize();
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));

        // The saved size takes effect when the view draws, hence the draw onto a 10 by 10 canvas;
        // LARGE must give 1.7 times the initial size, so 20 px becomes 34 px.
        IntranetApplication.getInstance().saveFontSize(FontSize.LARGE);
        text.draw(canvas);
        assertEquals(initial * 1.7f, text.getTextSize(), 0.01f);

        // Retour à la taille normale : la taille d'origine, pas celle déjà agrandie
        IntranetApplication.getInstance().saveFontSize(FontSize.NORMAL);
        text.draw(canvas);
        // Compared within 0.01 px, since the sizes are floats.
        assertEquals(initial, text.getTextSize(), 0.01f);
    }

    @Test
    public void photoButtonSwitchesBetweenAddAndPhoto() {
        PhotoButton button = new PhotoButton(context);
        // A new button starts in STATE_ADD, with its delete view hidden.
        assertEquals(PhotoButton.STATE_ADD, button.getCurrentState());
        assertEquals(View.VISIBLE, button.mAddView.getVisibility());
        assertEquals(View.INVISIBLE, button.mDeleteView.getVisibility());

        // A non-null bitmap alone is enough to switch the button to STATE_PHOTO.
        button.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertEquals(PhotoButton.STATE_PHOTO, button.getCurrentState());
        assertEquals(View.VISIBLE, button.mPhotoView.getVisibility());
        assertEquals(View.VISIBLE, button.mDeleteView.getVisibility());
        assertEquals(View.INVISIBLE, button.mAddView.getVisibility());

        // Suppression, comme le fait le formulaire d'incident
        PhotoButton[] deleted = new PhotoButton[1];
        // deleted captures the view handed to the listener, so the test can check that the
        // callback receives the button itself.
        button.setDeleteAction(new PhotoButton.OnDeleteListener() {
            @Override
            public void OnDeleteClick(PhotoButton v) {
                deleted[0] = v;
                v.setBitmap(null);
                v.switchCurrentState();
            }
        });
        // A click on the delete view must call the listener, which clears the bitmap and switches
        // state.
        button.mDeleteView.performClick();
        assertSame(button, deleted[0]);
        assertEquals(PhotoButton.STATE_ADD, button.getCurrentState());
        assertNull(button.getBitmap());
        assertEquals(View.VISIBLE, button.mAddView.getVisibility());
        assertEquals(View.INVISIBLE, button.mPhotoView.getVisibility());
    }

    @Test
    public void actionEditTextKeepsItsKeyboardActionOnMultiLineFields() {
        ActionEditText field = new ActionEditText(context);
        // A multi-line text field normally makes TextView add IME_FLAG_NO_ENTER_ACTION, so Enter
        // would insert a newline; the test expects ActionEditText to keep SEARCH as the action and
        // clear that flag.
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        EditorInfo info = new EditorInfo();
        field.onCreateInputConnection(info);
        // IME_MASK_ACTION isolates the action bits from the flag bits of imeOptions.
        assertEquals(EditorInfo.IME_ACTION_SEARCH, info.imeOptions & EditorInfo.IME_MASK_ACTION);
        assertEquals(0, info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION);
    }

    @Test
    public void viewPagerAdjustRefusesTouchesWhenItCannotScroll() {
        // A fresh pager is built for each call, so the checks share no touch state; with one page
        // there is nothing to scroll, so both methods must return false.
        assertFalse(pagerWith(1).onTouchEvent(down()));
        assertFalse(pagerWith(1).onInterceptTouchEvent(down()));
        // With two pages the same down event is accepted.
        assertTrue(pagerWith(2).onTouchEvent(down()));
    }

    @Test
    public void verticalViewPagerRefreshesFromItsFirstPageOnly() {
        // The layout and pager are attached to an activity window and the looper idled, so the
        // pager lays out its pages.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerticalViewPagerSwipeRefreshLayout refresh = new VerticalViewPagerSwipeRefreshLayout(activity);
        VerticalViewPager pager = new VerticalViewPager(activity);
        pager.setAdapter(pages(2));
        refresh.addView(pager);
        activity.setContentView(refresh);
        shadowOf(Looper.getMainLooper()).idle();
        // On page 0 the child cannot scroll up, so a pull may start a refresh there.
        assertFalse(refresh.canChildScrollUp());
        // Sur la deuxième page, tirer vers le bas revient à la première
        pager.setCurrentItem(1, false);
        // setCurrentItem with false jumps without animation, so the check sees page 1 at once.
        assertTrue(refresh.canChildScrollUp());
    }

    /** A pager of some pages, shown in a window (it lays its pages out only once attached). */
    private ViewPagerAdjust pagerWith(final int pages) {
        // Each call builds its own activity, so pagers never share a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPagerAdjust pager = new ViewPagerAdjust(activity);
        pager.setAdapter(pages(pages));
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    private static PagerAdapter pages(final int pages) {
        // Each page is a plain View added to the container and itself used as the key object, so
        // isViewFromObject compares identity.
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return pages;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
    }

    /**
     * Down and event times are both the current uptime; the touch lands at x 150, y 100 with no
     * meta state.
     */
    private static MotionEvent down() {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 100, 0);
    }
}
