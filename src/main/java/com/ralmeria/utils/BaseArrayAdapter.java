/*
 * Generic list adapter that inflates a given row layout and caches every view in the row's tree in
 * a ViewHolder stored as the row's tag. Subclasses override initView to fill a row from that
 * holder. Recycled rows skip both the inflation and the tree walk.
 */
package com.ralmeria.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralmeria.viewHelpers.ViewHolder;

import java.util.ArrayList;

public class BaseArrayAdapter<T> extends ArrayAdapter<T> {

	private int rowLayoutResource;

	public BaseArrayAdapter(Context context, int rowLayoutResource, ArrayList<T> data) {
		super(context, rowLayoutResource, data);
		this.rowLayoutResource = rowLayoutResource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only freshly inflated rows are walked; a recycled convertView already carries its holder
		// as its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(rowLayoutResource, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			for (View v : getAllChildrenForRootView(convertView)) {
				viewHolder.addView(v);
			}
			convertView.setTag(viewHolder);
		}
		initView((ViewHolder) convertView.getTag(), position);
		return convertView;
	}


	protected void initView(ViewHolder holder, int position) {

	}

	/**
	 * Returns the root plus all of its descendants depth-first, with parents before children. For
	 * example, a LinearLayout holding a TextView and an ImageView yields [LinearLayout, TextView,
	 * ImageView].
	 */
	public static ArrayList<View> getAllChildrenForRootView(View rootView) {
		try {
			ViewGroup viewGroup = (ViewGroup) rootView;
			ArrayList<View> allchildren = new ArrayList<>();
			int childCount = viewGroup.getChildCount();
			allchildren.add(viewGroup);
			for (int index = 0; index < childCount; ++index) {
				View child = viewGroup.getChildAt(index);
				allchildren.addAll(getAllChildrenForRootView(child));
			}
			return allchildren;
		} catch (ClassCastException e) {
			ArrayList<View> view = new ArrayList<>();
			view.add(rootView);
			return view;
		}

	}


	public int getRowLayoutResource() {
		return rowLayoutResource;
	}

	public void setRowLayoutResource(int rowLayoutResource) {
		this.rowLayoutResource = rowLayoutResource;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
