/*
 * Shows a filtered view of a string list in a ListView. An item is kept when it contains the
 * search text, ignoring case. setList replaces the source list and reapplies the current search,
 * and setFilter rebuilds filteredSearchItems and refreshes the rows.
 */
package com.ralmeria.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmeria.R;

import java.util.ArrayList;
import java.util.List;

public class NSearchAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<String> searchItems;
	private List<String> filteredSearchItems = new ArrayList<>();

	public NSearchAdapter(Context context) {
		super();
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setList(List<String> searchItems, String searchString) {
		this.searchItems = searchItems;
		setFilter(searchString);
	}

	@Override
	public int getCount() {
		// The filtered list is null when the search is empty and no source list has been set.
		return filteredSearchItems == null ? 0 : filteredSearchItems.size();
	}

	@Override
	public String getItem(int i) {
		return filteredSearchItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		ContactViewHolder viewHolder;

		if (convertView == null) {
			// Inflated with no parent. The label lives in the layout's android.R.id.text1 view.
			convertView = layoutInflater.inflate(R.layout.n_spinner_layout, null);
			viewHolder = new ContactViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContactViewHolder) convertView.getTag();
		}

		viewHolder.nameTv.setText(filteredSearchItems.get(i));

		return convertView;
	}

	public class ContactViewHolder {
		public TextView nameTv;

		public ContactViewHolder(View convertView) {
			nameTv = (TextView) convertView.findViewById(android.R.id.text1);
		}
	}

	/**
	 * An empty or null search shows the source list itself rather than a copy. Otherwise both
	 * sides are lowercased in the default locale before matching, so ["Beagle", "Poodle"] with
	 * "GLE" gives ["Beagle"]. When the source is null and the search is not empty, the previous
	 * filtered list stays.
	 */
	public void setFilter(String searchString) {
		if (TextUtils.isEmpty(searchString)) {
			filteredSearchItems = searchItems;
		} else if (searchItems != null) {
			filteredSearchItems = new ArrayList<>();
			for (String searchItem : searchItems) {
				if (searchItem.toLowerCase().contains(searchString.toLowerCase())) {
					filteredSearchItems.add(searchItem);
				}
			}
		}
		notifyDataSetChanged();
	}
}
