/*
 * Binds a Collaborateurs list to RecyclerView rows showing photo, name, department and a favourite
 * star. Each bind reads the locally stored row with the same id to set the star. A star click
 * writes the flag to that local row, or to the list's object when none exists. Row taps go to an
 * optional listener.
 */
package fr.ixvorix.intranet.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.models.Collaborateur;
import fr.ixvorix.intranet.models.Collaborateurs;
import fr.ixvorix.intranet.utils.common.StringUtils;

public class CollaborateurAdapter extends RecyclerView.Adapter<CollaborateurAdapter.ViewHolder> {
    private final Picasso picasso;
    /**
     * setList replaces this without calling notifyDataSetChanged, so callers must refresh the view
     * themselves.
     */
    private Collaborateurs mList;
    private OnItemClickListener rowListener;

    public CollaborateurAdapter(Collaborateurs list, Context context) {
        this.mList = list;

        picasso = Picasso.with(context);
    }

    public void setList(Collaborateurs list) {
        this.mList = list;
    }

    public Collaborateurs getList() {
        return this.mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the layout_ attributes of the item's root are not
        // applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.collaborateur_item, null);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int pos) {
        final Collaborateur collaborateur = mList.get(pos);
        // One database lookup per bind, keyed by the collaborator id.
        Collaborateur localCollab = Collaborateur.selectById(collaborateur.getIdCollaborateur());

        // The placeholder is reset first, and a pending load cancelled, because recycled holders
        // still show, or are about to receive, the previous row's picture.
        picasso.cancelRequest(vh.picto);
        vh.picto.setImageResource(R.drawable.picto_inconnu);
        // Only non-empty urls are loaded; otherwise the placeholder stays.
        if (collaborateur.getPictureUrl() != null && !collaborateur.getPictureUrl().equalsIgnoreCase("")) {
            picasso.load(collaborateur.getPictureUrl()).into(vh.picto);
        }

        // With no local row, the collaborator is not a favourite.
        vh.fav.setSelected(localCollab != null && localCollab.isFavoris());

        // First name with its first letter uppercased and last name fully uppercased, joined by
        // one space.
        vh.mainTitle.setText(StringUtils.ucFirst(collaborateur.getFirstName()) + ' ' + StringUtils.toUpperCase(collaborateur.getLastName()));
        vh.secondTitle.setText(collaborateur.getDepartment());
        vh.fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is the opposite of the star's current selection.
                boolean selected = !view.isSelected();
                // The flag goes to the local row when there is one: the detail screen saves the
                // server's copy in place of the row this object may have been saved to.
                Collaborateur localCollab = Collaborateur.selectById(collaborateur.getIdCollaborateur());
                Collaborateur favori = (localCollab != null) ? localCollab : collaborateur;
                favori.setFavoris(selected);
                favori.save();
                // The star flips only once the save call has returned.
                view.setSelected(selected);
            }
        });

        vh.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row taps are dropped while no listener is set.
                if (rowListener != null)
                    rowListener.OnClick(collaborateur);
            }
        });
    }

    public void setRowListener(OnItemClickListener listener) {
        rowListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if (this.mList == null)
            return 0;
        else
            return this.mList.size();
    }

    public interface OnItemClickListener {
        public void OnClick(Collaborateur collaborateur);
    }

    /**
     * Looks the views up once per holder so each bind can reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mainTitle;
        TextView secondTitle;
        ImageView picto;
        View row;
        View fav;

        public ViewHolder(View view) {
            super(view);

            mainTitle = (TextView) view.findViewById(R.id.main_title);
            secondTitle = (TextView) view.findViewById(R.id.second_title);
            picto = (ImageView) view.findViewById(R.id.picto);
            row = view.findViewById(R.id.row);
            fav = view.findViewById(R.id.fav);
        }
    }

}
