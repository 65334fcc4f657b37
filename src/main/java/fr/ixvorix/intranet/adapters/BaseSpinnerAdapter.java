/*
 * Base for spinner adapters: it keeps the context and one inflater built from it, and uses each
 * item's position as its id.
 */
package fr.ixvorix.intranet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class BaseSpinnerAdapter extends BaseAdapter {

	protected final Context mContext;
	protected final LayoutInflater mLayoutInflater;

	/**
	 * @param context
	 *            The context used to inflate the views.
	 */
	public BaseSpinnerAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
