package fr.ixvorix.intranet.adapters;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.activeandroid.Model;

/**
 * RecyclerView.Adapter sur un Cursor : chaque ligne devient un objet du modèle par fromCursorRow.
 *
 * @param <T>  le modèle d'une ligne
 * @param <VH> le ViewHolder des lignes
 */
public abstract class RecyclerViewCursorAdapter<T, VH extends RecyclerViewCursorAdapter.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final Class<T> mItemClass;
    private Cursor mCursor;

    public RecyclerViewCursorAdapter(@NonNull Class<T> itemClass, @Nullable Cursor cursor) {
        mItemClass = itemClass;
        mCursor = cursor;
    }

    @Override
    public int getItemCount() {
        return mCursor != null ? mCursor.getCount() : 0;
    }

    /**
     * L'objet de la ligne à cette position.
     */
    public T getItem(int position) {
        // Only valid while a cursor is set; RecyclerView asks only for positions below
        // getItemCount, which is 0 without a cursor.
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        return fromCursorRow(mCursor);
    }

    /**
     * Construit l'objet de la ligne courante ; par défaut une instance de la classe du modèle
     * chargée par Model.loadFromCursor.
     */
    T fromCursorRow(Cursor c) {
        try {
            // The item class needs an accessible no-argument constructor, or the failure is
            // rethrown below as IllegalStateException.
            T item = mItemClass.newInstance();
            // A class that isn't a Model comes back freshly built, with nothing read from the row.
            if (item instanceof Model) {
                ((Model) item).loadFromCursor(c);
            }
            return item;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + mItemClass.getName(), e);
        }
    }

    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * Remplace le cursor et rafraîchit la liste.
     *
     * @return l'ancien cursor, non fermé
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Same cursor: null, so the caller never closes the cursor still in use.
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        mCursor = newCursor;
        notifyDataSetChanged();
        return oldCursor;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
