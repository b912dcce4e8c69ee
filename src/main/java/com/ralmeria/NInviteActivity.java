/*
 * Lets the user invite friends either by typing up to three email addresses or by picking contacts
 * from the device, with an SMS option per contact. onCreate binds the views and asks for the
 * contacts permission; once it is granted, PhoneContacts reads the address book on a background
 * thread and posts each contact to ContactAdapter on the UI thread. The adapter filters by name
 * prefix and collects up to three picked emails, which switching to the email tab copies into the
 * three fields and then clears. The send button validates each field separately and calls the
 * Parse cloud function "sendEmail" once per valid address.
 */
package com.ralmeria;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeria.model.ContactPeople;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.NetworkUtils;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.SearchHandler;
import com.ralmeria.utils.SearchHandler.SearchListener;
import com.ralmeria.utils.Utility;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Both tabs share one ContactAdapter, which the background contact loader fills through
 * contactListLv.post.
 */
public class NInviteActivity extends NBaseNotiActivity {

	private ProgressBar loadingPb;
	public ListView contactListLv;
	private ContactAdapter contactAdapter;
	private User user;

	private TextView titleTv;
	private Button facebookBtn, contactListBtn, byEmailBtn, sendInviteBtn;
	private EditText searchEt, inviteEmail1Et, inviteEmail2Et, inviteEmail3Et;
	private ScrollView emailContainerSv;
	private LinearLayout searchLl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ADJUST_RESIZE shrinks the layout when the keyboard opens; STATE_HIDDEN keeps the
		// keyboard closed when the screen opens.
		getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setContentView(R.layout.n_invite_activity);
		user = new User(this);

		titleTv = (TextView) findViewById(R.id.title_tv);
		facebookBtn = (Button) findViewById(R.id.facebook_btn);
		contactListBtn = (Button) findViewById(R.id.contact_list_btn);
		byEmailBtn = (Button) findViewById(R.id.by_email_btn);
		searchEt = (EditText) findViewById(R.id.search_et);
		contactListLv = (ListView) findViewById(R.id.contact_list_lv);

		inviteEmail1Et = (EditText) findViewById(R.id.invite_email_1_et);
		inviteEmail2Et = (EditText) findViewById(R.id.invite_email_2_et);
		inviteEmail3Et = (EditText) findViewById(R.id.invite_email_3_et);
		sendInviteBtn = (Button) findViewById(R.id.send_invite_btn);
		emailContainerSv = (ScrollView) findViewById(R.id.email_container_sv);
		searchLl = (LinearLayout) findViewById(R.id.search_ll);
		loadingPb = (ProgressBar) findViewById(R.id.loading_pb);

		NFontLoader.setSofiaSemiBoldTypeface(titleTv);
		NFontLoader.setSofiaRegularTypeface(facebookBtn, contactListBtn,
				byEmailBtn, searchEt, inviteEmail1Et, inviteEmail2Et,
				inviteEmail3Et, sendInviteBtn);

		// The adapter exists before the permission request, so contacts loaded after a grant
		// always have a list to go into.
		contactAdapter = new ContactAdapter(this);

		contactListLv.setAdapter(contactAdapter);

		// Nothing is loaded here; loading starts in onPermissionGranted below.
		checkPermission(Manifest.permission.READ_CONTACTS,
				R.string.Permission_read_your_contacts, null);

