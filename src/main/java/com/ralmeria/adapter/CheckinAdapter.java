/*
 * Lists places in a RecyclerView, each row showing the place name and its distance from the user's
 * current location, and lets the user post a check-in at a tapped place. Tapping a row opens an
 * OK/Cancel confirmation. Confirming shows a progress dialog and posts a feed message tagged with
 * the place id through an asynchronous Facebook Graph request. On success an OK dialog finishes
 * the host activity with RESULT_OK; on error a toast appears. setList supplies the places and may
 * pass null, which shows as an empty list.
 */
package com.ralmeria.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmeria.R;
import com.ralmeria.model.FbPlace;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OKCancelDialog;
import com.ralmeria.utils.OkAlertDialog;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseGeoPoint;

import java.text.DecimalFormat;
import java.util.List;

public class CheckinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * The pattern always prints one fractional digit but no leading zero, so 2.345 becomes "2.3"
	 * and 0.42 becomes ".4".
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("#.0");
	/**
	 * getItemViewType returns this for every position, so onCreateViewHolder always builds a
	 * CheckinsHolder and onBindViewHolder always binds one.
	 */
	private static final int VIEW_TYPE_CHECKIN = 0;
	
	private Activity activity;
	private List<FbPlace> places;
	private User user;
	private ImageLoader imageLoader;
	private ParseGeoPoint currentLocationGp; 
	
	public CheckinAdapter(Activity activity, User user) {
		this.activity = activity;
		this.user = user;
		this.imageLoader = ImageLoader.getInstance();
		this.currentLocationGp = LocalUser.getInstance().getCurrentLocationGeoPoint(); 
	}
	
	/**
	 * The list is stored by reference, not copied, and every row is refreshed; null is allowed
	 * because getItemCount counts it as zero rows.
	 */
	public void setList(List<FbPlace> places) {
		this.places = places;
		notifyDataSetChanged();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		CheckinsHolder checkinsHolder = null;
		if (viewType == VIEW_TYPE_CHECKIN) {
			// The row is inflated without a parent, so the layout params from its XML root are
			// dropped; CheckinsHolder sets its own full-width params instead.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fb_checkin_row, null);
			checkinsHolder = new CheckinsHolder(view);
		}
		return checkinsHolder;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == VIEW_TYPE_CHECKIN) {
			final FbPlace place = places.get(position);
			CheckinsHolder checkinsHolder = (CheckinsHolder) holder;
			checkinsHolder.nameTv.setText(place.name);
			// The location is read again at bind time, so rows bound after a location update show
			// the new distance.
			checkinsHolder.descriptionTv.setText(getFormattedDistance(LocalUser.getInstance().getCurrentLocationGeoPoint(), place));
			// The listener is set on each bind so a recycled row checks in at the place it now
			// shows, not the one it first showed.
			checkinsHolder.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCheckinAlert(place);
				}
			});
		}
	}
	
	@Override
	public int getItemCount() {
		return places == null ? 0 : places.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		return VIEW_TYPE_CHECKIN;
	}
	
	private class CheckinsHolder extends RecyclerView.ViewHolder {
		View view;
		TextView nameTv;
		TextView descriptionTv;
		
		public CheckinsHolder(View view) {
			super(view);
			this.view = view;
			// The dimension is read as a float and truncated to whole pixels before being used as
			// the left and right margins.
			int smallPadding = (int) view.getResources().getDimension(R.dimen.padding_large);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(llp);
			llp.setMargins(smallPadding, 0, smallPadding, 0);
			
			nameTv = (TextView) view.findViewById(R.id.name_tv);
			descriptionTv = (TextView) view.findViewById(R.id.description_tv);
			NFontLoader.setSofiaSemiBoldTypeface(nameTv);
			NFontLoader.setSofiaRegularTypeface(descriptionTv);
		}
	}
    
    /**
     * The local variable holds the place's point and the parameter holds the other point. If
     * either is null the text stays "-- away". Otherwise the miles between them are formatted, so
     * 2.345 miles gives "2.3 miles away".
     */
    public static String getFormattedDistance(ParseGeoPoint currentLocationGeoPointFilter, FbPlace place){
    	ParseGeoPoint currentLocationGeoPoint = place.getGeoPoint();
	    String formattedDistance = "-- away";
	    if(currentLocationGeoPoint != null && currentLocationGeoPointFilter != null){
	    	formattedDistance = decimalFormat.format(currentLocationGeoPoint.distanceInMilesTo(currentLocationGeoPointFilter));    	
	    	formattedDistance += " miles away";
	    }
	    return formattedDistance;
    }
	
	/**
	 * Only the Checkin button has a listener; it calls checkin with the same place the row was
	 * bound to.
	 */
	private void showCheckinAlert(final FbPlace fbPlace) {
		OKCancelDialog.show(activity, null, "Are you sure you want to check-in in at " + fbPlace.name + "?", R.string.Checkin, R.string.Cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkin(fbPlace);
			}
		}, null);
	}
	
	private void checkin(FbPlace place) {
        // The progress dialog is cancelled in the callback before the error check, so it closes
        // whether the post succeeds or fails.
        final ProgressDialog dlg = new ProgressDialog(activity);
        dlg.setMessage("Checking in...");
        dlg.show();
        
        String userName = user.userFirstName + " and " + user.dog1Name;
        Bundle params = new Bundle();
        params.putString("message", userName + " just checked in to " + place.name + " using the RalmeRia");
        // The place id is sent along with the message so the feed post is tied to that place.
        params.putString("place", place.id);
        // The request runs under the current Facebook access token and sends the bundle as a POST
        // to the user's feed.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/me/feed", params, HttpMethod.POST, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
            	graphResponse.getRawResponse();
                dlg.cancel();
                if (graphResponse.getError() != null) {
                    Toast.makeText(activity, "Check-in failed", Toast.LENGTH_LONG).show();
                    return;
                }
                // Only a response without an error reaches here; pressing OK reports RESULT_OK to
                // the caller and closes the activity.
                OkAlertDialog.show(activity, 0, R.string.Checkin_successfully, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.setResult(Activity.RESULT_OK);
		                activity.finish();
					}
				});
            }
        });
        request.executeAsync();
	}
}
