/*
 * Fills in photo URLs and review counts on a list of points of interest from two Parse classes,
 * POIPhotos and POIComments. Each row is matched to a point through its POI string field, which
 * holds the point's object id. fetchPhotosAndReviews zeroes the counts and starts both background
 * queries at once. The queries run independently, change the shared PointOfInterest objects in
 * their callbacks, and each one notifies the single listener when it finishes, so one full fetch
 * can produce two onExtraDetail calls in either order. Query errors are only printed and never
 * reach the listener.
 */
package com.ralmeria.utils;

import android.text.TextUtils;
import android.util.Log;

import com.ralmeria.model.PointOfInterest;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class POIExtraDetailFetcher {

	private final String TAG = POIExtraDetailFetcher.class.getSimpleName();
	/**
	 * Called with no arguments, so the caller must read the updated points itself; may be null, in
	 * which case results are applied silently.
	 */
	private ExtraDetailListener listener;

	public interface ExtraDetailListener {
		public void onExtraDetail();
	}

	public POIExtraDetailFetcher(ExtraDetailListener listener) {
		this.listener = listener;
	}

	/**
	 * Counts must be reset first because fetchComments only adds to the current value; running
	 * fetchComments alone twice on the same list would double every count.
	 */
	public void fetchPhotosAndReviews(List<PointOfInterest> pointOfInterests) {
		if (pointOfInterests != null) {
			for (PointOfInterest p : pointOfInterests) {
				p.setReviews(0);
			}
		}
		fetchPhotos(pointOfInterests);
		fetchComments(pointOfInterests);
	}

	public void fetchPhotos(final List<PointOfInterest> pointOfInterests) {
		// A null or empty list starts no query, so the listener is not called in that case.
		if (pointOfInterests != null && pointOfInterests.size() > 0) {

			ArrayList<String> poiIds = getObjectId(pointOfInterests);

			Log.d(TAG, "fetchPhotos pointOfInterests=" + pointOfInterests.size() + ", poiIds=" + poiIds.size());

			ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("POIPhotos");
			query.whereContainedIn("POI", poiIds);
			// Oldest photos come first, and the empty-URL check below keeps the first one applied.
			// With photos A (older) and B for one point, A's URL is set and B is skipped.
			query.orderByAscending("createdAt");
			query.findInBackground(new FindCallback<ParseObject>() {
				@Override
				public void done(List<ParseObject> parseObjects, ParseException e) {
					if (e == null) {

						Log.d(TAG, "fetchPhotos parseObjects=" + parseObjects.size());
						for (int i = 0; i < parseObjects.size(); i++) {

							ParseObject parseObject = parseObjects.get(i);
							PointOfInterest pointOfInterest = getPointOfInterest(pointOfInterests, parseObject.getString("POI"));
							ParseFile photoFile = parseObject.getParseFile("Photo");

							Log.d(TAG, "fetchPhotos pointOfInterest=" + pointOfInterest + ", photoFile=" + photoFile);

							// A point that already has a photo URL, including one from an earlier
							// fetch, keeps it.
							if (photoFile != null && pointOfInterest != null && TextUtils.isEmpty(pointOfInterest.getPhotoURL())) {
								pointOfInterest.setPhotoURL(photoFile.getUrl());

								Log.d(TAG, "fetchPhotos photoURL=" + pointOfInterest.getPhotoURL());
							}
						}
						if (listener != null) {
							listener.onExtraDetail();
						}
					} else {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public void fetchComments(final List<PointOfInterest> pointOfInterests) {

		if (pointOfInterests != null && pointOfInterests.size() > 0) {

			final ArrayList<String> poiIds = getObjectId(pointOfInterests);

			Log.d(TAG, "fetchComments pointOfInterests=" + pointOfInterests.size() + ", poiIds=" + poiIds.size());

			ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("POIComments");
			query.whereContainedIn("POI", poiIds);
			query.orderByAscending("createdAt");
			query.findInBackground(new FindCallback<ParseObject>() {
				// Running total of comments already read. It survives between pages because the
				// same callback instance is passed to each follow-up query.
				private int skip = 0;

				@Override
				public void done(List<ParseObject> parseObjects, ParseException e) {
					if (e == null) {

						Log.d(TAG, "fetchComments parseObjects=" + parseObjects.size());
						for (int i = 0; i < parseObjects.size(); i++) {

							ParseObject parseObject = parseObjects.get(i);
							PointOfInterest pointOfInterest = getPointOfInterest(pointOfInterests, parseObject.getString("POI"));

							Log.d(TAG, "fetchComments pointOfInterest=" + pointOfInterest);

							if (pointOfInterest != null) {
								pointOfInterest.setReviews(pointOfInterest.getReviews() + 1);

								Log.d(TAG, "fetchComments reviews=" + pointOfInterest.getReviews());
							}
						}
						// Paging stops only on an empty result. For example, pages of 100 and 40
						// rows lead to skips of 100 then 140, and the third, empty page ends the
						// loop and fires the listener.
						if (parseObjects.size() > 0) {
							skip += parseObjects.size();
							ParseQuery<ParseObject> nextQuery = new ParseQuery<ParseObject>("POIComments");
							nextQuery.whereContainedIn("POI", poiIds);
							nextQuery.orderByAscending("createdAt");
							nextQuery.setSkip(skip);
							nextQuery.findInBackground(this);
							return;
						}
						if (listener != null) {
							listener.onExtraDetail();
						}
					} else {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Keeps list order and duplicates; a point with a null object id adds a null entry.
	 */
	private ArrayList<String> getObjectId(List<PointOfInterest> pointOfInterests) {

		ArrayList<String> poiIds = new ArrayList<String>(pointOfInterests.size());
		for (PointOfInterest pointOfInterest : pointOfInterests) {
			poiIds.add(pointOfInterest.getObjectId());
		}
		return poiIds;
	}

	/**
	 * Linear search that returns the first point whose object id equals poiId, or null when poiId
	 * is null or nothing matches. It runs once per returned row.
	 */
	private PointOfInterest getPointOfInterest(List<PointOfInterest> pointOfInterests, String poiId) {

		for (PointOfInterest pointOfInterest : pointOfInterests) {
			if (poiId != null && poiId.equals(pointOfInterest.getObjectId())) {
				return pointOfInterest;
			}
		}
		return null;
	}
}
