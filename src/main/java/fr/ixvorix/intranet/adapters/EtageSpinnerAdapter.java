/*
 * Adapts an array of floor numbers to a spinner, turning each into its label through LibelleUtils;
 * rows are plain TextViews inflated from the floor cell layout and reused when Android hands one
 * back.
 */
package fr.ixvorix.intranet.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.utils.LibelleUtils;

public class EtageSpinnerAdapter extends BaseSpinnerAdapter {

    private Integer[] mEtages;

    public EtageSpinnerAdapter(Context context, Integer[] etages) {
        super(context);
        mEtages = etages;
    }

    @Override
    public int getCount() {
        // One fewer row than the array holds, so with {0, 1, 2} the spinner shows two rows and the
        // last entry is never offered.
        return mEtages.length - 1;
    }

    @Override
    public Object getItem(int position) {
        return mEtages[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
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
    private View setTextViewContent(int position, TextView convertView, ViewGroup parent) {
        TextView textView;

        // A null convertView means there is no row to reuse, so a new one is inflated without
        // attaching it to the parent.
        if (convertView == null) {
            textView = (TextView) mLayoutInflater.inflate(R.layout.cell_etage_item, parent, false);
        } else textView = convertView;

        if (position < mEtages.length - 1) {
            textView.setText(LibelleUtils.getEtageLibelle(mEtages[position]));
        } else {
            textView.setText("");
        }
        return textView;
    }
}
