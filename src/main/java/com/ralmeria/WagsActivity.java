/*
 * Shows the wags the signed-in user has received, one row per sender, newest first, with a marker
 * on unread ones. onCreate binds the views, then waits for the local user info to load before
 * fetchWagList queries UnreadEvent records of the wag type and fills WagsAdapter. markRead then
 * tells the server to mark those events read. Tapping a row opens the sender's profile, and a long
 * press offers deletion. After a delete, or when the static reload flag is set, the screen
 * restarts itself to show fresh data.
 */
package com.ralmeria;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.home.HomeActivity;
import com.ralmeria.model.Dog;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.BaseArrayAdapter;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.utils.Utils;
import com.ralmeria.viewHelpers.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WagsActivity extends NBaseNotiActivity {

	@BindView(R.id.title_tv)
	TextView titleTv;
	@BindView(R.id.generic_lv)
	ListView genericLv;
	@BindView(R.id.empty_tv)
	TextView emptyTv;
	@BindView(R.id.loading_pb)
	ProgressBar loadingPb;

	private WagsAdapter wagsAdapter;

	private User user;

	/**
	 * Holds the newest wag per sender, keyed by the sender's object id; its values become the
	 * adapter's rows.
	 */
	private HashMap<String, ParseObject> wags = new HashMap<>();

	/**
	 * Static, so a value set through the public setter carries over to the next onResume of
	 * whichever instance is running.
	 */
	private static boolean listReloadRequiredOnResume = false;

	public static void setListReloadRequiredOnResume(boolean value){
		listReloadRequiredOnResume = value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wags_activity);

		ButterKnife.bind(this);

		NFontLoader.setSofiaSemiBoldTypeface(titleTv);
		NFontLoader.setSofiaRegularTypeface(emptyTv);

		user = new User(this);

		wagsAdapter = new WagsAdapter(this, R.layout.wag_row, new ArrayList<ParseObject>());
		genericLv.setAdapter(wagsAdapter);


		genericLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Opens the profile of the user in the wag's from pointer, identified by that
				// pointer's object id.
				ParseObject po = wagsAdapter.getItem(i);
				ParseObject from = po.getParseObject("from");
				Intent intent = FullProfileActivity.getIntent(WagsActivity.this, R.string.Profile, from.getObjectId());
				startActivity(intent);
				MainApplication.sendForAnalysis("wagOpened", "Wag Opened", Long.toString(System.currentTimeMillis()));
			}
		});

		genericLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
				ParseObject po = wagsAdapter.getItem(i);
				showWagDeleteDialog(view.getContext(), po);
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				return true;
			}
		});

		// The wag query filters on the loaded user info, so fetching and marking read wait for
		// this callback; on an error a message is shown instead of fetching.
		LocalUser.getInstance().loadUserInfo(new User(this), new LocalUser.UserInfoListener() {
			@Override
			public void onUserInfoLoaded(ParseObject userInfo, ParseException e) {
				if (e != null) {
					e.printStackTrace();
					Toast.makeText(WagsActivity.this, "Unable to load data. Please try again.", Toast.LENGTH_SHORT).show();
					return;
				}
				fetchWagList();
			}
		});

        //reset the data reload flag because object data is reloaded as we enter
        setListReloadRequiredOnResume(false);

		MainApplication.sendViewForAnalysis("wags.list");
	}

	@Override
	public void onResume() {

		// The flag is cleared before the restart so that the new instance does not restart again;
		// a fresh copy of this activity is then started and this one finished.
		if (listReloadRequiredOnResume) {
			this.setListReloadRequiredOnResume(false);
			Intent intent = getIntent(this);
			startActivity(intent);
			finish();

			Utils.log("NWagsActivity.onResume reloading list...");
		}


		super.onResume();
	}


	public static Intent getIntent(Context context) {
		return new Intent(context, WagsActivity.class);
	}



	@OnClick(R.id.back_ib)
	public void onBackClicked() {
		finish();
	}

	/**
	 * Shows the spinner and empties the adapter, then queries Parse in the background for this
	 * user's wag events, newest first. The sender, the sender's two dogs and the recipient are
	 * included in the results.
	 */
	public void fetchWagList() {
		loadingPb.setVisibility(View.VISIBLE);
		emptyTv.setVisibility(View.INVISIBLE);

		wagsAdapter.clear();

		ParseQuery<ParseObject> wagQuery = ParseQuery.getQuery("UnreadEvent");

		wagQuery.whereEqualTo("to", LocalUser.getInstance().getUserInfo());
		wagQuery.whereEqualTo("event", "BHALERT_TYPE_WAG");
		wagQuery.include("from");
		wagQuery.include("from.myDog");
		wagQuery.include("from.secondDog");
		wagQuery.include("to");
		wagQuery.orderByDescending("createdAt");

		wagQuery.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				markRead();
				if (e == null) {
					// Bound views are null after unbinding, and the activity may have finished
					// while the query ran; in either case the results are dropped.
					if (loadingPb != null && emptyTv != null) {

						if(isActivityFinished()) {
							return;
						}

						loadingPb.setVisibility(View.INVISIBLE);
						emptyTv.setVisibility(objects != null && objects.size() > 0 ? View.INVISIBLE : View.VISIBLE);

						List<String> unreadWagIds = new ArrayList<>();


						// Results arrive newest first, so only the first event seen for each
						// sender is kept. With events from one sender created at times 3, 2 and 1,
						// only the one at 3 becomes a row. Unread ids are still collected from
						// every event, including the skipped ones.
						for(ParseObject po : objects) {
							ParseObject from = po.getParseObject("from");
							if(from != null && wags.get(from.getObjectId()) == null) {
								wags.put(from.getObjectId(), po);
							}
							Boolean read = po.getBoolean("read");
							if(!read) {
								unreadWagIds.add(po.getObjectId());
							}
						}

						// Only rows whose object ids are in this list get the new marker.
						wagsAdapter.addUnreadWagIds(unreadWagIds);
						wagsAdapter.addAll(wags.values());
						// HashMap order is arbitrary, so the rows are sorted again by creation
						// time, newest first, with equal times comparing as 0.
						wagsAdapter.sort(new Comparator<ParseObject>() {
							@Override
							public int compare(ParseObject po1, ParseObject po2) {
								if(po1.getCreatedAt().getTime() > po2.getCreatedAt().getTime()) {
									return -1;
								}
								else if(po1.getCreatedAt().getTime() == po2.getCreatedAt().getTime()){
									return 0;
								}
								return 1;
							}
						});

					}
				} else {
					// On failure the spinner is hidden and the list stays empty, with nothing
					// shown to the user.
					e.printStackTrace();
					if (loadingPb != null) {
						loadingPb.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();

		// Unless isMultipleActivitiesOpen reports other open screens, closing this one starts
		// HomeActivity.
		if (isFinishing() && !isMultipleActivitiesOpen()) {
			Intent intent = HomeActivity.getIntent(this);
			startActivity(intent);
		}
	}

	private void showWagDeleteDialog(Context context, final ParseObject po) {
		new AlertDialog.Builder(context)
				.setTitle("Delete Wag!")
				.setMessage("Do you really want to delete this wag?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// On success the activity finishes and restarts with its own launch intent
						// from the no-argument getIntent(), so the list is rebuilt without the
						// deleted wag. The analytics event below is sent as soon as Yes is tapped,
						// whether or not the delete succeeds.
						ParseQuery<ParseObject> query = ParseQuery.getQuery("UnreadEvent");
						query.whereEqualTo("to", LocalUser.getInstance().getUserInfo());
						query.whereEqualTo("from", po.getParseObject("from"));
						query.whereEqualTo("event", "BHALERT_TYPE_WAG");
						query.findInBackground(new FindCallback<ParseObject>() {
							@Override
							public void done(List<ParseObject> objects, ParseException findException) {
								if (findException != null) {
									findException.printStackTrace();
									return;
								}
								ParseObject.deleteAllInBackground(objects, new DeleteCallback() {
									@Override
									public void done(ParseException e) {
										if (e == null) {
											finish();
											startActivity(getIntent());
										} else {
											e.printStackTrace();
										}
									}
								});
							}
						});
						MainApplication.sendForAnalysis("WagDeleted", "Wag Deleted", Long.toString(System.currentTimeMillis()));
					}})
				.setNegativeButton(android.R.string.no, null).show();
	}

	/**
	 * Calls the markRead Parse function through ParseQueryExecutor with the user's object id and
	 * the wag event type; the outcome is only logged.
	 */
	private void markRead() {
		Map<String, Object> params = new HashMap<>();
		params.put("userObjectId", user.userObjectId);
		params.put("event", "BHALERT_TYPE_WAG");

		ParseQueryExecutor.getExecutor(this).execute("markRead", "markRead", params, new FunctionCallback<Object>() {
			@Override
			public void done(Object o, ParseException e) {
				if (e == null) {
					Utils.log("markRead.BHALERT_TYPE_WAG done");
				} else {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Adapter
	 */
	public static class WagsAdapter extends BaseArrayAdapter<ParseObject> {

		/**
		 * Formats a date as the full weekday name, a comma, then a two-digit month and
		 * day separated by a slash ("E": "c" is Android-only and refused by java.text).
		 */
		private SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MM/dd");
		private List<String> unreadWagIds = new ArrayList<>();
		private ImageLoader imageLoader = ImageLoader.getInstance();


		public WagsAdapter(Context context, int resource, ArrayList<ParseObject> objects) {
			super(context, resource, objects);
		}

		/**
		 * Replaces the held list with objs itself rather than copying it or merging it into the
		 * old one.
		 */
		public void addUnreadWagIds(List<String> objs) {
			unreadWagIds = objs;
		}

		/**
		 * Fills one wag row. The name line lists the sender's dogs, the thumbnail comes from the
		 * first dog, the description shows when the wag was created, and the marker shows only for
		 * unread ids.
		 */
		protected void initView(ViewHolder holder, int position) {
			final ImageView profileDogIv = (ImageView) holder.getView(R.id.profile_iv);
			TextView nameTv = (TextView) holder.getView(R.id.name_tv);
			TextView newMarkerTv = (TextView) holder.getView(R.id.new_marker_tv);
			TextView descTv = (TextView) holder.getView(R.id.description_tv);

			NFontLoader.setSofiaMediumTypeface(new View[]{nameTv});
			NFontLoader.setSofiaRegularTypeface(new View[]{newMarkerTv, descTv});

			ParseObject unreadWag = getItem(position);
			ParseObject wagsFrom = unreadWag.getParseObject("from");
			Dog myDog = (Dog) wagsFrom.getParseObject("myDog");
			Dog secondDog = (Dog) wagsFrom.getParseObject("secondDog");

			// With both dogs set the name reads like "A and B". When myDog is null, the name and
			// image are cleared and no image is loaded, even if secondDog exists.
			if(myDog != null) {
				if(secondDog != null) {
					nameTv.setText(myDog.getName()+ " and "+ secondDog.getName());
				}
				else {
					nameTv.setText(myDog.getName());
				}

				ParseFile parseFile = myDog.getParseFile("profileThumbnailFile");
				if (parseFile != null) {
					imageLoader.displayImage(parseFile.getUrl(), profileDogIv, UnivImgCfg.fullImgFadeRoundedDIO(), new BHImageLoadingListener() {
						public ImageView getImageView() {
							return profileDogIv;
						}
					});
				}
			}
			else {
				nameTv.setText("");
				imageLoader.cancelDisplayTask(profileDogIv);
				profileDogIv.setImageDrawable(null);
			}


			descTv.setText(dateFormat.format(unreadWag.getCreatedAt()));
			newMarkerTv.setVisibility((unreadWagIds.contains(unreadWag.getObjectId()) ? View.VISIBLE : View.GONE));
		}
	}





}
