/*
 * Fills each row's title_tv with the point of interest's title in the regular typeface;
 * BaseArrayAdapter creates the view holder and calls initView for each position.
 */
package com.ralmeria.adapter;

import android.content.Context;
import android.widget.TextView;

import com.ralmeria.R;
import com.ralmeria.model.PointOfInterest;
import com.ralmeria.utils.BaseArrayAdapter;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.viewHelpers.ViewHolder;

import java.util.ArrayList;

/**
 * Adapter to show the title of a point of interest
 * 
 */
public class POIFilterAdapter extends BaseArrayAdapter<PointOfInterest> {

	/**
	 * The given list is handed to the superclass, which serves it through getItem.
	 */
	public POIFilterAdapter(Context context, int layoutResourceId,
			ArrayList<PointOfInterest> objects) {
		super(context, layoutResourceId, objects);
	}

	@Override
	protected void initView(ViewHolder vh, int position) {
		TextView titleTV = (TextView) vh.getView(R.id.title_tv);
		titleTV.setText(getItem(position).getTitle());

		NFontLoader.setSofiaRegularTypeface(titleTV);
	}
}
