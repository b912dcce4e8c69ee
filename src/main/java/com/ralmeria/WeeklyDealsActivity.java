/*
 * Lists the deals offered to the current user, most recently updated first. onCreate binds the
 * views, sets up the adapter and calls fetchDeals. fetchDeals calls the getDeals function with the
 * user info id, app version and device type, then fills WeeklyDealsAdapter from the "deals" entry
 * of the reply. Tapping a deal opens DealDetailActivity for a result, and an OK result restarts
 * this screen so the list is fetched again.
 */
package com.ralmeria;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.BaseArrayAdapter;
import com.ralmeria.utils.ImageRoundUtil;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.viewHelpers.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeeklyDealsActivity extends NBaseNotiActivity {

	@BindView(R.id.title_tv)
	TextView titleTv;
	@BindView(R.id.generic_lv)
	ListView genericLv;
	@BindView(R.id.empty_tv)
	TextView emptyTv;
	@BindView(R.id.loading_pb)
	ProgressBar loadingPb;

	private WeeklyDealsAdapter weeklyDealsAdapter;

	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weekly_deal_activity);

		ButterKnife.bind(this);

		NFontLoader.setSofiaSemiBoldTypeface(titleTv);
		NFontLoader.setSofiaRegularTypeface(emptyTv);

		user = new User(this);

		weeklyDealsAdapter = new WeeklyDealsAdapter(this, R.layout.weekly_deal_row, new ArrayList<ParseObject>());
		genericLv.setAdapter(weeklyDealsAdapter);


		genericLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {


				ParseObject deal = weeklyDealsAdapter.getItem(pos);


				Intent intent = DealDetailActivity.getIntent(WeeklyDealsActivity.this, deal.getObjectId());
				// The same request code is checked in onActivityResult to decide whether to
				// reload.
				startActivityForResult(intent, 2029);

				MainApplication.sendForAnalysis("WeeklyDealsOpened", "Weekly Deals Opened", Long.toString(System.currentTimeMillis()));
			}
		});

		fetchDeals();

		//mark deal menu as read
		User.setLastBadgeUpdated(this, User.LastUpdatedType.Deals, new Date().getTime());


	}



	public static Intent getIntent(Context context) {
		return new Intent(context, WeeklyDealsActivity.class);
	}



	@OnClick(R.id.back_ib)
	public void onBackClicked() {
		finish();
	}

	/**
	 * Shows the spinner, hides the empty text and clears old rows before the call, so the list
	 * stays empty until the reply arrives.
	 */
	public void fetchDeals() {

		loadingPb.setVisibility(View.VISIBLE);
		emptyTv.setVisibility(View.INVISIBLE);

		weeklyDealsAdapter.clear();


		// Start time for the elapsed-time log written when the reply comes back.
		final long ts = System.currentTimeMillis();

		Map<String, Object> params = new HashMap<>();
		params.put("userInfoId", user.userInfoObjectId);
		params.put("appVersion", "1.15 (221130)");
		params.put("deviceType", "android");

		Log.d("WeeklyDealsActivity", "getDeals parameters=" + params);

		ParseQueryExecutor.getExecutor(this).execute("getDeals", "getDeals", params, new FunctionCallback<HashMap>() {
			@Override
			public void done(HashMap hashMap, ParseException e) {
				Log.d("LostFoundActivity", "getDeals took "+(System.currentTimeMillis() - ts)+"ms");

				// Skips the update if the views were unbound or the activity finished while the
				// call was running.
				if (loadingPb != null && !isActivityFinished()) {

					// A null reply, including one that comes with an error, counts as no deals, so
					// the empty text is shown.
					List<ParseObject> deals = hashMap != null ? (List<ParseObject>)hashMap.get("deals") : new ArrayList<ParseObject>();


					loadingPb.setVisibility(View.GONE);
					emptyTv.setVisibility(deals.size() < 1 ? View.VISIBLE : View.GONE);


					weeklyDealsAdapter.addAll(deals);
					// Orders deals by update time, newest first.
					weeklyDealsAdapter.sort(new Comparator<ParseObject>() {
						@Override
						public int compare(ParseObject po1, ParseObject po2) {
							if(po1.getUpdatedAt().getTime() > po2.getUpdatedAt().getTime()) {
								return -1;
							}
							return po1.getUpdatedAt().getTime() < po2.getUpdatedAt().getTime() ? 1 : 0;
						}
					});
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the detail screen opened with request code 2029 restarts the
		// screen; a cancel or any other result leaves the list unchanged.
		if (requestCode == 2029 && resultCode == RESULT_OK) {
			startActivity(getIntent(this));
			finish();

		}
	}

	/**
	 * Row adapter for deals. Each row shows the deal's title, which ParseUtil.optString defaults
	 * to an empty string, and the deal's photo when one is set.
	 */
	public static class WeeklyDealsAdapter extends BaseArrayAdapter<ParseObject> {
		private ImageLoader imageLoader;

		public WeeklyDealsAdapter(Context context, int resource, ArrayList<ParseObject> objects) {
			super(context, resource, objects);
			// Keeps the shared ImageLoader instance so that each row does not have to look it up.
			imageLoader = ImageLoader.getInstance();
		}

		protected void initView(ViewHolder holder, int position) {
			final ImageView profileIv = (ImageView) holder.getView(R.id.profile_iv);
			TextView nameTv = (TextView) holder.getView(R.id.name_tv);

			NFontLoader.setSofiaMediumTypeface(nameTv);

			ParseObject deal = getItem(position);
			String title = ParseUtil.optString(deal, "title", "");
			ParseFile photo = ParseUtil.optParseFile(deal, "photo");

			nameTv.setText(title);
			if (photo != null) {
				imageLoader.displayImage(photo.getUrl(), profileIv, UnivImgCfg.fullImgFadeDIO(),
						new BHImageLoadingListener() {
							public ImageView getImageView() {
								return profileIv;
							}

							// Replaces the loaded bitmap with a copy rounded by ImageRoundUtil,
							// using the view's current width and the value 6.
							@Override
							public void onLoadingComplete(String url, View view, Bitmap loadedBitmap) {
								Bitmap roundBm = ImageRoundUtil.getRoundedCornerBitmap(loadedBitmap, view.getWidth(), 6);
								((ImageView) view).setImageBitmap(roundBm);
							}
						});
			} else {
				imageLoader.cancelDisplayTask(profileIv);
				profileIv.setImageDrawable(null);
			}

		}
	}

}
