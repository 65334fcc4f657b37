/*
 * Backs a ViewPager with a Cursor, building each page by moving the cursor to that row and then
 * calling the subclass's newView and bindView. The adapter owns two observers. A DataSetObserver
 * turns any cursor change or invalidation into notifyDataSetChanged. A ContentObserver, attached
 * only when autoRequery is set, requeries the cursor when its content changes. register and
 * unregister keep both observers attached to the current cursor only. Closing a replaced cursor is
 * left to changeCursor or to the caller of swapCursor.
 */
package fr.ixvorix.intranet.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * PagerAdapter sur un Cursor : une page par ligne, créée par newView et remplie par bindView.
 * Avec autoRequery, un changement du contenu du cursor le relance et rafraîchit les pages.
 */
public abstract class CursorPagerAdapter extends PagerAdapter {

    protected Cursor mCursor;
    private final Context mContext;
    private final boolean mAutoRequery;
    /**
     * Built once and reused for every cursor, so unregister detaches the same instance that
     * register attached.
     */
    private final ContentObserver mChangeObserver;
    private final DataSetObserver mDataSetObserver;

    public CursorPagerAdapter(Context context, Cursor c, boolean autoRequery) {
        mContext = context;
        mAutoRequery = autoRequery;
        // The main-looper Handler makes onChange, and so the requery and refresh, run on the UI
        // thread.
        mChangeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }

            @Override
            public void onChange(boolean selfChange) {
                onContentChanged();
            }
        };
        mDataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetChanged();
            }
        };
        // register ignores null, so a null cursor gives zero pages and no observers.
        mCursor = c;
        register(c);
    }

    public Cursor getCursor() {
        return mCursor;
    }

    public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

    public abstract void bindView(View view, Context context, Cursor cursor);

    @Override
    public int getCount() {
        return mCursor != null ? mCursor.getCount() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // newView and bindView read the current row, so the move must come first; a position
        // outside 0..getCount()-1 fails.
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        View view = newView(mContext, mCursor, container);
        bindView(view, mContext, mCursor);
        // The returned view is also the key that isViewFromObject compares by identity.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Remplace le cursor et rafraîchit les pages.
     *
     * @return l'ancien cursor, non fermé
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Returning null for the same cursor keeps changeCursor from closing the cursor still in
        // use.
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        // Detaching first stops the old cursor from refreshing this adapter after it is replaced.
        unregister(oldCursor);
        mCursor = newCursor;
        register(newCursor);
        notifyDataSetChanged();
        return oldCursor;
    }

    /**
     * Remplace le cursor et ferme l'ancien.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Le contenu du cursor a changé : avec autoRequery, il est relancé, ce qui rafraîchit les
     * pages par le DataSetObserver.
     */
    @SuppressWarnings("deprecation")
    protected void onContentChanged() {
        // Closed or absent cursors are skipped; a requery notifies mDataSetObserver, which
        // refreshes the pages.
        if (mAutoRequery && mCursor != null && !mCursor.isClosed()) {
            mCursor.requery();
        }
    }

    private void register(Cursor cursor) {
        if (cursor != null) {
            if (mAutoRequery) {
                cursor.registerContentObserver(mChangeObserver);
            }
            cursor.registerDataSetObserver(mDataSetObserver);
        }
    }

    private void unregister(Cursor cursor) {
        if (cursor != null) {
            // This condition mirrors register, which attaches the content observer only in
            // autoRequery mode.
            if (mAutoRequery) {
                cursor.unregisterContentObserver(mChangeObserver);
            }
            cursor.unregisterDataSetObserver(mDataSetObserver);
        }
    }
}
