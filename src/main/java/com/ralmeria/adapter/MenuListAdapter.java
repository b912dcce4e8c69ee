/*
 * Backs a side-menu list whose labels come from setList, and shows a per-row notification badge
 * and lock state. resetNotificationCount updates seven per-section counters, where -1 means leave
 * unchanged, refreshes the rows and reports the new total to the OnNotificationListener. getView
 * matches each label case-insensitively against string resources to pick the counter for its
 * badge. It also calls isGreyedOut to decide whether to dim and lock the row.
 */
package com.ralmeria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeria.R;
import com.ralmeria.model.User;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.SocialProfileUtil;

public class MenuListAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mList;

	/**
	 * Per-section badge counts; getTotalCount sums all seven.
	 */
	private int dealsCount = 0, lostFoundCount = 0, matchCount = 0,
			wagCount = 0, msgCount = 0, inviteCount = 0, requestCount = 0;

	private LayoutInflater mInflater;
	private OnNotificationListener mOnNotificationListener;

	private User user;

	public MenuListAdapter(Context context, OnNotificationListener onNotificationListener) {
		super();
		mContext = context;
		mOnNotificationListener = onNotificationListener;
		// The User built here is what isGreyedOut checks for social-feature access.
		user = new User(context);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.length;
	}

	public void setList(String[] inputList) {
		mList = inputList;
		notifyDataSetChanged();
	}

	/**
	 * Passing -1 keeps the stored value, so resetNotificationCount(-1, 3, -1, -1, -1, -1, -1)
	 * changes only the lost-and-found count. The listener receives the new total plus the raw
	 * arguments, -1 included. The lostFound count is not passed separately, so it reaches the
	 * listener only through the total.
	 */
	public void resetNotificationCount(int deals, int lostFound, int match, int wag, int msg, int invite, int request) {
		if (-1 != deals)
			this.dealsCount = deals;
		if (-1 != lostFound)
			this.lostFoundCount = lostFound;
		if (-1 != match)
			this.matchCount = match;
		if (-1 != wag)
			this.wagCount = wag;
		if (-1 != msg)
			this.msgCount = msg;
		if (-1 != invite)
			this.inviteCount = invite;
		if (-1 != request)
			this.requestCount = request;
		notifyDataSetChanged();
		
		if (mOnNotificationListener != null) {
			mOnNotificationListener.onCountChange(getTotalCount(), deals, match, wag, msg, invite, request);
		}
	}

	public int getTotalCount() {
		return dealsCount + lostFoundCount + matchCount + wagCount + msgCount + inviteCount + requestCount;
	}

	@Override
	public String getItem(int position) {
		// There is no bounds or null check, so callers must stay below getCount().
		return mList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The inflater is fetched only when a new row is created. The parent is passed with
			// attachToRoot false, so the row keeps its XML layout params.
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.menu_row, parent, false);
			holder = new ViewHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.menuTv.setText(mList[position]);

		// A locked row shows the lock icon and the label at half opacity. Unlocked rows reset only
		// the label's alpha, since their lock icon is hidden anyway.
		if (isGreyedOut(position)) {
			holder.menuTv.setAlpha(0.5f);
			holder.lockIv.setAlpha(0.5f);
			holder.lockIv.setVisibility(View.VISIBLE);
		} else {
			holder.menuTv.setAlpha(1f);
			holder.lockIv.setVisibility(View.GONE);
		}

		// The badge is made visible first and hidden by the final else. The first label match with
		// a positive count wins. INVISIBLE rather than GONE keeps the badge's space in the layout.
		holder.notiCountTv.setVisibility(View.VISIBLE);
		if (matchCount > 0 && mContext.getString(R.string.Daily_Match).equalsIgnoreCase(mList[position])) {
			holder.notiCountTv.setText(Integer.toString(matchCount));
		} else if (wagCount > 0 && mContext.getString(R.string.Wags).equalsIgnoreCase(mList[position])) {
			holder.notiCountTv.setText(Integer.toString(wagCount));
		} else if (msgCount > 0 && mContext.getString(R.string.Messages_Alerts).equalsIgnoreCase(mList[position])) {
			holder.notiCountTv.setText(Integer.toString(msgCount));
		} else if (requestCount > 0 && mContext.getString(R.string.Pack_Requests).equalsIgnoreCase(mList[position])) {
			holder.notiCountTv.setText(Integer.toString(requestCount));
		} else if (inviteCount > 0 && mContext.getString(R.string.Play_Invites).equalsIgnoreCase(mList[position])) {
			holder.notiCountTv.setText(Integer.toString(inviteCount));
		} else if (lostFoundCount > 0 && mContext.getString(R.string.Lost_and_Found).equalsIgnoreCase(mList[position])) {
			holder.notiCountTv.setText(Integer.toString(lostFoundCount));
		} else if (dealsCount > 0 && mContext.getString(R.string.Deals).equalsIgnoreCase(mList[position])) {
			holder.notiCountTv.setText(Integer.toString(dealsCount));
		} else {
			holder.notiCountTv.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * A row is dimmed only when social functions are disabled for this user and its label is not
	 * Deals, Lost and Found, Settings or Invite Friends.
	 */
	public boolean isGreyedOut(int position) {
		return !SocialProfileUtil.canEnableSocialFunction(user, mContext)
				&& !mContext.getString(R.string.Deals).equalsIgnoreCase(mList[position])
				&& !mContext.getString(R.string.Lost_and_Found).equalsIgnoreCase(mList[position])
				&& !mContext.getString(R.string.Settings).equalsIgnoreCase(mList[position])
				&& !mContext.getString(R.string.Invite_Friends).equalsIgnoreCase(mList[position]);
	}

	class ViewHolder {
		/**
		 * Stored as the row's tag so recycled rows skip the findViewById calls.
		 */
		private TextView menuTv;
		private TextView notiCountTv;
		private ImageView lockIv;

		public ViewHolder(View rowView) {
			menuTv = (TextView) rowView.findViewById(R.id.menu_tv);
			notiCountTv = (TextView) rowView.findViewById(R.id.noti_count_tv);
			lockIv = (ImageView) rowView.findViewById(R.id.lock_iv);

			NFontLoader.setSofiaRegularTypeface(menuTv, notiCountTv);
		}
	}

	public interface OnNotificationListener {
		/**
		 * Receives the menu total and the raw per-section arguments from resetNotificationCount.
		 */
		void onCountChange(int totalCount, int deals, int dailyMatch, int wag, int message, int invite, int requests);
	}

}
