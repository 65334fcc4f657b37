/*
 * Lists news categories for the right menu in a RecyclerView. Each bind reads an ActuType,
 * upper-cases its two titles, shows a third title with a count only when that title is present,
 * draws a coloured stripe when a colour is set, and forwards taps by position to one listener. For
 * the unread category the count is recomputed from the database on every bind.
 */
package fr.ixvorix.intranet.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.models.Article;
import fr.ixvorix.intranet.models.object.ActuType;

import java.util.List;
import java.util.Locale;

/**
 * Adapter for the right menu
 */
public class RightMenuAdapter extends RecyclerView.Adapter<RightMenuAdapter.ViewHolder> {
    private OnItemClickListener onItemClickListener;
    private List<ActuType>      mList;
    private View                mView;

    /**
     * Constructor
     *
     * @param list List of displayed content
     */
    public RightMenuAdapter(final List<ActuType> list) {
        mList = list;
    }

    /**
     * Set clickListener
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public RightMenuAdapter.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        mView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.right_menu_item, viewGroup, false);
        return new ViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ActuType type = mList.get(position);
        // Writes the current unread total into the ActuType itself as text, e.g. five unread
        // articles give "5"; the query runs each time the row is bound.
        if (type.getType() == ActuType.Type.UNREAD) type.setNumber("" + Article.getUnread().size());
        // Locale.FRANCE fixes the case rules, so the result does not depend on the device locale.
        holder.mainTitle.setText(type.getMainString().toUpperCase(Locale.FRANCE));
        holder.secondTitle.setText(type.getSecondString().toUpperCase(Locale.FRANCE));

        // A null or empty third string hides the count as well, so a number is only shown next to
        // its label.
        if (type.getThirdString() == null || type.getThirdString().equalsIgnoreCase("")) {
            holder.thirdTitle.setVisibility(View.GONE);
            holder.number.setVisibility(View.GONE);
        } else {
            holder.thirdTitle.setVisibility(View.VISIBLE);
            holder.number.setVisibility(View.VISIBLE);
            holder.thirdTitle.setText(type.getThirdString());
            holder.number.setText(type.getNumber());
        }
        // A colour of 0 means none; INVISIBLE rather than GONE keeps the stripe's space in the
        // layout.
        if (type.getColor() != 0) {
            holder.liseret.setVisibility(View.VISIBLE);
            holder.liseret.setBackgroundColor(type.getColor());
        } else {
            holder.liseret.setVisibility(View.INVISIBLE);
        }

        // The listener is read at bind time; without one the handler is cleared so a recycled row
        // does not keep an earlier click.
        if (onItemClickListener != null) {
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    onItemClickListener.OnClick(position);
                }
            });
        } else {
            holder.row.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (mList == null) return 0;
        return mList.size();
    }

    /**
     * Item onClick listener
     */
    public interface OnItemClickListener {
        public void OnClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mainTitle;
        TextView secondTitle;
        TextView thirdTitle;
        TextView number;
        View     liseret;
        View     row;

        public ViewHolder(final View itemView) {
            super(itemView);
            mainTitle = (TextView) itemView.findViewById(R.id.main_title);
            secondTitle = (TextView) itemView.findViewById(R.id.second_title);
            thirdTitle = (TextView) itemView.findViewById(R.id.third_title);
            number = (TextView) itemView.findViewById(R.id.number);
            liseret = itemView.findViewById(R.id.liseret);
            row = itemView.findViewById(R.id.row);
        }
    }
}
