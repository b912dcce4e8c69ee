/*
 * Shows the home feed: a status picker for the local user, plus a vertical list of cards rebuilt
 * from the reply of the "getFeed" cloud function. onStart registers a push receiver and a
 * nearby-user listener, then fetches the feed. Each of these, and pull-to-refresh, calls getFeed,
 * whose callback hands the reply to setFeedData. setFeedData clears containerLl and appends the
 * cards in a fixed order. onStop removes both registrations. Dismissed intro cards are remembered
 * through Preferences keys, while dismissed server notifications are reported back through another
 * cloud function.
 */
package com.ralmeria.home;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralmeria.ChatActivity;
import com.ralmeria.FullProfileActivity;
import com.ralmeria.MessagesActivity;
import com.ralmeria.MyFullProfileActivity;
import com.ralmeria.NInviteActivity;
import com.ralmeria.NMeetRequestActivity;
import com.ralmeria.NMyPackActivity;
import com.ralmeria.NPackRequestActionActivity;
import com.ralmeria.NPackRequestsActivity;
import com.ralmeria.NPlayInviteActivity;
import com.ralmeria.NSettingsActivity;
import com.ralmeria.R;
import com.ralmeria.WagsActivity;
import com.ralmeria.adapter.StatusAdapter;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.Status;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.NearbyUserFetcher;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.Preferences;
import com.ralmeria.utils.RoundedImageView;
import com.ralmeria.utils.UIUtils;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.viewHelpers.ExtendedEditText;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedFragment extends Fragment {
	/**
	 * Shared image loader used by every card that shows a remote picture.
	 */
	private ImageLoader imageLoader;
	/**
	 * Built from the host activity in onCreate; its userInfoObjectId is sent with both the feed
	 * request and feed dismissals.
	 */
	private User user;

	/**
	 * Kept from onCreateView so the add* methods can inflate card rows later, including from
	 * network callbacks.
	 */
	private LayoutInflater layoutInflater;
	/**
	 * Holds every feed card; the getFeed callback and setFeedData both clear it before rebuilding.
	 */
	private LinearLayout containerLl;
	private SwipeRefreshLayout pullRefreshSrl;

	private ExtendedEditText statusEt;
	/**
	 * Count shown on the "Dogs Nearby" card. The nearby-user listener sets it, and each feed reply
	 * overwrites it with the count from HomeActivity.
	 */
	private int nearbyDogsCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageLoader = ImageLoader.getInstance();        
		user = new User(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutInflater = inflater;
		
		return inflater.inflate(R.layout.feed_fragment, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Analytics event recorded on each view creation, with the current epoch millis as its
		// value.
		MainApplication.sendForAnalysis("FeedOpened", "Feed Opened", Long.toString(System.currentTimeMillis()));
		
		statusEt = (ExtendedEditText)view.findViewById(R.id.status_et);
		// statusEt must be looked up before handleStatus, which hides it and may show it later.
		handleStatus((Spinner) view.findViewById(R.id.status_spinner));
		containerLl = (LinearLayout)view.findViewById(R.id.container_ll);
		
		pullRefreshSrl = (SwipeRefreshLayout)view.findViewById(R.id.pull_refresh_srl);
		// Pulling down requests the feed again; the callback in getFeed turns the refresh
		// indicator off.
		pullRefreshSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getFeed();
			}
		});
		
		// Intro cards appear right away so the screen is not empty while the first request runs;
		// the first reply clears and re-adds them.
		addFixedFeeds();
	}
	
	@Override
	public void onStart() {
		// Every Parse push broadcast received while the fragment is started triggers a full feed
		// reload.
		IntentFilter filter = new IntentFilter("com.parse.push.intent.RECEIVE");
        filter.setPriority(2);
        getActivity().registerReceiver(pushNotificationReceiver, filter);
        
        // Only fresh loads reload the feed, and only once a view exists; containerLl is null until
        // onViewCreated has run, so earlier callbacks are ignored.
        NearbyUserFetcher.getInstance().setOnListLoadListener(new NearbyUserFetcher.OnListLoadListener() {
			@Override
			public void onListLoaded(int list_size, boolean isNewLoad) {
				if(isNewLoad && containerLl != null) {
					nearbyDogsCount = list_size;
					getFeed();
				}
			}
		});
        
		super.onStart();
		// Initial fetch each time the fragment starts, on top of the reloads the two listeners
		// above can trigger.
		getFeed();
	}

	@Override
	public void onStop() {
		// Undoes both registrations made in onStart, so no push or nearby-list callback reaches a
		// stopped fragment.
		getActivity().unregisterReceiver(pushNotificationReceiver);
		
		NearbyUserFetcher.getInstance().setOnListLoadListener(null);
		
		super.onStop();
	}
	
	/**
	 * Reloads the whole feed for any matching broadcast; the intent contents are not read.
	 */
	private BroadcastReceiver pushNotificationReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			getFeed();
		}
	};
	
	/**
	 * Builds the spinner from three preset statuses, then a custom entry holding the stored status
	 * when it matches none of them, then a final "Custom status" entry that opens the text field.
	 * Example: a stored "Walking" gives presets at positions 0–2, a custom "Walking" at 3
	 * (selected), and the input entry at 4. Submitting non-empty text saves it and calls this
	 * method again, so the new text becomes the selected custom entry.
	 */
	private void handleStatus(Spinner statusSpinner) {
		statusEt.setVisibility(View.GONE);
		
		// Without the local user record there is nothing to show or save, so the spinner is left
		// without an adapter.
		final ParseObject userInfo = LocalUser.getInstance().getUserInfo();
		if(userInfo == null) {
			return;
		}
		
		String status = ParseUtil.optString(userInfo, "currentStatus", "");
		
		final List<Status> statuses = new ArrayList<>();
		statuses.add(new Status(getString(R.string.Your_Status), getResources().getColor(R.color.status_blue), getString(R.string.Out_and_about_lets), false));
		statuses.add(new Status(getString(R.string.Your_Status), getResources().getColor(R.color.status_yellow), getString(R.string.Looking_to_play_later), false));
		statuses.add(new Status(getString(R.string.Your_Status), getResources().getColor(R.color.status_red), getString(R.string.Resting_unable_to_play), false));
		
		// Case-insensitive match of the saved status against the preset texts; index stays -1 when
		// none matches.
		int index = -1;
		for(int i = 0, len = statuses.size(); i < len; ++i) {
			Status status_item = statuses.get(i);
			if(status_item.text.equalsIgnoreCase(status)) {
				index = i;
				break;
			}
		}
		
		// An empty saved status adds no custom entry and leaves index at -1.
		if(-1 == index && !TextUtils.isEmpty(status)) {
			statuses.add(new Status(getString(R.string.Custom_status), getResources().getColor(R.color.status_blue), status, false));
			index = statuses.size() - 1;
		}
		
		// The last entry, flagged true, opens free-text entry; the listener below recognizes it
		// only by its position.
		statuses.add(new Status(getString(R.string.Your_Status), getResources().getColor(R.color.status_blue), getString(R.string.Custom_status), true));
		statusSpinner.setAdapter(new StatusAdapter(getActivity(), R.layout.status_row, statuses));
		
		statusSpinner.setSelection(index);
		statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Every position before the last is a concrete status that is saved directly.
				if(position < statuses.size() - 1) {
					// The change date is stamped only when the text really differs. Re-selecting
					// the saved status therefore leaves the date alone, including the callback
					// Spinner delivers for its initial selection.
					if(!statuses.get(position).text.equals(ParseUtil.optString(userInfo, "currentStatus", ""))) {
						userInfo.put("lastStatusChangeDate", new Date());
					}
					userInfo.put("currentStatus", statuses.get(position).text);
					userInfo.saveInBackground();
				}
				else {
					statusEt.setVisibility(View.VISIBLE);
					// This listener is set again each time the custom entry is chosen, replacing
					// the previous one.
					statusEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							// Submits on a hardware Enter key or the IME Done action; other editor
							// actions fall through.
							if ((null != event && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
								String status = statusEt.getText().toString().trim();
								
								if(!TextUtils.isEmpty(status)) {
									userInfo.put("currentStatus", status);
									userInfo.put("lastStatusChangeDate", new Date());
									userInfo.saveInBackground();

									// Rebuilds the spinner so the new text shows as the selected
									// custom entry.
									handleStatus(statusSpinner);
								}
								else {
									Toast.makeText(getActivity(), "Status not set", Toast.LENGTH_SHORT).show();
								}
								
								statusEt.setVisibility(View.GONE);
								UIUtils.toggleSoftKeyboard(getActivity());
							}
							
			                // Returning false keeps the editor's default handling for the action.
			                return false;
						}
					});
					// Hiding the keyboard without submitting hides the field and leaves the saved
					// status unchanged.
					statusEt.setOnKeyboardListener(new ExtendedEditText.KeyboardListener() {
						@Override public void onKeyboardHidden() {
							statusEt.setVisibility(View.GONE);
						}
					});
					// Cleared each time so an earlier draft does not carry over.
					statusEt.setText(null);
					statusEt.requestFocus();
					UIUtils.toggleSoftKeyboard(getActivity());
				}
			}
			@Override public void onNothingSelected(AdapterView<?> adapterView) {}
		});
	}
	
	/**
	 * Calls the "getFeed" cloud function with the user id, app version and device type, then
	 * rebuilds the cards from the reply. Callers are onStart, pull-to-refresh, the push receiver
	 * and the nearby listener.
	 */
	private void getFeed() {
		// Value sent when the package lookup fails.
		String version = "1.0";
		try {
			PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		final long ts = System.currentTimeMillis();
		Map<String, Object> params = new HashMap<>();
		params.put("userInfoId", user.userInfoObjectId);
		params.put("appVersion", version);
		params.put("deviceType", "android");
		
		ParseQueryExecutor.getExecutor(getActivity()).execute("getFeed", "getFeed", params, new FunctionCallback<HashMap>() {
			@Override
			public void done(HashMap object, ParseException exception) {
				Log.d("FeedFragment", "getFeed took " + (System.currentTimeMillis() - ts) + "ms");

				// Stops the pull indicator on success and failure alike.
				pullRefreshSrl.setRefreshing(false);
				containerLl.removeAllViews();
				
				// The rest of the callback needs the host activity for the HomeActivity cast and
				// for resource lookups, so it stops if the fragment is detached.
				if(getActivity() == null) {
					return;
				}

				// Takes the activity's current nearby count so the Dogs Nearby card agrees with
				// it; this relies on the host being a HomeActivity.
				nearbyDogsCount = ((HomeActivity) getActivity()).getNearbyCount();
				
				// Fixed cards are re-added here so they stay when the request fails. On success,
				// setFeedData clears them and adds them again after the notifications.
				addFixedFeeds();
				
				if(exception == null) {
					setFeedData(object);
				}
				else {
					exception.printStackTrace();
				}
			}
			
		});
	}

	/**
	 * Lays out the cards in this order: pack members' status updates, server notifications newest
	 * first, the intro cards, the first daily match, the nearby-dogs card, then wags, messages,
	 * pack requests and play invites. A list with one item gets a card naming the sender and
	 * opening that item. A list with several items gets a summary card that opens the full list.
	 */
	private void setFeedData(HashMap<String, ArrayList> result) {
		
		// Each of these keys is expected in the reply, since every list is used below without a
		// null check.
		ArrayList<ParseObject> feedNotifications = (ArrayList<ParseObject>) result.get("feed_notifications");
		ArrayList<ParseObject> dailyMatch = (ArrayList<ParseObject>) result.get("daily_match");
		ArrayList<ParseObject> wags = (ArrayList<ParseObject>) result.get("wags");
		ArrayList<ParseObject> newMessages = (ArrayList<ParseObject>) result.get("new_messages");
		ArrayList<ParseObject> packRequests = (ArrayList<ParseObject>) result.get("pack_requests");
		ArrayList<ParseObject> playInvites = (ArrayList<ParseObject>) result.get("play_invites");
		ArrayList<ParseObject> packStatusUpdates = (ArrayList<ParseObject>) result.get("pack_status_updates");

		Log.d("FeedFragment", "getFeed packRequests=" + packRequests + ", dailyMatch=" + dailyMatch + ", wags=" + wags + ", feedNotifications=" + feedNotifications + ", playInvites=" + playInvites + ", newMessages=" + newMessages);

		// The badge count is the number of server notifications, including any hidden locally.
		if(getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).updateFeedCount(feedNotifications.size());
		}
		
		// Removes the fixed cards the caller added, so they can be placed after the status updates
		// and notifications.
		containerLl.removeAllViews();
		
		if(packStatusUpdates.size() > 0) {
			for (final ParseObject packStatusUpdate: packStatusUpdates) {
				// Each status card shows "name: status" with its age and opens the profile of that
				// dog's owner.
				final ParseObject fromDog = packStatusUpdate.getParseObject("myDog");
				addStatusUpdate(
					ParseUtil.getImageUrl(fromDog, "profileThumbnailFile"),
					ParseUtil.optString(fromDog, "name", "") + ": " + ParseUtil.optString(packStatusUpdate, "currentStatus", ""),
					getAgoText(packStatusUpdate.getDate("lastStatusChangeDate")),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(FullProfileActivity.getIntent(v.getContext(), 0, fromDog.getParseObject("owner").getObjectId()));
							MainApplication.sendForAnalysis("PackStatusOpened", "Pack Status Opened", Long.toString(System.currentTimeMillis()));
						}
					}
				);
			}
		}
		
		// Newest notification first; see CreatedAtComparator.
		Collections.sort(feedNotifications, new CreatedAtComparator());
		for (final ParseObject feedNotification: feedNotifications) {
			// Notifications with an icon use the compact row; the rest use the large photo row.
			if(!TextUtils.isEmpty(ParseUtil.getImageUrl(feedNotification, "icon"))) {
				addSmallFeedNotification(feedNotification);
			}
			else {
				addFeedNotification(feedNotification);
			}
		}

		addFixedFeeds();
		
		// Only the first daily match is shown.
		if(dailyMatch.size() > 0) {
			addDailyMatch(dailyMatch.get(0));
		}

		int wagCount = 0;
		ParseObject userInfo = LocalUser.getInstance().getUserInfo();
		if(userInfo != null) {
			// Lifetime wag total, used only in the summary description below.
			wagCount = ParseUtil.optNumber(userInfo, "wagsReceived", 0);
		}
		// Always added, even for zero dogs; tapping it switches the host's tab host to tab index
		// 1.
		addPlayInvite(null, getString(R.string.Dogs_Nearby), String.format(getString(R.string.d_Dogs_Nearby), nearbyDogsCount), new OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).getTabHost().setCurrentTab(1);
			}
		});
		
		// One wag gets a card naming the sender. Opening it marks the wag read in the background
		// and shows the sender's owner profile.
		if(wags.size() == 1) {
			final ParseObject wag = wags.get(0);
			final ParseObject fromDog = wag.getParseObject("fromDog");
			String fromImageUrl = ParseUtil.getImageUrl(fromDog, "profileThumbnailFile");
			addPlayInvite(fromImageUrl, getString(R.string.Wags), String.format(getString(R.string.s_has_sent_you_a_s), ParseUtil.optString(fromDog, "name", ""), getString(R.string.Wag)), new OnClickListener() {
				@Override
				public void onClick(View v) {
					wag.put("read", true);
					wag.saveInBackground();
					startActivity(FullProfileActivity.getIntent(v.getContext(), 0, fromDog.getParseObject("owner").getObjectId()));
					MainApplication.sendForAnalysis("WagOpened", "WagOpened", Long.toString(System.currentTimeMillis()));
				}
			});
		}
		else {
			// Zero or several wags share one summary card. Example: 0 new and 12 total give "No
			// new wags, total Wags received 12"; 3 new and 0 total give "3 new wags".
			String title = wags.size() == 0 ? "No" : Integer.toString(wags.size());
			String description = title + " new wags";
			if(wagCount > 0) {
				description += ", total Wags received " + wagCount;
			}
			
			addPlayInvite(null, getString(R.string.Wags), description, new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(WagsActivity.getIntent(v.getContext()));
					MainApplication.sendForAnalysis("WagListOpened", "Wag List Opened", Long.toString(System.currentTimeMillis()));
				}
			});
		}

		// One new message opens the chat with the sender's owner and marks the message read. Any
		// other count, zero included, gets a summary card such as "0 new unread messages" that
		// opens the message list.
		if(newMessages.size() == 1) {
			final ParseObject newMessage = newMessages.get(0);
			final ParseObject fromDog = newMessage.getParseObject("fromDog");
			String fromImageUrl = ParseUtil.getImageUrl(fromDog, "profileThumbnailFile");
			addPlayInvite(fromImageUrl, getString(R.string.Messages_Alerts), String.format(getString(R.string.s_has_sent_you_a_s), ParseUtil.optString(fromDog, "name", ""), getString(R.string.Message)), new OnClickListener() {
				@Override
				public void onClick(View v) {
					newMessage.put("read", true);
					newMessage.saveInBackground();
					startActivity(ChatActivity.getIntent(v.getContext(), fromDog.getParseObject("owner").getObjectId()));
					MainApplication.sendForAnalysis("MessageOpened", "Message Opened", Long.toString(System.currentTimeMillis()));
				}
			});
		}
		else {
			addPlayInvite(Html.fromHtml("<b>" + newMessages.size() + " new </b> unread messages"), new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(MessagesActivity.getIntent(v.getContext()));
					MainApplication.sendForAnalysis("MessageListOpened", "Message List Opened", Long.toString(System.currentTimeMillis()));
				}
			});
		}

		// Unlike messages, pack requests and play invites add no card when their list is empty.
		if(packRequests.size() == 1) {
			final ParseObject packRequest = packRequests.get(0);
			final ParseObject fromDog = packRequest.getParseObject("fromDog");
			String fromImageUrl = ParseUtil.getImageUrl(fromDog, "profileThumbnailFile");
			addPlayInvite(fromImageUrl, getString(R.string.Pack_Requests), String.format(getString(R.string.s_has_sent_you_a_s), ParseUtil.optString(fromDog, "name", ""), getString(R.string.Pack_Request)), new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The request's associatedObjectId is what the action screen receives to
					// identify the request.
					startActivity(NPackRequestActionActivity.getIntent(v.getContext(), packRequest.getString("associatedObjectId")));
					MainApplication.sendForAnalysis("PackRequestOpened", "Pack Request Opened", Long.toString(System.currentTimeMillis()));
				}
			});
		}
		else if(packRequests.size() > 1) {
			addPlayInvite(Html.fromHtml("<b>" + packRequests.size() + " new </b> Pack Requests"), new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(NPackRequestsActivity.getIntent(v.getContext()));
					MainApplication.sendForAnalysis("PackRequestListOpened", "Pack Request List Opened", Long.toString(System.currentTimeMillis()));
				}
			});
		}

		if(playInvites.size() == 1) {
			final ParseObject playInvite = playInvites.get(0);
			final ParseObject fromDog = playInvites.get(0).getParseObject("fromDog");
			String fromImageUrl = ParseUtil.getImageUrl(fromDog, "profileThumbnailFile");
			addPlayInvite(fromImageUrl, getString(R.string.Play_Invites), String.format(getString(R.string.s_has_sent_you_a_s), ParseUtil.optString(fromDog, "name", ""), getString(R.string.Play_Invite)), new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts the meet-request screen for the invite's associatedObjectId, then
					// marks the invite read in the background.
					startActivity(NMeetRequestActivity.getIntent(v.getContext(), playInvite.getString("associatedObjectId")));
					playInvite.put("read", true);
					playInvite.saveInBackground();
					MainApplication.sendForAnalysis("PlayInviteOpened", "Play Invite Opened", Long.toString(System.currentTimeMillis()));
				}
			});
		}
		else if(playInvites.size() > 1) {
			addPlayInvite(Html.fromHtml("<b>" + playInvites.size() + " new </b> Play Invites pending"), new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(NPlayInviteActivity.getIntent(v.getContext()));
					MainApplication.sendForAnalysis("PlayInviteListOpened", "Play Invite List Opened", Long.toString(System.currentTimeMillis()));
				}
			});
		}
	}

	/**
	 * Sorts by creation time, descending: when o1 was created after o2 it returns -1, so o1 comes
	 * first. Example: items created at 10:00 and 09:00 sort as 10:00, 09:00. Equal times return 0
	 * and keep their order, since Collections.sort is stable.
	 */
	private class CreatedAtComparator implements Comparator<ParseObject> {
		@Override
		public int compare(ParseObject o1, ParseObject o2) {
			if(o2.getCreatedAt().before(o1.getCreatedAt())) {
				return -1;
			}
			else if(o2.getCreatedAt().after(o1.getCreatedAt())) {
				return 1;
			}

			return 0;
		}
	}
	
	/**
	 * Adds the four intro cards in order. Each checks its own dismissal flag, so closed cards are
	 * skipped on every rebuild. Only the last passes a button label; the zero passed by the others
	 * hides the button.
	 */
	private void addFixedFeeds() {
		addSmallZeroFeed(R.drawable.ic_launcher, R.string.Welcome_to_Ralmeria, R.string.Your_Feed_will_show, 0);
		addLargeZeroFeed();
		addSmallZeroFeed(R.drawable.ic_sent_message, R.string.Send_Wags_and_Messages, R.string.Wags_are_a_quick_way, 0);
		addSmallZeroFeed(R.drawable.ic_invite_friends, R.string.Invite_Friends, R.string.Spread_the_word_and, R.string.INVITE_FRIENDS_NOW);
	}
	
	/**
	 * Adds the large welcome card until it is closed, tracked under the fixed key "LargeZeroFeed".
	 * Its button switches to tab 1. Closing removes the row at once and stores the flag so later
	 * rebuilds skip the card.
	 */
	private void addLargeZeroFeed() {
		if(Preferences.isShown(getActivity(), "LargeZeroFeed")) {
			return;
		}
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, (int)getResources().getDimension(R.dimen.padding_mid), 0, 0);

		final View row_view = layoutInflater.inflate(R.layout.feed_zero_large_row, null);
		containerLl.addView(row_view, layoutParams);
		
		ImageView profileIv = (ImageView)row_view.findViewById(R.id.profile_iv);
		TextView titleTv = (TextView)row_view.findViewById(R.id.title_tv);
		TextView descriptionTv = (TextView)row_view.findViewById(R.id.description_tv);
		TextView buttonTv = (TextView)row_view.findViewById(R.id.button_tv);

		buttonTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity)getActivity()).getTabHost().setCurrentTab(1);
				MainApplication.sendForAnalysis("LargeFixedFeedOpened", "Large Fixed Feed Opened", Long.toString(System.currentTimeMillis()));
			}
		});
		
		ImageButton closeIb = (ImageButton)row_view.findViewById(R.id.close_ib);
		closeIb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				containerLl.removeView(row_view);
				Preferences.setShown(v.getContext(), "LargeZeroFeed", true);
				MainApplication.sendForAnalysis("LargeFixedFeedClosed", "LargeFixedFeedClosed", Long.toString(System.currentTimeMillis()));
			}
		});
		
		NFontLoader.setSofiaRegularTypeface(titleTv, descriptionTv, buttonTv);
	}
	
	/**
	 * Adds one small intro card, tracked under "SmallZeroFeed_" plus the title resource id, so
	 * each card is dismissed on its own. A visible button always opens the invite screen, whatever
	 * its label. A buttonResId of 0 or less hides the button.
	 */
	private void addSmallZeroFeed(int profileResId, int titleResId, int descriptionResId, int buttonResId) {
		if(Preferences.isShown(getActivity(), "SmallZeroFeed_" + titleResId)) {
			return;
		}

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, (int)getResources().getDimension(R.dimen.padding_mid), 0, 0);
		
		final View row_view = layoutInflater.inflate(R.layout.feed_zero_small_row, null);
		containerLl.addView(row_view, layoutParams);
		
		final RoundedImageView profileRiv = (RoundedImageView)row_view.findViewById(R.id.profile_riv);
		TextView titleTv = (TextView)row_view.findViewById(R.id.title_tv);
		TextView descriptionTv = (TextView)row_view.findViewById(R.id.description_tv);
		TextView buttonTv = (TextView)row_view.findViewById(R.id.button_tv);

		buttonTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(NInviteActivity.getIntent(v.getContext()));
				MainApplication.sendForAnalysis("SmallFixedFeedOpened", "Small Fixed Feed Opened", Long.toString(System.currentTimeMillis()));
			}
		});
		
		profileRiv.setImageResource(profileResId);
		titleTv.setText(titleResId);
		descriptionTv.setText(descriptionResId);
		if(buttonResId > 0) {
			buttonTv.setText(buttonResId);
		}
		else {
			buttonTv.setVisibility(View.GONE);
		}
		
		ImageButton closeIb = (ImageButton)row_view.findViewById(R.id.close_ib);
		closeIb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				containerLl.removeView(row_view);
				Preferences.setShown(v.getContext(), "SmallZeroFeed_" + titleResId, true);
				MainApplication.sendForAnalysis("SmallFixedFeedClosed", "Small Fixed Feed Closed", Long.toString(System.currentTimeMillis()));
			}
		});
		
		NFontLoader.setSofiaRegularTypeface(titleTv, descriptionTv, buttonTv);
	}
	
	/**
	 * Adds a compact card for a server notification that has an icon. The button launches the
	 * intent chosen by getFeedHandlerIntent. Closing removes the row and asks the server to
	 * dismiss the notification.
	 */
	private void addSmallFeedNotification(final ParseObject feedNotification) {
		if(Preferences.isShown(getActivity(), "parseObject" + feedNotification)) {
			return;
		}
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, (int)getResources().getDimension(R.dimen.padding_mid), 0, 0);

		final View row_view = layoutInflater.inflate(R.layout.feed_zero_small_row, null);
		containerLl.addView(row_view, layoutParams);
		
		final RoundedImageView profileRiv = (RoundedImageView)row_view.findViewById(R.id.profile_riv);
		TextView titleTv = (TextView)row_view.findViewById(R.id.title_tv);
		TextView descriptionTv = (TextView)row_view.findViewById(R.id.description_tv);
		TextView buttonTv = (TextView)row_view.findViewById(R.id.button_tv);
		
		buttonTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An unrecognized action becomes a VIEW intent for a URL, which throws
				// ActivityNotFoundException when no app handles it; the user then sees a toast
				// instead of a crash.
				try {
					startActivity(getFeedHandlerIntent(feedNotification));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "Unable to open view. Please report to us.", Toast.LENGTH_SHORT).show();
				}
				MainApplication.sendForAnalysis("SmallFeedLinkClicked", "Small Feed Link Clicked", Long.toString(System.currentTimeMillis()));
			}
		});
		
		String imageUrl = ParseUtil.getImageUrl(feedNotification, "icon");
		// Without an icon URL the image view keeps whatever the layout shows.
		if(!TextUtils.isEmpty(imageUrl)) {
			imageLoader.displayImage(imageUrl, profileRiv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
				@Override
				public ImageView getImageView() {
					return profileRiv;
				}
			});
		}

		titleTv.setText(ParseUtil.optString(feedNotification, "title", ""));
		descriptionTv.setText(ParseUtil.optString(feedNotification, "description", ""));
		buttonTv.setText(ParseUtil.optString(feedNotification, "actionText", ""));
		
		ImageButton closeIb = (ImageButton)row_view.findViewById(R.id.close_ib);
		closeIb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				containerLl.removeView(row_view);
				
				// The row is already gone from the view; the server call runs in the background
				// and a failure is only printed.
				dismissFeed(feedNotification.getObjectId());
				
				MainApplication.sendForAnalysis("SmallFeedClosed", "SmallFeedClosed", Long.toString(System.currentTimeMillis()));
			}
		});
		
		NFontLoader.setSofiaRegularTypeface(titleTv, descriptionTv, buttonTv);
	}
	
	/**
	 * Adds a large card for a notification without an icon. It shows the photo, an optional icon,
	 * title and description colored from the object, and the same action button and close handling
	 * as the compact card.
	 */
	private void addFeedNotification(final ParseObject feedNotification) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, (int)getResources().getDimension(R.dimen.padding_mid), 0, 0);

		final View row_view = layoutInflater.inflate(R.layout.feed_zero_large_row, null);
		containerLl.addView(row_view, layoutParams);
		
		final ImageView profileIv = (ImageView) row_view.findViewById(R.id.profile_iv);
		final ImageView iconIv = (ImageView) row_view.findViewById(R.id.icon_iv);
		TextView titleTv = (TextView)row_view.findViewById(R.id.title_tv);
		TextView descriptionTv = (TextView)row_view.findViewById(R.id.description_tv);
		TextView buttonTv = (TextView)row_view.findViewById(R.id.button_tv);
		
		String photoUrl = ParseUtil.getImageUrl(feedNotification, "photo");
		imageLoader.displayImage(photoUrl, profileIv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
			@Override
			public ImageView getImageView() {
				return profileIv;
			}
		});

		String iconUrl = ParseUtil.getImageUrl(feedNotification, "icon");
		if (!TextUtils.isEmpty(iconUrl)) {
			imageLoader.displayImage(iconUrl, iconIv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
				@Override
				public ImageView getImageView() {
					return iconIv;
				}
			});
		}
		else {
			// Clears the icon view when there is no icon URL.
			iconIv.setImageBitmap(null);
		}
		
		titleTv.setText(ParseUtil.optString(feedNotification, "title", ""));
		// Colors come from the object's color fields, with white when they are absent.
		titleTv.setTextColor(ParseUtil.parseColor(feedNotification, "titleColor", Color.WHITE));

		descriptionTv.setText(ParseUtil.optString(feedNotification, "description", ""));
		descriptionTv.setTextColor(ParseUtil.parseColor(feedNotification, "descriptionColor", Color.WHITE));

		buttonTv.setText(ParseUtil.optString(feedNotification, "actionText", ""));
		buttonTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivity(getFeedHandlerIntent(feedNotification));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "Unable to open view. Please report to us.", Toast.LENGTH_SHORT).show();
				}
				MainApplication.sendForAnalysis("LargeFeedLinkClicked", "LargeFeedLinkClicked", Long.toString(System.currentTimeMillis()));
			}
		});
		
		ImageButton closeIb = (ImageButton)row_view.findViewById(R.id.close_ib);
		closeIb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				containerLl.removeView(row_view);
				
				dismissFeed(feedNotification.getObjectId());
				
				MainApplication.sendForAnalysis("LargeFeedClosed", "Large Feed Closed", Long.toString(System.currentTimeMillis()));
			}
		});
		
		NFontLoader.setSofiaRegularTypeface(titleTv, descriptionTv, buttonTv);
	}
	
	/**
	 * Adds the daily-match card with a square picture of the matched dog. Tapping opens the
	 * owner's profile when the dog is present, and always reports the match as viewed.
	 */
	private void addDailyMatch(final ParseObject dailyMatch) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, (int)getResources().getDimension(R.dimen.padding_mid), 0, 0);

		final View row_view = layoutInflater.inflate(R.layout.feed_large_row, null);
		containerLl.addView(row_view, layoutParams);

		final ImageView profileIv = (ImageView) row_view.findViewById(R.id.profile_iv);
		TextView titleTv = (TextView)row_view.findViewById(R.id.title_tv);
		TextView descriptionTv = (TextView)row_view.findViewById(R.id.description_tv);

		// square image sized to the screen width minus padding
		ViewGroup.LayoutParams profileIvLayoutParams = profileIv.getLayoutParams();
		// Example: with a display 1080 px wide and padding_mid of 16 px, the image is 1080 - 80 =
		// 1000 px on each side.
		profileIvLayoutParams.width = getActivity().getWindowManager().getDefaultDisplay().getWidth() - (int)(getResources().getDimension(R.dimen.padding_mid) * 5);
		profileIvLayoutParams.height = profileIvLayoutParams.width;
		profileIv.setLayoutParams(profileIvLayoutParams);
		
		final ParseObject fromDog = dailyMatch.getParseObject("fromDog");

		String profileImageUrl = ParseUtil.getImageUrl(fromDog, "profileImageFile");
		imageLoader.displayImage(profileImageUrl, profileIv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
			@Override
			public ImageView getImageView() {
				return profileIv;
			}
		});

		// With no dog, the title and description keep the layout's defaults.
		if(fromDog != null) {
			titleTv.setText(R.string.Daily_Match);
			descriptionTv.setText(String.format(getString(R.string.Meet_s), fromDog.getString("name")));
		}

		row_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fromDog != null) {
					startActivity(FullProfileActivity.getIntent(v.getContext(), 0, fromDog.getParseObject("owner").getObjectId()));
				}
				// Runs even when fromDog is null, so tapping any daily match reports it as viewed.
				markFriendMatchViewed(dailyMatch.getObjectId());
			}
		});

		NFontLoader.setSofiaRegularTypeface(titleTv, descriptionTv);
	}

	/**
	 * Adds a compact tappable card with a title and description. The picture loads only for a
	 * non-empty URL, so callers passing null (the nearby and summary cards) keep the layout's
	 * default image.
	 */
	private void addPlayInvite(String profileImageUrl, String title, String description, OnClickListener onClickListener) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, (int)getResources().getDimension(R.dimen.padding_mid), 0, 0);

		View row_view = layoutInflater.inflate(R.layout.feed_small_row, null);
		containerLl.addView(row_view, layoutParams);
		
		row_view.setOnClickListener(onClickListener);
		
		final RoundedImageView profileRiv = (RoundedImageView) row_view.findViewById(R.id.profile_riv);
		TextView titleTv = (TextView)row_view.findViewById(R.id.title_tv);
		TextView descriptionTv = (TextView)row_view.findViewById(R.id.description_tv);
		
		if (!TextUtils.isEmpty(profileImageUrl)) {
			imageLoader.displayImage(profileImageUrl, profileRiv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
				@Override
				public ImageView getImageView() {
					return profileRiv;
				}
			});
		}

		titleTv.setText(title);
		descriptionTv.setText(description);

		NFontLoader.setSofiaRegularTypeface(titleTv, descriptionTv);
	}
	
	/**
	 * Adds one pack-member status card using the wag row layout with its "new" marker hidden. The
	 * name line holds "name: status" and the description holds the age text.
	 */
	private void addStatusUpdate(String profileImageUrl, String name, String description, OnClickListener onClickListener) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, (int)getResources().getDimension(R.dimen.padding_mid), 0, 0);

		View row_view = layoutInflater.inflate(R.layout.wag_row, null);
		containerLl.addView(row_view, layoutParams);
		
		row_view.setOnClickListener(onClickListener);
		
		final ImageView profileIv = (ImageView) row_view.findViewById(R.id.profile_iv);
		TextView nameTv = (TextView) row_view.findViewById(R.id.name_tv);
		TextView descriptionTv = (TextView) row_view.findViewById(R.id.description_tv);
		View newMarkerTv = row_view.findViewById(R.id.new_marker_tv);

		newMarkerTv.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(profileImageUrl)) {
			imageLoader.displayImage(profileImageUrl, profileIv, UnivImgCfg.fullImgFadeRoundedDIO(), new BHImageLoadingListener() {
				@Override
				public ImageView getImageView() {
					return profileIv;
				}
			});
		}

		nameTv.setText(name);
		descriptionTv.setText(description);

		NFontLoader.setSofiaRegularTypeface(nameTv, descriptionTv);
		// Size is in scaled pixels, so it follows the user's font scale.
		nameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	}

	/**
	 * Summary-card variant: shows the launcher icon and an HTML title with the count in bold, and
	 * hides the description line.
	 */
	private void addPlayInvite(Spanned title, OnClickListener onClickListener) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, (int)getResources().getDimension(R.dimen.padding_mid), 0, 0);

		View row_view = layoutInflater.inflate(R.layout.feed_small_row, null);
		containerLl.addView(row_view, layoutParams);
		
		row_view.setOnClickListener(onClickListener);
		
		final RoundedImageView profileRiv = (RoundedImageView) row_view.findViewById(R.id.profile_riv);
		TextView titleTv = (TextView) row_view.findViewById(R.id.title_tv);
		TextView descriptionTv = (TextView) row_view.findViewById(R.id.description_tv);

		profileRiv.setImageResource(R.drawable.ic_launcher);
		titleTv.setText(title);
		
		descriptionTv.setVisibility(View.GONE);

		NFontLoader.setSofiaRegularTypeface(titleTv, descriptionTv);
	}

	/**
	 * Asks the "dismissFeed" cloud function to dismiss one notification for this user. The result
	 * object is ignored and errors are only printed.
	 */
	private void dismissFeed(String feedNotificationId) {
		final long ts = System.currentTimeMillis();
		Map<String, Object> params = new HashMap<>();
		params.put("userInfoId", user.userInfoObjectId);
		params.put("feedNotificationId", feedNotificationId);

		ParseCloud.callFunctionInBackground("dismissFeed", params, new FunctionCallback<Object>() {
			@Override
			public void done(Object object, ParseException exception) {
				Log.d("FeedFragment", "dismissFeed took " + (System.currentTimeMillis() - ts) + "ms");

				if(exception != null) {
					exception.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Reports a daily match as viewed through the "markFriendMatchViewed" cloud function; nothing
	 * waits for it, and errors are only printed.
	 */
	private void markFriendMatchViewed(String friendMatchId) {
		final long ts = System.currentTimeMillis();
		Map<String, Object> params = new HashMap<>();
		params.put("friendMatchId", friendMatchId);

		ParseCloud.callFunctionInBackground("markFriendMatchViewed", params, new FunctionCallback<Object>() {
			@Override
			public void done(Object object, ParseException exception) {
				Log.d("FeedFragment", "dismissFeed took " + (System.currentTimeMillis() - ts) + "ms");

				if(exception != null) {
					exception.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Turns an age into seconds, minutes or hours, truncating at each division; hours are never
	 * turned into days. Examples: 1 s gives "1 second ago", 90 s gives "1 minute ago", and 3700 s
	 * gives 61 minutes and then "1 hour ago". A null date gives "Just updated".
	 */
	private String getAgoText(Date date) {
		if(date == null) {
			return "Just updated";
		}
		
		Date now = new Date();
		// Whole seconds elapsed; a date in the future gives a negative value, which takes the
		// seconds branch.
		long time = (now.getTime() - date.getTime()) / 1000;
		
		if(time < 60) {
			return time + " second" + (time == 1 ? "" : "s") + " ago";
		}
		
		time = time / 60;
		
		if(time < 60) {
			return time + " minute" + (time == 1 ? "" : "s") + " ago";
		}
		
		time = time / 60;
		
		return time + " hour" + (time == 1 ? "" : "s") + " ago";
	}
	
	/**
	 * Maps the notification's "action" field, compared case-insensitively, to an in-app screen;
	 * "matches" and "profile" both open the user's own profile. Any other action, or an empty one,
	 * yields a VIEW intent for "actionUrl", or for a fixed default URL when that field is empty,
	 * so the result is never null.
	 */
	private Intent getFeedHandlerIntent(ParseObject feedItem) {
		String action = ParseUtil.optString(feedItem, "action", "");
		Intent intent = null;
		
		if("matches".equalsIgnoreCase(action)) {
			intent = MyFullProfileActivity.getIntent(getActivity());
		}
		else if("wags".equalsIgnoreCase(action)) {
			intent = WagsActivity.getIntent(getActivity());
		}
		else if("messages".equalsIgnoreCase(action)) {
			intent = MessagesActivity.getIntent(getActivity());
		}
		else if("my_pack".equalsIgnoreCase(action)) {
			intent = NMyPackActivity.getIntent(getActivity());
		}
		else if("pack_requests".equalsIgnoreCase(action)) {
			intent = NPackRequestsActivity.getIntent(getActivity());
		}
		else if("profile".equalsIgnoreCase(action)) {
			intent = MyFullProfileActivity.getIntent(getActivity());
		}
		else if("invite_friends".equalsIgnoreCase(action)) {
			intent = NInviteActivity.getIntent(getActivity());
		}
		else if("settings".equalsIgnoreCase(action)) {
			intent = NSettingsActivity.getIntent(getActivity());
		}
		else {
			String actionUrl = ParseUtil.optString(feedItem, "actionUrl", "");
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse (TextUtils.isEmpty(actionUrl) ? "http://dogapp.example/" : actionUrl));
		}
		
		return intent;
	}
}
