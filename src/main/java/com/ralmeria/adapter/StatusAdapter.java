/*
 * Renders Status entries for a spinner, and the selected view and the drop-down rows both come
 * from getCustomView. Each row shows a badge holding the first character of the title on the
 * status colour, next to the status text drawn in that same colour.
 */
package com.ralmeria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralmeria.R;
import com.ralmeria.model.Status;
import com.ralmeria.utils.NFontLoader;

import java.util.List;

/**
 * An adapter to show the active status
 *
 */
public class StatusAdapter extends ArrayAdapter<Status> {

	private LayoutInflater mLayoutInflater;
	private List<Status> mStatus;

	public StatusAdapter(Context context, int textViewResourceId, List<Status> objects) {
		super(context, textViewResourceId, objects);

		mLayoutInflater = LayoutInflater.from(context);				
		mStatus = objects;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return getCustomView(position, convertView, parent);
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is never reused.
		View mySpinner = mLayoutInflater.inflate(R.layout.status_row, parent, false);

		Status status = mStatus.get(position);

		TextView statusTV = (TextView) mySpinner.findViewById(R.id.status_tv);
		statusTV.setBackgroundColor(status.titleColor);
		// Requires a title of at least one character; "Active" shows as "A", and an empty title
		// would throw.
		statusTV.setText(status.title.substring(0, 1));

		TextView textTV = (TextView) mySpinner.findViewById(R.id.title_tv);
		textTV.setText(status.text);
		textTV.setTextColor(status.titleColor);
		
		NFontLoader.setSofiaRegularTypeface(textTV, statusTV);

		return mySpinner;
	}

}
