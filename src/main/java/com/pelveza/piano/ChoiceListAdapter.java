/*
 * List adapter that serves the entries of a string-array resource as clickable text views, each
 * tagged with its list position as its view id.
 */
package com.pelveza.piano;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class ChoiceListAdapter extends ArrayAdapter {

	private Context context;
	private String[] items;
	private View.OnClickListener itemClickListener;
	private int count;

	public ChoiceListAdapter(Context context) {
		super(context, 0);

		this.context = context;
		// The count is fixed here from the array length and getCount reports it; the base adapter
		// is given no list.
		this.items = context.getResources().getStringArray(2131099648);
		this.count = this.items.length;
	}

	public final String getItemText(int index) {
		return this.items[index];
	}

	public final void setItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public final int getCount() {
		return count;
	}

	@Override
	public final Object getItem(int position) {
		// Positions are not mapped to objects or ids here; the text of an entry is reached through
		// getItemText.
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			TextView newView = (TextView) View.inflate(context,
					2130903044, null);
			if (newView != null) {
				newView.setText(items[position]);
				newView.setClickable(true);
				// The position is stored as the view id so a click listener can learn which entry
				// was tapped through getId, as KeyPickClickListener does.
				newView.setId(position);
				if (itemClickListener != null)
					newView.setOnClickListener(itemClickListener);
			}
			return newView;
		}

		// A recycled view takes the text and id of its new position.
		((TextView) convertView).setText(items[position]);
		// A recycled view keeps the click listener it got when inflated; a listener set later
		// through setItemClickListener reaches only newly inflated views.
		convertView.setId(position);
		return convertView;
	}

}
