package fr.ixvorix.intranet.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.models.Incident;

/**
 * SpinnerAdapter for the incident list
 */
public class IncidentSpinnerAdapter extends BaseSpinnerAdapter {


    private Incident[] mIncidents;

    /**
     * Constructor
     *
     * @param context   Context
     * @param incidents List of Incident
     */
    public IncidentSpinnerAdapter(final Context context, final Incident[] incidents) {
        super(context);
        mIncidents = incidents;
    }

    @Override
    public int getCount() {
        // The first entry is skipped, so an array of 4 incidents shows 3 rows. An empty array
        // gives -1.
        return mIncidents.length - 1;
    }

    @Override
    public Object getItem(final int position) {
        // Offset by one to skip the first entry: position 0 returns incidents[1].
        return mIncidents[position + 1];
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
            // This adapter reuses the tour cell layout, so its drawable is cleared on inflate;
            // only freshly inflated views are touched.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            textView = convertView;
        }
        // Same one-entry offset as getItem, keeping the displayed label and the returned item in
        // step.
        textView.setText(mIncidents[position + 1].getLibelle());
        return textView;
    }
}
