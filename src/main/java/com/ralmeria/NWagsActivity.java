/*
 * Lists the wags the current user has received, keeping one per sender and grouping them under
 * sticky day headers. Once user info loads, it queries wag UnreadEvents addressed to the user,
 * newest first. It keeps the first event per sender in a map, marks every fetched event read, and
 * hands the adapter the survivors sorted by update time. Tapping a row opens the sender's profile.
 * Long-pressing offers deletion, after which the activity restarts itself to reload. The adapter
 * fills each row's dog names and thumbnail with its own per-row query.
 */
package com.ralmeria;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.model.Dog;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.BaseArrayAdapter;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.viewHelpers.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NWagsActivity extends NBaseNotiActivity
{
	@BindView(R.id.title_tv) TextView titleTv;
	@BindView(R.id.generic_slhlv) StickyListHeadersListView genericSlhlv;
	@BindView(R.id.loading_pb) ProgressBar loadingPb;
	@BindView(R.id.empty_tv) TextView emptyTv;

	/**
	 * Keyed by the sender's objectId. It is not cleared when fetchWagList runs again, so earlier
	 * entries stay in it.
	 */
	private HashMap<String, ParseObject> wags = new HashMap<>();
	private WagsAdapter wagsAdapter;

	 @Override
	 protected void onCreate(Bundle savedInstanceState)
	 {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.n_wags_activity);
		 ButterKnife.bind(this);

		 NFontLoader.setSofiaSemiBoldTypeface(titleTv);
		 NFontLoader.setSofiaRegularTypeface(emptyTv);

		wagsAdapter = new WagsAdapter(this, R.layout.n_wags_row, new ArrayList<ParseObject>());
		genericSlhlv.setAdapter(wagsAdapter);
		genericSlhlv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
			{
				ParseObject unreadEvent = wagsAdapter.getItem(position);
				ParseObject from = unreadEvent.getParseObject("from");
				// Opens the profile of the wag's sender, not of its recipient.
				startActivity(FullProfileActivity.getIntent(NWagsActivity.this, 0, from.getObjectId()));
				MainApplication.sendForAnalysis("WagOpened",  "Wag Opened" , Long.toString(System.currentTimeMillis()));
			}
		});

		genericSlhlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				final ParseObject wag = wagsAdapter.getItem(position);
				showWagDeleteDialog(view.getContext(), wag);
				// Returning true consumes the long press, so the click listener does not also open
				// the profile.
				return true;
			}
		});

		// The wag query filters on getUserInfo, so fetching waits for user info. When
		// parseException is set a message is shown instead.
		LocalUser.getInstance().loadUserInfo(new User(this), new LocalUser.UserInfoListener()
		{
			@Override
			public void onUserInfoLoaded(ParseObject userInfo, ParseException parseException)
			{
				if (parseException != null)
				{
					parseException.printStackTrace();
					Toast.makeText(NWagsActivity.this, "Unable to load data. Please try again.", Toast.LENGTH_SHORT).show();
					return;
				}
				fetchWagList();
			}
		});
	 }

	public static Intent getIntent(Context context)
	{
		return new Intent(context, NWagsActivity.class);
	}

	@OnClick(R.id.back_ib)
	public void onBackClicked()
	{
		finish();
	}

	public void fetchWagList()
	{
		loadingPb.setVisibility(View.VISIBLE);
		emptyTv.setVisibility(View.INVISIBLE);
		// Clears the visible list before refetching so rows are not appended twice.
		wagsAdapter.clear();

		ParseQuery<ParseObject> query = ParseQuery.getQuery("UnreadEvent");
		query.whereEqualTo("to", LocalUser.getInstance().getUserInfo());
		query.whereEqualTo("event", "BHALERT_TYPE_WAG");
		query.include("from");
		query.include("to");
		query.orderByDescending("updatedAt");
		query.findInBackground(new FindCallback<ParseObject>()
		{
			public void done(List<ParseObject> resultList, ParseException e)
			{
				if(e == null)
				{
					// The views are null after unbinding, so a late callback returns here.
					if(loadingPb == null || emptyTv == null)
						return;

					loadingPb.setVisibility(View.INVISIBLE);
					emptyTv.setVisibility(resultList == null || resultList.size() <= 0 ? View.VISIBLE : View.INVISIBLE);

					// keep only one wag per sender
					for(ParseObject unreadEvent : resultList)
					{
						ParseObject user = unreadEvent.getParseObject("from");
						// Results are newest first, so the first event per sender wins. If A sent
						// wags at 10:00 and 09:00, the 10:00 one is kept.
						if (user != null && wags.get(user.getObjectId()) == null)
							wags.put(user.getObjectId(), unreadEvent);

						// Every fetched event is marked read, including older duplicates that are
						// not shown.
						if (!unreadEvent.getBoolean("read"))
						{
							unreadEvent.put("read", true);
							unreadEvent.saveInBackground();
						}
					}

					wagsAdapter.addAll(wags.values());
					// HashMap values have no order, so the list is sorted again, newest first.
					// Equal times compare as 1, never as 0.
					wagsAdapter.sort(new Comparator<ParseObject>()
					{
						@Override
						public int compare(ParseObject lhs, ParseObject rhs)
						{
							return lhs.getUpdatedAt().getTime() > rhs.getUpdatedAt().getTime() ? -1 : 1;
						}
					});
				}
				else
				{
					e.printStackTrace();
					if(loadingPb != null)
						loadingPb.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void showWagDeleteDialog(final Context context, final ParseObject wag)
	{
		new AlertDialog.Builder(context)
		.setTitle("Delete Wag!")
		.setMessage("Do you really want to delete this wag?")
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// On success the activity restarts itself with its own launch intent. This is the
				// instance getIntent(), not the static builder that takes a Context.
				ParseQuery<ParseObject> query = ParseQuery.getQuery("UnreadEvent");
				query.whereEqualTo("to", LocalUser.getInstance().getUserInfo());
				query.whereEqualTo("from", wag.getParseObject("from"));
				query.whereEqualTo("event", "BHALERT_TYPE_WAG");
				query.findInBackground(new FindCallback<ParseObject>()
				{
					public void done(List<ParseObject> resultList, ParseException findException)
					{
						if(findException != null)
						{
							findException.printStackTrace();
							return;
						}
						ParseObject.deleteAllInBackground(resultList, new DeleteCallback()
						{
							@Override
							public void done(ParseException e)
							{
								if(e == null)
								{
									finish();
									startActivity(getIntent());
								}
								else
									e.printStackTrace();
							}
						});
					}
				});
				// Logged as soon as the user confirms, before the delete completes.
				MainApplication.sendForAnalysis("WagDeleted",  "Wag Deleted" , Long.toString(System.currentTimeMillis()));
			}
		})
		.setNegativeButton(android.R.string.no, null)
		.show();
	}

	/**
	 * Rows show the sender's dog names, thumbnail and wag message. Each header id is the item's
	 * update day truncated to midnight, so same-day rows share one header.
	 */
	public static class WagsAdapter extends BaseArrayAdapter<ParseObject> implements StickyListHeadersAdapter
	{
		private ImageLoader imageLoader;
		/**
		 * One calendar is shared by getHeaderView and getHeaderId and is overwritten on every
		 * call.
		 */
		private Calendar calendar = Calendar.getInstance();
		private int margin = 0;
		/**
		 * "EEEE, MM/dd" gives the weekday name and the date, for example "Tuesday,
		 * 03/05" ("c" is Android-only and refused by java.text).
		 */
		private SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MM/dd");
		/**
		 * Captured when the adapter is created, so "Today" means the day the adapter was built.
		 */
		private Calendar today = Calendar.getInstance();

		public WagsAdapter(Context context, int resource, ArrayList<ParseObject> itemList)
		{
			super(context, resource, itemList);
			margin = (int)context.getResources().getDimension(R.dimen.padding_mid_large);
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		protected void initView(ViewHolder viewHolder, int position)
		{
			final ImageView profileRiv = (ImageView) viewHolder.getView(R.id.profile_riv);
			final TextView nameTv = (TextView) viewHolder.getView(R.id.name_tv);
			final TextView descriptionTv = (TextView) viewHolder.getView(R.id.description_tv);
			NFontLoader.setSofiaMediumTypeface(nameTv);
			NFontLoader.setSofiaRegularTypeface(descriptionTv);

			final ParseObject unreadEvent = getItem(position);
			nameTv.setTag(R.id.name_tv, unreadEvent);
			// Runs an asynchronous query per bound row for the sender's dogs, oldest first. With
			// dogs Rex and Bella, the name becomes "Rex and Bella"; a third dog is not shown.
			ParseQuery<Dog> query = new ParseQuery<>("DogInfo");
			query.whereEqualTo("owner", unreadEvent.getParseObject("from"));
			query.orderByAscending("createdAt");
			query.findInBackground(new FindCallback<Dog>()
			{
				@Override
				public void done(List<Dog> objects, ParseException e)
				{
					if(nameTv.getTag(R.id.name_tv) != unreadEvent)
						return;
					if(e == null)
					{
						if(objects != null && objects.size() > 0 && nameTv != null)
						{
							Dog dog = objects.get(0);
							if (objects.size() > 1)
								nameTv.setText(dog.getName() + " and " + objects.get(1).getName());
							else
								nameTv.setText(dog.getName());

							// The thumbnail comes from the first dog only, and the row keeps its
							// previous image when that dog has none.
							ParseFile profileThumbnailFile = dog.getParseFile("profileThumbnailFile");
							if(profileThumbnailFile != null)
							{
								imageLoader.displayImage(profileThumbnailFile.getUrl(), profileRiv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener()
								{
									@Override
									public ImageView getImageView()
									{
										return profileRiv;
									}
								});
							}
						}
						else
						{
							nameTv.setText("");
							imageLoader.cancelDisplayTask(profileRiv);
							profileRiv.setImageDrawable(null);
						}
					}
					else
						e.printStackTrace();
				}
			});

			// The message is set immediately, while the names and image arrive later from the
			// query.
			descriptionTv.setText(unreadEvent.getString("message"));
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent)
		{
			// A new header view is inflated on every call because convertView is not reused.
			View rowView = LayoutInflater.from(getContext()).inflate(R.layout.n_wags_divider_row, parent, false);
			TextView titleTv = (TextView)rowView.findViewById(R.id.title_tv);
			NFontLoader.setSofiaRegularTypeface(titleTv);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The first header gets no top margin, and every later header gets margin above and
			// below.
			layoutParams.setMargins(0, position == 0 ? 0 : margin, 0, margin);
			titleTv.setLayoutParams(layoutParams);
			calendar.setTime(getItem(position).getUpdatedAt());
			zeroFields(calendar);
			titleTv.setText(isToday(calendar) ? "Today" : dateFormat.format(calendar.getTime()));
			return rowView;
		}

		@Override
		public long getHeaderId(int position)
		{
			// headers group items by the day they were updated
			calendar.setTime(getItem(position).getUpdatedAt());
			zeroFields(calendar);
			// Truncating to midnight makes all items from one local day return the same id.
			// Because the list is sorted newest first, those items are contiguous under one
			// header.
			return calendar.getTimeInMillis();
		}

		/**
		 * Truncates the given calendar in place to midnight in its own time zone.
		 */
		public void zeroFields(Calendar calendar)
		{
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		}

		/**
		 * Compares day, year and month with the captured today, ignoring the time of day.
		 */
		public boolean isToday(Calendar cal)
		{
			return cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH) &&
					cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
					cal.get(Calendar.MONTH) == today.get(Calendar.MONTH);
		}
	}
}
