package fr.ixvorix.intranet.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.models.Immeuble;

/**
 * Spinner over buildings that skips the first array entry and shows each name with a building
 * icon.
 */
public class TourSpinnerAdapter extends BaseSpinnerAdapter {

    private Immeuble[] mImmeubles;

    /**
     * Constructor
     *
     * @param context  Context
     * @param immeubles List of Immeubles
     */
    public TourSpinnerAdapter(final Context context, final Immeuble[] immeubles) {
        super(context);
        mImmeubles = immeubles;
    }

    @Override
    public int getCount() {
        // An array of 3 buildings shows 2 rows; an empty array gives -1.
        return mImmeubles.length - 1;
    }

    @Override
    public Object getItem(final int position) {
        // Shifted by one: position 0 returns immeubles[1], matching the label set in
        // setTextViewContent.
        return mImmeubles[position + 1];
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return setTextViewContent(position, (TextView) convertView, parent);
    }

    /**
     * Update the spinner item UI
     *
     * @param position    the item position
     * @param convertView the existing view to re-use
     * @param parent      the parent viewgroup
     * @return the updated view
     */
    private View setTextViewContent(final int position, TextView convertView, final ViewGroup parent) {
        TextView textView;

        if (convertView == null) {
            textView = (TextView) mLayoutInflater.inflate(R.layout.cell_tour_item, parent, false);
            // The icon is set only on inflate; recycled views keep it from when they were created.
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_building_city, 0, 0, 0);
        } else textView = convertView;

        textView.setText(mImmeubles[position + 1].getName());
        return textView;
    }
}
