/*
 * Groups event ParseObjects into an ExpandableListView whose groups are all expanded, bucketed by
 * how soon each event starts: today, this week, this month, or later. setList sorts events by
 * start time, files them under header labels in first-seen order and expands every group.
 * setAcceptedAttendees then supplies which events the user has accepted and how many attendees
 * each has; until it passes acceptListBuilt as true, taps on rows and status icons are ignored.
 * The status icon accepts or unaccepts through ParseQueryExecutor behind a progress dialog and
 * updates the local accepted map on success. A row tap hands the event, its count and acceptance
 * to an OnChildRowClickListener.
 */
package com.ralmeria.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeria.R;
import com.ralmeria.home.EventFragment;
import com.ralmeria.model.PointOfInterest;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.SocialProfileUtil;
import com.ralmeria.utils.UnivImgCfg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventAdapter extends BaseExpandableListAdapter {
	/**
	 * Only events starting more than a month ahead get this label or ALL_EVENTS; eventType decides
	 * which.
	 */
	private static final String YOUR_EVENTS = "YOUR EVENTS";
	private static final String THIS_DAY = "TODAY";
	private static final String THIS_WEEK = "THIS WEEK";
	private static final String THIS_MONTH = "THIS MONTH";
	private static final String ALL_EVENTS = "ALL EVENTS";

	/**
	 * Renders the full weekday, the month name, a two-digit day, the year and 12-hour time with an
	 * AM/PM marker, in the default locale.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE MMMM dd, yyyy, hh:mma");

	private Activity activity;
	private User user;
	private List<String> headerItems;
	/**
	 * Keys are header labels from getHeadingDay; each list keeps the sorted start order of its
	 * events.
	 */
	private Map<String, List<ParseObject>> childItems;
	private ImageLoader imageLoader;
	private Calendar calendar;
	/**
	 * Keyed by event objectId. Only a true entry counts as accepted, and unaccepting removes the
	 * key.
	 */
	private Map<String, Boolean> acceptedAttendees;
	private Map<String, Integer> attendeeCount;
	private ProgressDialog progressDialog;
	private OnChildRowClickListener onChildRowClickListener;
	private EventFragment.EventType eventType;
	/**
	 * Set back to false by setList, so taps are blocked again until fresh attendee data arrives.
	 */
	private boolean acceptListBuilt;

	public EventAdapter(Activity activity, User user) {
		this.activity = activity;
		this.user = user;

		headerItems = new ArrayList<String>();
		childItems = new HashMap<String, List<ParseObject>>();
		imageLoader = ImageLoader.getInstance();
		calendar = Calendar.getInstance();
		acceptListBuilt = false;
	}

	public void setOnChildRowClickListener(OnChildRowClickListener onChildRowClickListener) {
		this.onChildRowClickListener = onChildRowClickListener;
	}

	/**
	 * Sorts the caller's list in place. The bucket limits grow with time (end of today, end of
	 * this week, a month ahead), so after sorting the headers are added in time order: TODAY, THIS
	 * WEEK, THIS MONTH, then the later label.
	 */
	public void setList(EventFragment.EventType eventType, List<ParseObject> items, ExpandableListView listView) {
		this.eventType = eventType;
		headerItems.clear();
		childItems.clear();
		acceptListBuilt = false;

		if (items != null) {
			//prepare headers
			Collections.sort(items, new StateDateComparator());

			for (ParseObject item : items) {
				String headerItem = getHeadingDay(item.getDate("start"));
				if (!headerItems.contains(headerItem))
					headerItems.add(headerItem);
				List<ParseObject> childItem = childItems.get(headerItem);
				if (childItem == null) {
					childItem = new ArrayList<ParseObject>();
					childItems.put(headerItem, childItem);
				}
				childItem.add(item);
			}
		}

		// Every group is expanded each time a list is set, so the headers act as section labels.
		for (int i = 0; i < headerItems.size(); i++) 
			listView.expandGroup(i);

		notifyDataSetChanged();
	}

	/**
	 * Both maps are kept by reference; addRemoveAccept later changes the accepted map in place.
	 */
	public void setAcceptedAttendees(Map<String, Boolean> acceptedAttendees, Map<String, Integer> attendeeCount, boolean acceptListBuilt) {
		this.acceptedAttendees = acceptedAttendees;
		this.attendeeCount = attendeeCount;
		this.acceptListBuilt = acceptListBuilt;
		notifyDataSetChanged();
	}

	public boolean isAcceptedByMe(ParseObject event) {
		if (acceptedAttendees != null && event != null) {
			Boolean accepted = acceptedAttendees.get(event.getObjectId());
			// The null check comes before the unboxing comparison, so a missing entry reads as not
			// accepted.
			return accepted != null && accepted != false;
		}
		return false;
	}

	public int getAttendeeCount(ParseObject event) {
		if (attendeeCount != null && event != null) {
			Integer result = attendeeCount.get(event.getObjectId());
			return result != null ? result : 0;
		}
		return 0;
	}

	/**
	 * Creates the map on first use. Only acceptance changes here; attendee counts stay as last
	 * given to setAcceptedAttendees.
	 */
	public void addRemoveAccept(ParseObject event, boolean add) {
		if (acceptedAttendees == null)
			acceptedAttendees = new HashMap<String, Boolean>();

		if (add)
			acceptedAttendees.put(event.getObjectId(), true);
		else
			acceptedAttendees.remove(event.getObjectId());

		notifyDataSetChanged();
	}

	private int getChildCount(int groupPosition) {
		return childItems.get(headerItems.get(groupPosition)).size();
	}

	@Override
	public int getGroupCount() {
		return headerItems.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childItems.get(headerItems.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return headerItems.get(groupPosition);
	}

	@Override
	public ParseObject getChild(int groupPosition, int childPosition) {
		return childItems.get(headerItems.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids repeat across groups, and hasStableIds reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final ParseObject event = getChild(groupPosition, childPosition);
		final ParseObject host = event.getParseObject("Host");
		final PointOfInterest pointOfInterest = (PointOfInterest) event.getParseObject("PointofIntrest");
		// Every event is expected to carry a Host; ownership is a case-insensitive match of the
		// host's objectId with the user's userInfoObjectId.
		final boolean ownMyself = host.getObjectId().equalsIgnoreCase(user.userInfoObjectId);

		// Views are looked up again on each bind because no holder is kept on recycled rows.
		View view = null;
		if (convertView != null) {
			view = convertView;
		} else {
			LayoutInflater convertViewInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = convertViewInflater.inflate(R.layout.n_event_row, null);
		}

		final ImageView profileRiv = (ImageView) view.findViewById(R.id.profile_riv);
		final TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
		TextView dateTimeTv = (TextView) view.findViewById(R.id.date_time_tv);
		TextView descriptionTv = (TextView) view.findViewById(R.id.description_tv);
		final ImageView statusIv = (ImageView) view.findViewById(R.id.status_iv);
		View bottomRoundView = (View) view.findViewById(R.id.bottom_round_view);
		View bottomSeparatorView = (View) view.findViewById(R.id.bottom_separator_view);

		NFontLoader.setSofiaRegularTypeface(nameTv, dateTimeTv, descriptionTv);

		// Both values are captured at bind time for the listeners below; addRemoveAccept triggers
		// a rebind that refreshes them.
		final boolean acceptedByMe = isAcceptedByMe(event);
		final int attendeeCount = getAttendeeCount(event);

		ParseFile image = ParseUtil.optParseFile(event, "image");
		if (image != null)
			imageLoader.displayImage(image.getUrl(), profileRiv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
			@Override
			public ImageView getImageView() {
				return profileRiv;
			}
		});
		// With no image, any pending load into this recycled view is cancelled and the picture
		// cleared, so an earlier row's image doesn't stay.
		if (image == null) {
			imageLoader.cancelDisplayTask(profileRiv);
			profileRiv.setImageDrawable(null);
		}
		nameTv.setText(event.getString("name"));
		dateTimeTv.setText(getDate(event.getDate("start")));
		String description = event.getString("eventName");
		// Fallback order: eventName, then, only when a point of interest exists, its title, then
		// the address, then its street. For example, an empty name, title and address with street
		// "Main St" shows "Main St".
		if (TextUtils.isEmpty(description) && pointOfInterest != null) {
			description = pointOfInterest.getTitle();
			if (TextUtils.isEmpty(description)) {
				description = event.getString("address");
				if (TextUtils.isEmpty(description)) {
					description = pointOfInterest.getStreet();
				}
			}
		}
		// If every source above is empty, or there was no point of interest, the address is used
		// as the last fallback.
		descriptionTv.setText(TextUtils.isEmpty(description)? event.getString("address"):description);
		statusIv.setImageResource(acceptedByMe ? R.drawable.icon_attending_filled : R.drawable.icon_attending);
		statusIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored until setAcceptedAttendees has marked the accept list as built, so a
				// toggle can't act on stale acceptance data.
				if (!acceptListBuilt)
					return;
				
				// The host can't accept their own event; other users toggle based on the
				// acceptance value captured at bind time.
				if (ownMyself) {
					Toast.makeText(activity, "You are the host of this event", Toast.LENGTH_SHORT).show();
					return;
				} else if (acceptedByMe) {
					unacceptInvite(event);
				} else {
					acceptInvite(event);
				}
			}
		});

		SocialProfileUtil.checkSocialProfile(user, true, statusIv);

		// Only the last child hides its bottom round view and separator: in a group of three,
		// child 2 hides them and children 0 and 1 show them.
		int bottomIndex = getChildCount(groupPosition) - 1;
		bottomRoundView.setVisibility(childPosition != bottomIndex ? View.VISIBLE : View.GONE);
		bottomSeparatorView.setVisibility(childPosition != bottomIndex ? View.VISIBLE : View.GONE);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!acceptListBuilt)
					return;

				if (onChildRowClickListener!=null) {
					onChildRowClickListener.onClick(event, attendeeCount, acceptedByMe);
				}
			}
		});

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Orders events by start time, earliest first; each event must have a start date.
	 */
	public class StateDateComparator implements Comparator<ParseObject> {
		@Override
		public int compare(ParseObject s1, ParseObject s2) {
			if(s2.getDate("start").getTime() > s1.getDate("start").getTime()) {
				return -1;
			}else if(s2.getDate("start").getTime() == s1.getDate("start").getTime()) {
				return 0;
			}
			return 1;
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String headerName = (String) getGroup(groupPosition);
		View view = null;
		if (convertView != null) {
			view = convertView;
		} else {
			LayoutInflater convertViewInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = convertViewInflater.inflate(R.layout.n_event_group_row, null);
		}
		TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
		nameTv.setText(headerName);
		NFontLoader.setSofiaRegularTypeface(nameTv);
		return view;
	}

	/**
	 * The end of today is today at 23:59:59. A null date counts as now. Dates before the end of
	 * today, past ones included, become TODAY. Dates before the end of the week's last day become
	 * THIS WEEK. Dates before one month after the end of today become THIS MONTH; anything later
	 * gets the eventType label.
	 */
	private String getHeadingDay(Date eventDate) {
		String result = null;
		if (eventDate == null)
			eventDate = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		long today = calendar.getTimeInMillis();
		calendar.add(Calendar.MONTH, 1);
		boolean beforeOneMonth = eventDate != null ? eventDate.before(calendar.getTime()) : false;
		if (beforeOneMonth) {
			//Check this week
			calendar.setTimeInMillis(today);
			// The week's first day is set first, then six days are added, landing on the last day
			// of the current week at 23:59:59.
			calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
			calendar.add(Calendar.DAY_OF_WEEK, 6);
			boolean beforeCurrentWeek = eventDate != null ? eventDate.before(calendar.getTime()) : false;
			if (beforeCurrentWeek) {
				//Check current date
				calendar.setTimeInMillis(today);
				boolean beforeCurrentDate = eventDate != null ? eventDate.before(calendar.getTime()) : false;
				if (beforeCurrentDate)
					result = THIS_DAY;
				else
					result = THIS_WEEK;
			} else {
				result = THIS_MONTH;
			}
		} else {
			result = (eventType == EventFragment.EventType.hosting)? YOUR_EVENTS : ALL_EVENTS ;
		}
		return result;
	}

	private String getDate(Date date) {
		if (date == null)
			date = new Date();
		return dateFormat.format(date);
	}

	private void acceptInvite(final ParseObject event) {
		// A limit of 0 or less means no limit. With a limit of 10 and 10 attendees, the full
		// dialog shows and no request is sent.
		int limit = ParseUtil.optNumber(event, "attendeeLimit", 0);
		int count = getAttendeeCount(event);
		if (limit > 0 && count >= limit) {
			OkAlertDialog.show(activity, R.string.RSVP_Full, R.string.No_more_attendees_allowed, null);
		} else {
			showProgressDialog("Accepting invitation...");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userInfoId", user.userInfoObjectId);
			params.put("eventId", event.getObjectId());
			// The call is made through ParseQueryExecutor with the user's info id and the event
			// id.
			ParseQueryExecutor.getExecutor(activity).execute("acceptInvite", "eventAccept", params, new FunctionCallback<Object>() {
				public void done(Object result, ParseException parseException) {
					dismissProgressDialog();
					if (parseException == null) {
						addRemoveAccept(event, true);
						MainApplication.sendForAnalysis("EventInviteAccepted", "Event Invite Accepted", Long.toString(System.currentTimeMillis()));
					} else if (result instanceof String) {
						OkAlertDialog.show(activity, null, (String) result, null);
					} else {
						parseException.printStackTrace();
						Toast.makeText(activity, "Could not accept invitation", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private void unacceptInvite(final ParseObject event) {
		showProgressDialog("Unaccepting invitation...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userInfoId", user.userInfoObjectId);
		params.put("eventId", event.getObjectId());
		ParseQueryExecutor.getExecutor(activity).execute("eventUnaccept", "eventUnaccept", params, new FunctionCallback<Object>() {
			public void done(Object result, ParseException parseException) {
				dismissProgressDialog();
				if (parseException == null) {
					// On success the local acceptance entry is removed, and the rebind turns the
					// status icon back to its outline form.
					addRemoveAccept(event, false);
					MainApplication.sendForAnalysis("EventInviteUnaccepted", "Event Invite unaccepted", Long.toString(System.currentTimeMillis()));
				} else {
					parseException.printStackTrace();
					Toast.makeText(activity, "Could not unaccept invitation", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Each call creates a new dialog and replaces the field, so dismissProgressDialog closes only
	 * the latest one.
	 */
	private void showProgressDialog(String message) {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Receives the acceptance state and attendee count captured when the row was bound.
	 */
	public interface OnChildRowClickListener {
		public void onClick(ParseObject event, int attendeeCount, boolean acceptedByMe);
	}

}
