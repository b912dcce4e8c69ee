/*
 * Backs a ListView of contacts narrowed by a case-insensitive name prefix. Each row offers an SMS
 * invite button and an email button that collects addresses into an invite list. setList stores
 * the full list and applies a filter. setFilter rebuilds the filtered list and refreshes the view,
 * and every position-based method reads that filtered list. The email button keeps at most three
 * distinct addresses, which callers read with getEmails and reset with clearEmails.
 */
package com.ralmeria.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeria.R;
import com.ralmeria.model.ContactPeople;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mLayoutInflater;
	private List<ContactPeople> mPeoples;
	/**
	 * Holds at most three distinct addresses; setFilter never touches it, so selections survive
	 * changes to the filter.
	 */
	private List<String> selectedEmails;
	/**
	 * Either the very same list object as mPeoples when no filter is set, or a new list holding
	 * only the matches.
	 */
	private List<ContactPeople> mFilteredPeoples;

	public ContactAdapter(Context mContext) {
		context = mContext;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		selectedEmails = new ArrayList<String>();
	}

	public void setList(List<ContactPeople> contactPeoples, String filter) {
		mPeoples = contactPeoples;
		setFilter(filter);
	}

	@Override
	public int getCount() {
		// Null until setList runs, or while the filter is non-empty and no full list has been set.
		return mFilteredPeoples == null ? 0 : mFilteredPeoples.size();
	}

	@Override
	public ContactPeople getItem(int position) {
		return mFilteredPeoples.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are filtered positions, so the same contact gets a different id when the filter
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ContactViewHolder contactViewHolder;

		// A new row's holder is stored in its tag so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.contact_row,
					null);
			contactViewHolder = new ContactViewHolder(convertView);
			convertView.setTag(contactViewHolder);
		} else {
			contactViewHolder = (ContactViewHolder) convertView.getTag();
		}

		final ContactPeople people = mFilteredPeoples.get(position);
		contactViewHolder.nameTv.setText(people.getName());
		// INVISIBLE rather than GONE keeps the icon's space in the row when the contact has no
		// mobile number.
		contactViewHolder.smsIv.setVisibility(TextUtils.isEmpty(people.getMobile()) ? View.INVISIBLE: View.VISIBLE);
		// Listeners are reassigned on every bind so a recycled row acts on the contact it now
		// shows.
		contactViewHolder.smsIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent smsIntent = new Intent(Intent.ACTION_VIEW);
				smsIntent.setData(Uri.parse("smsto:"));
				smsIntent.setType("vnd.android-dir/mms-sms");
				smsIntent.putExtra("address", people.getMobile());
				smsIntent.putExtra("sms_body", "Hey, have you tried the RalmeRia app yet? Join me!\n https://play.google.com/store/apps/details?id=" + "com.ralmeria");
				v.getContext().startActivity(smsIntent);
			}
		});
		
		contactViewHolder.emailIv.setVisibility(TextUtils.isEmpty(people.getEmail()) ? View.INVISIBLE: View.VISIBLE);

		contactViewHolder.emailIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The limit is checked before the duplicate check. With three addresses already
				// selected, tapping one of them again shows the limit toast, not silence.
				if (selectedEmails.size() < 3) {
					if (!selectedEmails.contains(people.getEmail())) {
						selectedEmails.add(people.getEmail());
						Toast.makeText(v.getContext(),
								"Added to invite list: " + people.getEmail(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(v.getContext(),
							"Maximum 3 contacts allowed.", Toast.LENGTH_SHORT)
							.show();

				}

			}
		});
		// The image path is only logged; no image is shown in the row.
		if (people.getImagePath() != null) {
			Log.i(context.toString(), people.getImagePath());
		}

		return convertView;
	}

	/**
	 * Returns the internal list itself, so changes the caller makes also change the adapter's
	 * selection.
	 */
	public List<String> getEmails() {
		return selectedEmails;
	}
	
	public void clearEmails() {
		selectedEmails.clear();
	}
	
	public class ContactViewHolder {
		public TextView nameTv;
		public ImageView emailIv;
		public ImageView smsIv;

		public ContactViewHolder(View view) {
			nameTv = (TextView) view.findViewById(R.id.name_tv);
			emailIv = (ImageView) view.findViewById(R.id.email_iv);
			smsIv = (ImageView) view.findViewById(R.id.sms_iv);
		}
	}

	/**
	 * A null or empty string shows the full list. A non-empty string keeps only names starting
	 * with it, compared in lower case, so "al" matches "Alex Smith" but not "Sam Allen". If no
	 * full list is set yet, the previous filtered list is kept.
	 */
	public void setFilter(String str) {
		if (TextUtils.isEmpty(str)) {
			mFilteredPeoples = mPeoples;
		} else {
			if (mPeoples != null) {
				mFilteredPeoples = new ArrayList<ContactPeople>();
				for (ContactPeople people : mPeoples) {
					if (people.getName().toLowerCase()
							.startsWith(str.toLowerCase())) {
						mFilteredPeoples.add(people);
					}
				}
			}
		}

		// The view is refreshed on every call, even when the result is unchanged.
		notifyDataSetChanged();
	}

}
