/*
 * Lists left-menu entries in a RecyclerView, each row showing a main and a second string from a
 * LeftMenuItem, and reports taps by adapter position to a single listener.
 */
package fr.ixvorix.intranet.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.models.object.LeftMenuItem;

import java.util.List;

/**
 * Adapator for the left menu
 */
public class LeftMenuAdapter extends RecyclerView.Adapter<LeftMenuAdapter.ViewHolder> {

    private List<LeftMenuItem> mList;
    private OnItemClickListener listener;

    public LeftMenuAdapter(final List<LeftMenuItem> list) {
        super();
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.left_menu_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final LeftMenuItem item = mList.get(position);
        holder.mainTitle.setText(item.getMainString());
        holder.secondTitle.setText(item.getSecondString());
        // The listener is read at bind time, so one set later reaches only rows bound afterwards;
        // with none, the handler is cleared so a recycled row does not keep a click from an
        // earlier bind.
        if (listener != null) {
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The position passed is the one this row was bound with.
                    listener.OnClick(position);
                }
            });
        } else {
            holder.row.setOnClickListener(null);
        }
    }

    public void setListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so binding never reads it.
        if (mList == null) return 0;
        return mList.size();
    }

    /**
     * Interface for the click listener
     * int position
     */
    public interface OnItemClickListener {
        public void OnClick(int position);
    }

    /**
     * Classe intern for holding the menu item infos
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mainTitle;
        TextView secondTitle;
        View     row;

        /**
         * Looks up the three views once per inflated row so each bind does not search the
         * hierarchy again.
         */
        public ViewHolder(final View itemView) {
            super(itemView);
            mainTitle = (TextView) itemView.findViewById(R.id.main_title);
            secondTitle = (TextView) itemView.findViewById(R.id.second_title);
            row = itemView.findViewById(R.id.row);
        }
    }
}
