/*
 * Shows collaborators read from a database cursor in a RecyclerView, with name, department,
 * picture and a favourite star. Each bind moves the shared cursor to the row and builds a
 * Collaborateur from it. Clicking the star writes the new flag straight to the Collaborateur table
 * through ActiveAndroid and then tells the content-update listener, while a row click hands the
 * bound Collaborateur to the row listener. The cursor is the adapter's only data and is replaced
 * through swapCursor.
 */
package fr.ixvorix.intranet.adapters;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Update;
import com.squareup.picasso.Picasso;

import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.models.Collaborateur;
import fr.ixvorix.intranet.utils.common.StringUtils;

public class FavorisCollaborateurAdapter extends RecyclerView.Adapter<FavorisCollaborateurAdapter.ViewHolder> {
    private Cursor                  mList;
    private OnContentUpdateListener contentUpdateListener;
    private OnItemClickListener     rowListener;

    public FavorisCollaborateurAdapter(Cursor list) {
        mList = list;
    }

    /**
     * Swap out the cursor
     *
     * @param cursor new cursor to update with
     */
    public void swapCursor(Cursor cursor) {
        // Only the reference is replaced; nothing here notifies the RecyclerView or closes the
        // previous cursor.
        mList = cursor;
    }

    /**
     * When the favs are updated, send event here
     *
     * @param listener
     */
    public void setContentUpdateListener(OnContentUpdateListener listener) {
        contentUpdateListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.collaborateur_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        // The cursor is shared by all rows, so it must be positioned before each read; fromCursor
        // reads whatever row it points at.
        mList.moveToPosition(pos);
        final Collaborateur collaborateur = Collaborateur.fromCursor(mList);
        // A recycled holder's pending load is cancelled and the placeholder set back, so a row
        // with no URL does not show the previous row's picture.
        Picasso.with(holder.mainTitle.getContext()).cancelRequest(holder.picto);
        holder.picto.setImageResource(R.drawable.picto_inconnu);
        if (collaborateur.getPictureUrl() != null && !collaborateur.getPictureUrl().equalsIgnoreCase("")) {
            Picasso.with(holder.mainTitle.getContext()).load(collaborateur.getPictureUrl()).into(holder.picto);
        }
        holder.fav.setSelected(collaborateur.isFavoris());
        holder.mainTitle.setText(
                StringUtils.ucFirst(collaborateur.getFirstName()) + " " +
                        StringUtils.toUpperCase(collaborateur.getLastName()));
        holder.secondTitle.setText(collaborateur.getDepartment());

        holder.fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is the opposite of what the star shows: a selected star, meaning a
                // favourite, writes favoris = 0 and turns off.
                boolean isFavoris = !view.isSelected();
                // The update is keyed on the captured collaborateur's id, so only that database
                // row changes; the cursor already loaded is not re-read here.
                new Update(Collaborateur.class)
                        .set("favoris = " + (isFavoris ? "1" : "0"))
                        .where("Id = ?", collaborateur.getId())
                        .execute();
                view.setSelected(isFavoris);
                // Called after the write, so a listener that re-queries sees the new value.
                if (contentUpdateListener != null) contentUpdateListener.OnUpdate();
            }
        });
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Receives the Collaborateur built when this row was bound.
                if (rowListener != null) rowListener.OnClick(collaborateur);
            }
        });
    }

    public void setRowListener(OnItemClickListener rowListener) {
        this.rowListener = rowListener;
    }


    @Override
    public int getItemCount() {
        // A null cursor yields an empty list, so onBindViewHolder is never reached without one.
        if (mList == null) return 0;
        return mList.getCount();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView  mainTitle;
        TextView  secondTitle;
        ImageView picto;
        View      row;
        View      fav;

        public ViewHolder(View itemView) {
            super(itemView);
            mainTitle = (TextView) itemView.findViewById(R.id.main_title);
            secondTitle = (TextView) itemView.findViewById(R.id.second_title);
            picto = (ImageView) itemView.findViewById(R.id.picto);
            row = itemView.findViewById(R.id.row);
            fav = itemView.findViewById(R.id.fav);
        }
    }

    public interface OnContentUpdateListener {
        public void OnUpdate();
    }

    public interface OnItemClickListener {
        public void OnClick(Collaborateur collaborateur);
    }
}