		// The button stays hidden; its listener would only show a toast.
		facebookBtn.setVisibility(View.GONE);
		facebookBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showFacebookInviteDialog(NInviteActivity.this);
			}
		});

		sendInviteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Connectivity is checked once, before any of the three sends.
				if (!NetworkUtils.isConnectedToInternet(NInviteActivity.this)) {
					Toast.makeText(NInviteActivity.this, R.string.no_internet,
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Each field is handled on its own: a blank field is skipped silently, an invalid
				// one shows a toast without stopping the others, and the empty name means no
				// email_to_name parameter is sent.
				validateAndSendEmail(inviteEmail1Et.getText().toString()
						.trim(), "");
				validateAndSendEmail(inviteEmail2Et.getText().toString()
						.trim(), "");
				validateAndSendEmail(inviteEmail3Et.getText().toString()
						.trim(), "");
			}
		});

		SearchHandler searchHandler = new SearchHandler(searchEt);
		searchHandler.setSearchListener(new SearchListener() {

			@Override
			public void onSearch(String searchKey) {
				// Each search key from the handler re-filters the contact list by name prefix.
				contactAdapter.setFilter(searchKey);
			}
		});

		findViewById(R.id.back_ib).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		byEmailBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activateTab(true);
			}
		});
		contactListBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activateTab(false);
			}
		});

		// The email tab opens first; the selection is still empty at this point, so the fields are
		// left untouched.
		activateTab(true);
		MainApplication.sendViewForAnalysis("invite.friends");
	}

	public static Intent getIntent(Context ctx) {
		Intent intent = new Intent(ctx, NInviteActivity.class);
		return intent;
	}

	@Override
	public void onPermissionGranted(String permission, Object extra) {
		// Starts a new loader thread that appends to the adapter's existing contact list.
		new PhoneContacts(getContentResolver()).loadContactsAsync();
		super.onPermissionGranted(permission, extra);
	}

	/**
	 * For the email tab, the picked emails are copied into the fields in the order they were
	 * picked. For example, with two picks, fields 1 and 2 are overwritten and field 3 keeps its
	 * text. For the contacts tab, the current search text is applied again.
	 */
	private void activateTab(boolean isEmailSelected) {
		if (isEmailSelected) {
			byEmailBtn.setBackgroundColor(getResources().getColor(
					R.color.blue_light_bg));
			byEmailBtn.setTextColor(Color.WHITE);

			contactListBtn.setBackgroundColor(Color.WHITE);
			contactListBtn.setTextColor(getResources().getColor(
					R.color.darker_grey));

			List<String> emails = contactAdapter.getEmails();

			if (emails.size() > 0) {
				inviteEmail1Et.setText(emails.get(0));
			}
			if (emails.size() > 1) {
				inviteEmail2Et.setText(emails.get(1));
			}
			if (emails.size() > 2) {
				inviteEmail3Et.setText(emails.get(2));
			}

			// Picks are consumed once, so going back to the contacts tab starts a new selection of
			// up to three.
			contactAdapter.clearEmails();
			searchLl.setVisibility(View.GONE);
			contactListLv.setVisibility(View.GONE);
			emailContainerSv.setVisibility(View.VISIBLE);
			sendInviteBtn.setVisibility(View.VISIBLE);
		} else {
			byEmailBtn.setBackgroundColor(Color.WHITE);
			byEmailBtn.setTextColor(getResources().getColor(R.color.darker_grey));

			contactListBtn.setBackgroundColor(getResources().getColor(
					R.color.blue_light_bg));
			contactListBtn.setTextColor(Color.WHITE);

			searchLl.setVisibility(View.VISIBLE);
			contactListLv.setVisibility(View.VISIBLE);
			emailContainerSv.setVisibility(View.GONE);
			sendInviteBtn.setVisibility(View.GONE);

			// The adapter is attached again and the search box text applied, so the visible rows
			// match the query.
			contactListLv.setAdapter(contactAdapter);
			contactAdapter.setFilter(searchEt.getText().toString().trim());
		}
	}

	/**
	 * mPeoples holds every loaded contact in load order. mFilteredPeoples is either that same list
	 * or a new list of prefix matches. selectedEmails holds at most three distinct addresses.
	 */
	public class ContactAdapter extends BaseAdapter {

		private List<ContactPeople> mPeoples = null;
		/**
		 * This stays null until the first setFilter; getCount reports 0 until then.
		 */
		private List<ContactPeople> mFilteredPeoples = null;
		private LayoutInflater mLayoutInflater;
		private List<String> selectedEmails;
		private Context context;

		public ContactAdapter(Context context) {
			this.context = context;
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mPeoples = new ArrayList<>();
			selectedEmails = new ArrayList<>();
			mPeoples.clear();
		}

		/**
		 * This runs on the UI thread through post. Each add re-runs the filter over the whole
		 * list, so loading n contacts makes about n²/2 name checks in total.
		 */
		public void addInList(ContactPeople model) {
			mPeoples.add(model);
			setFilter(searchEt.getText().toString().trim());
		}

		public int getCount() {
			return mFilteredPeoples == null ? 0 : mFilteredPeoples.size();
		}

		public ContactPeople getItem(int position) {
			// The position indexes the filtered list, not mPeoples.
			return mFilteredPeoples.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView,
				final ViewGroup parent) {
			ContactViewHolder holder;
			// A recycled row reuses the holder stored in its tag, so findViewById runs only once
			// per inflated row.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.n_contact_row, null);
				holder = new ContactViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ContactViewHolder) convertView.getTag();
			}

			// Both click listeners are set again on every bind, so a recycled row acts on the
			// contact it now shows.
			final ContactPeople people = mFilteredPeoples.get(position);
			holder.nameTv.setText(people.getName());

			// INVISIBLE rather than GONE keeps the icon's space in the row.
			holder.smsIv.setVisibility(TextUtils.isEmpty(people.getMobile()) ? View.INVISIBLE
					: View.VISIBLE);
			holder.smsIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the
					// number. Uri.encode keeps characters such as '+' or spaces intact.
					Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
					sendIntent.setData(Uri.parse("smsto:"+Uri.encode(people.getMobile())));

					String smsBody = "Hey, have you tried the RalmeRia app yet? Join me!\n http://petpals.example/";

					// The body is put under both extras, so an app that reads either one gets the
					// text.
					sendIntent.putExtra("sms_body", smsBody);
					sendIntent.putExtra(Intent.EXTRA_TEXT, smsBody);
					
					startActivity(sendIntent);
					
					// The event is logged when the intent is launched; that does not mean the
					// message was sent.
					MainApplication.sendForAnalysis("InviteSMSSent",
							"Invite SMS Sent",
							Long.toString(System.currentTimeMillis()));
					
				}
			});
			
			holder.emailIv.setVisibility(TextUtils.isEmpty(people.getEmail()) ? View.INVISIBLE : View.VISIBLE);
			holder.emailIv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The limit of three matches the three email fields. A repeated address is
					// ignored with no toast, and a tap when three are already picked only shows
					// the limit toast.
					if (selectedEmails.size() < 3) {
						if (!selectedEmails.contains(people.getEmail())) {
							selectedEmails.add(people.getEmail());

							Toast.makeText(
									v.getContext(),
									"Added to invite list: " + people.getEmail(),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(v.getContext(),
								"Maximum 3 contacts allowed.",
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			// The image path is only logged; no image is loaded into the row.
			if (people.getImagePath() != null) {
				Log.i(context.toString(), people.getImagePath());
			}

			return convertView;
		}

		/**
		 * Returns the live list; activateTab reads it before calling clearEmails.
		 */
		public List<String> getEmails() {
			return selectedEmails;
		}
		
		public void clearEmails() {
			selectedEmails.clear();
		}

		/**
		 * A null or blank query makes mFilteredPeoples the same instance as mPeoples. Otherwise
		 * the match is a case-insensitive prefix test on the name, so "al" matches "Alice" but not
		 * "Sal".
		 */
		public void setFilter(String queryText) {
			if (queryText == null || queryText.trim().length() == 0) {
				mFilteredPeoples = mPeoples;
			} else {
				if (mPeoples != null) {
					mFilteredPeoples = new ArrayList<>();
					for (ContactPeople people : mPeoples) {
						if (people
								.getName()
								.toLowerCase()
								.startsWith(
										queryText.toLowerCase())) {
							mFilteredPeoples.add(people);
						}
					}
				}
			}
			// The list view is notified even when the result is unchanged.
			notifyDataSetChanged();
		}

		public class ContactViewHolder {
			public TextView nameTv;
			public ImageView smsIv;
			public ImageView emailIv;

			public ContactViewHolder(View root) {
				nameTv = (TextView) root.findViewById(R.id.name_tv);
				emailIv = (ImageView) root.findViewById(R.id.email_iv);
				smsIv = (ImageView) root.findViewById(R.id.sms_iv);
				
				// Clears any click listener on the row container; only the two icons carry
				// actions.
				root.findViewById(R.id.container_ll).setOnClickListener(null);
				
				NFontLoader.setSofiaRegularTypeface(nameTv);
			}
		}
	}

	/**
	 * Reads device contacts without blocking the UI. It touches the activity's views only through
	 * posted runnables.
	 */
	public class PhoneContacts {
		private ContentResolver contentResolver;

		public PhoneContacts(ContentResolver contentResolver) {
			this.contentResolver = contentResolver;
		}

		public void loadContactsAsync() {
			// The progress bar is shown on the calling thread before the query starts.
			loadingPb.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {

				@Override
				public void run() {

					Cursor emails = null;
					Uri EmailCONTENT_URI = CommonDataKinds.Email.CONTENT_URI;
					String EmailCONTACT_ID = CommonDataKinds.Email.CONTACT_ID;

					// Phone.CONTENT_URI returns one row per phone number, so contacts without a
					// number are never listed. Rows are sorted by display name, ignoring case.
					Cursor cursor = contentResolver.query(Phone.CONTENT_URI, null, null,
							null, Phone.DISPLAY_NAME + " COLLATE NOCASE ASC");

					if (cursor.moveToFirst()) {
						String lastContactId = "";
						System.out.println(1);
						do {
							String contactId = cursor
									.getString(cursor
											.getColumnIndex(Phone.CONTACT_ID));

							// skip repeated rows of the same contact
							if (!lastContactId.equalsIgnoreCase(contactId)) {
								// Only the previous row is compared. For example, rows with ids 7,
								// 7, 9 give contacts 7 and 9, but 7, 9, 7 would give three
								// entries.
								lastContactId = contactId;
							} else {
								// Inside a do-while, continue jumps to the moveToNext condition,
								// so the cursor still advances.
								continue;
							}

							String contactName = cursor
									.getString(cursor
											.getColumnIndex(Phone.DISPLAY_NAME));

							// Built as the contact URI plus "/photo" and passed as both of the
							// last two ContactPeople arguments.
							String imageId = "";
							try {
								Uri contact = Uri.withAppendedPath(
										Contacts.CONTENT_URI,
										String.valueOf(contactId));
								imageId = (contact != null) ? contact.toString()
										+ "/photo" : null;
							} catch (Exception e) {
								e.printStackTrace();
							}

							// A second query per contact reads its email rows; only addresses
							// accepted by Utility.checkEmail are kept.
							List<String> emailList = new ArrayList<String>();
							emails = contentResolver.query(EmailCONTENT_URI,
									null, EmailCONTACT_ID + " = ?",
									new String[] { contactId }, null);
							int IndexEmail = emails.getColumnIndex(Email.DATA);

							if (emails.moveToFirst()) {
								do {
									String emailAddress = emails
											.getString(IndexEmail);
									if (Utility.checkEmail(emailAddress)) {
										emailList.add(emailAddress);
									}
								} while (emails.moveToNext());
							}
							emails.close();

							// A third query re-reads this contact's numbers and drops exact
							// duplicate strings only, so differently formatted copies of one
							// number both stay.
							List<String> numberList = new ArrayList<String>();
							Cursor phoneCursor = contentResolver
									.query(Phone.CONTENT_URI,
											null,
											Phone.CONTACT_ID + "=?",
											new String[] { contactId }, null);
							int indexPhone = phoneCursor
									.getColumnIndex(Phone.DATA);
							if (phoneCursor.moveToFirst()) {
								do {
									String strPhoneNumber = phoneCursor
											.getString(indexPhone);
									if (!numberList
											.contains(strPhoneNumber)) {
										numberList.add(strPhoneNumber);
									}
								} while (phoneCursor.moveToNext());
							}
							phoneCursor.close();

							// The first email and the first number are used. An empty list makes
							// get(0) throw, which is caught and leaves "", and the adapter then
							// hides that icon.
							String theIndividualEmail = "";
							try{
							theIndividualEmail = emailList.get(0);
							}catch(Exception e){}
							String theIndividualNumber = "";
							try{
							theIndividualNumber = numberList.get(0).toString();
							}catch(Exception e){}

							final ContactPeople people = new ContactPeople(
									contactName, theIndividualNumber,
									theIndividualEmail, contactId, imageId,
									imageId);
							if(contactListLv != null)
							{
								// Adapter changes and notifyDataSetChanged must run on the main
								// thread. Posted runnables run in order, so contacts appear in
								// cursor order.
								contactListLv.post(new Runnable() {
									public void run() {
										contactAdapter.addInList(people);
									}
								});
							}

						} while (cursor.moveToNext() && contactListLv != null);
						
						if(contactListLv != null)
						{
							// This is posted after every add, so the bar hides only after the last
							// contact is in the list.
							contactListLv.post(new Runnable() {
								public void run() {
									loadingPb.setVisibility(View.GONE);
								}
							});
						}
						
					}
					cursor.close();
				}
			}).start();
		}
	}

	/**
	 * Facebook invites are not available; tells the user the Facebook app is required.
	 */
	public static boolean showFacebookInviteDialog(Activity activity) {
		// The toast is shown and false is returned every time.
		Toast.makeText(activity,"Facebook app is required to perform this action.",Toast.LENGTH_SHORT).show();

		return false;
	}

	private void validateAndSendEmail(String proposedToEmailAddress,
			String proposedEmailName) {
		// Blank input returns before any toast, so empty fields stay quiet.
		if (TextUtils.isEmpty(proposedToEmailAddress))
			return;

		// The whole string must match Patterns.EMAIL_ADDRESS, not just a part of it.
		if (!Patterns.EMAIL_ADDRESS.matcher(proposedToEmailAddress).matches()) {
			Toast.makeText(NInviteActivity.this,
					"Invalid email '" + proposedToEmailAddress + "'",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// fromName is the name from getDogInfo(), or "" when that is null; it is used only in the
		// subject.
		String fromName = LocalUser.getInstance().getDogInfo() != null ? LocalUser
				.getInstance().getDogInfo().getName() : "";

		// These plain-text defaults are sent when the user has no first name.
		String emailSubject = "Join RalmeRia!";
		String emailText = "Hi there, Your friend  has invited you and your dog to try out the RalmeRia app! It helps you  meet compatible dogs nearby plus helps you find dog friendly bars, restaurants, parks and more! We want you and your dog to make new friends, go more places, and be happy! -The RalmeRia Team";

		String yourFriendName = ParseUtil.optString(LocalUser.getInstance()
				.getUserInfo(), "firstname", null);

		// With a first name, the subject becomes "Join Rex & Sam on " plus the app name for
		// fromName "Rex" and first name "Sam", or "Join Sam on " plus the app name without
		// fromName. The body switches to HTML with line breaks and links.
		if (!TextUtils.isEmpty(yourFriendName)) {
			emailSubject = "";
			if (!TextUtils.isEmpty(fromName))
				emailSubject += ("Join " + fromName + " & " + yourFriendName + " on RalmeRia!");
			else
				emailSubject += ("Join " + yourFriendName + " on RalmeRia!");

			emailText =
					  "Hi there!"
					+ "<br/>"
					+ "<br/>"
					+ "Your friend ";

			// Only the user-supplied first name is HTML-encoded; the rest of the body is fixed
			// markup.
			emailText += TextUtils.htmlEncode(yourFriendName);

			emailText += (" has invited you"
					+ " and your dog to try out the "
					+ "<a href='http://petpals.example/'>RalmeRia app!</a> It helps you  meet compatible dogs nearby plus helps you find dog friendly bars, restaurants, parks and more! We want you and your dog to make new friends, go more places, and be happy! Find us in the app store or go to <a href='http://petpals.example'>www.petpals.example</a><br/><br/>-The RalmeRia Team");
		}

		// These are the parameters passed to the cloud function; email_to_name is added only when
		// a name is given.
		Map<String, String> params = new HashMap<String, String>();
		params.put("email_subject", emailSubject);
		params.put("email_text", emailText);
		params.put("email_to", proposedToEmailAddress);
		if(!TextUtils.isEmpty(proposedEmailName))
		{
			params.put("email_to_name", proposedEmailName);
		}

		// The call is asynchronous, so up to three sends from one tap finish in any order, each
		// with its own toast.
		ParseCloud.callFunctionInBackground("sendEmail", params,
				new FunctionCallback<Object>() {
					public void done(Object resultObject, ParseException e) {
						if (e == null) {
							MainApplication.sendForAnalysis("InviteEmailSent",
									"Invite Email Sent",
									Long.toString(System.currentTimeMillis()));
							// The activity may already be finished when the result arrives, so
							// toasts are shown only while it is still running.
							if (sendInviteBtn != null
									&& !isActivityFinished()) {
								Toast.makeText(
										NInviteActivity.this,
										"'" + proposedToEmailAddress
												+ "' invited successfully.",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							if (sendInviteBtn != null
									&& !isActivityFinished()) {
								Toast.makeText(
										NInviteActivity.this,
										"Error inviting '"
												+ proposedToEmailAddress
												+ "'.",
										Toast.LENGTH_SHORT).show();
							}
							// The failure is printed after the error toast; nothing is retried.
							e.printStackTrace();
						}
					}
				});
	}

}
