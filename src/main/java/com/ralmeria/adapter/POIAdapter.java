/*
 * Lists points of interest in a RecyclerView, with an optional drag-bar row at position 0. When
 * showDragBar is on, every adapter position is shifted by one: getItemCount adds one row,
 * getItemViewType gives the bar type at position 0, and getPointOfInterest subtracts one. setList
 * stores the list, redraws, and asks POIExtraDetailFetcher for photos and reviews. The adapter is
 * registered as the fetcher's ExtraDetailListener, and onExtraDetail redraws everything.
 * refreshPOI reloads one POI from Parse in the background and swaps it into its old slot.
 */
package com.ralmeria.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmeria.R;
import com.ralmeria.model.PointOfInterest;
import com.ralmeria.utils.Constants;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.POIExtraDetailFetcher;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.List;

/**
 * RecyclerView adapter to display list of all POIs - drag bar and list of POIs
 *
 */
public class POIAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        POIExtraDetailFetcher.ExtraDetailListener {

    private final int VIEW_TYPE_DRAG_BAR = 0;
    private final int VIEW_TYPE_POI = 1;

    private ImageLoader imageLoader = null;
    private ItemClickListener listener = null;
    private List<PointOfInterest> pointOfInterests;
    private POIExtraDetailFetcher extraDetailFetcher;

    /**
     * The drag bar is shown by default.
     */
    private boolean showDragBar = true;

    public interface ItemClickListener {
        void onItemClick(PointOfInterest poi);
    }

    public POIAdapter(ItemClickListener listener) {
        this.listener = listener;
        imageLoader = ImageLoader.getInstance();
        extraDetailFetcher = new POIExtraDetailFetcher(this);
    }

    /**
     * Kept by reference, and refreshPOI later replaces elements inside this same list. A null list
     * clears the rows without starting a fetch.
     */
    public void setList(List<PointOfInterest> list) {
        pointOfInterests = list;
        notifyDataSetChanged();
        if (pointOfInterests != null)
            fetchPOIExtraDetails();
    }

    public void fetchPOIExtraDetails() {
        extraDetailFetcher.fetchPhotosAndReviews(pointOfInterests);
    }

    /**
     * Changing this shifts every position by one, which is why the whole list is redrawn.
     */
    public void showDragBar(boolean showDragBar) {
        this.showDragBar = showDragBar;
        notifyDataSetChanged();
    }

    @Override
    public void onExtraDetail() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With the bar on, position 0 is the bar and position 1 is the first POI; with it off,
        // position 0 is already a POI.
        return showDragBar && position == 0 ? VIEW_TYPE_DRAG_BAR : VIEW_TYPE_POI;
    }

    public PointOfInterest getPointOfInterest(int position) {
        // Only valid for POI positions: with the bar on, position 3 maps to index 2, and position
        // 0 would ask for index -1.
        return showDragBar ? pointOfInterests.get(position - 1) : pointOfInterests.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any type other than the two that getItemViewType produces.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_DRAG_BAR) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.n_drag_bar_row, null);
            viewHolder = new DBViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_POI) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.n_poi_row, null);
            viewHolder = new POIViewHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_POI) {
            final PointOfInterest pointOfInterest = getPointOfInterest(position);

            POIViewHolder holder = (POIViewHolder) viewHolder;
            // With no photo URL, any pending load into the recycled view is cancelled and the
            // category avatar is shown. The avatar and background images are picked by category
            // tag only when that tag is within both arrays; otherwise the app icons are used.
            if (TextUtils.isEmpty(pointOfInterest.getPhotoURL())) {
                imageLoader.cancelDisplayTask(holder.categoryIv);
                holder.typeRiv.setVisibility(View.VISIBLE);
                if (pointOfInterest.getCategoryTag() < Constants.POI_AVATAR_INDEX.length
                        && pointOfInterest.getCategoryTag() < Constants.POI_BACKGROUND_INDEX.length) {
                    holder.typeRiv.setImageResource(Constants.POI_AVATAR_INDEX[pointOfInterest.getCategoryTag()]);
                    holder.categoryIv.setImageResource(Constants.POI_BACKGROUND_INDEX[pointOfInterest.getCategoryTag()]);
                } else {
                    holder.typeRiv.setImageResource(R.drawable.ic_launcher_small);
                    holder.categoryIv.setImageResource(R.drawable.ic_launcher);
                }
            } else {
                // With a photo, the avatar overlay is hidden and the photo loads into the category
                // view.
                holder.typeRiv.setVisibility(View.GONE);
                imageLoader.displayImage(pointOfInterest.getPhotoURL(), holder.categoryIv, UnivImgCfg.fullImgFadeRoundedDIO());
            }

            holder.setRating(pointOfInterest.getRating());
            holder.nameTv.setText(pointOfInterest.getTitle());
            // No reviews hides the line, 1 gives "1 Review", and 3 gives "3 Reviews".
            holder.reviewsTv.setVisibility(pointOfInterest.getReviews() == 0 ? View.GONE : View.VISIBLE);
            holder.reviewsTv.setText(pointOfInterest.getReviews() + " Review" + (pointOfInterest.getReviews() == 1 ? "" : "s"));
            String city = Utils.getDefaultIfNull(pointOfInterest.getCity(), "");
            // For example, category "Park" with city "Springfield" gives "Park, Springfield", and
            // an empty or null city gives just "Park".
            String categoryAndCity = pointOfInterest.getCategory() + (TextUtils.isEmpty(city) ? "" : ", " + city);
            holder.addressTv.setText(categoryAndCity);
            String street = Utils.getDefaultIfNull(pointOfInterest.getStreet(), "");
            // The description line shows the address, with the street passed to getDefaultIfNull
            // as the default.
            String address = Utils.getDefaultIfNull(pointOfInterest.getAddress(), street);
            holder.descriptionTv.setText(address);

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are dropped when no listener was given.
                    if (listener != null)
                        listener.onItemClick(pointOfInterest);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so the drag bar never appears by itself.
        return pointOfInterests == null || pointOfInterests.isEmpty() ? 0 : pointOfInterests.size() + (showDragBar ? 1 : 0);
    }

    private class POIViewHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView typeRiv;
        ImageView categoryIv;
        /**
         * Five star buttons, filled from the left by setRating.
         */
        private ImageButton existingRatings[];
        TextView nameTv;
        TextView reviewsTv;
        TextView addressTv;
        TextView descriptionTv;

        public POIViewHolder(View view) {
            super(view);

            this.view = view;
            typeRiv = (ImageView) view.findViewById(R.id.type_riv);
            categoryIv = (ImageView) view.findViewById(R.id.category_iv);

            existingRatings = new ImageButton[]{
                    (ImageButton) view.findViewById(R.id.existing_rating_1_ib),
                    (ImageButton) view.findViewById(R.id.existing_rating_2_ib),
                    (ImageButton) view.findViewById(R.id.existing_rating_3_ib),
                    (ImageButton) view.findViewById(R.id.existing_rating_4_ib),
                    (ImageButton) view.findViewById(R.id.existing_rating_5_ib)
            };

            nameTv = (TextView) view.findViewById(R.id.name_tv);
            reviewsTv = (TextView) view.findViewById(R.id.reviews_tv);
            addressTv = (TextView) view.findViewById(R.id.address_tv);
            descriptionTv = (TextView) view.findViewById(R.id.description_tv);

            NFontLoader.setSofiaSemiBoldTypeface(nameTv, addressTv);
            NFontLoader.setSofiaRegularTypeface(descriptionTv);
        }

        /**
         * Caps the rating at the number of stars, then rounds it. For example, 3.6 fills 4 stars
         * and leaves 1 empty, while 7 fills all 5.
         */
        public void setRating(double rating) {
            int ratings = existingRatings.length;
            int score = (int) Math.round(Math.min(rating, ratings));
            for (int i = 0; i < score; i++)
                existingRatings[i].setImageResource(R.drawable.n_poi_rating_score);

            for (int i = score; i < ratings; i++)
                existingRatings[i].setImageResource(R.drawable.n_poi_rating_no_score);
        }

    }

    /**
     * Holds the drag-bar row, which never needs binding.
     */
    private class DBViewHolder extends RecyclerView.ViewHolder {

        View view;

        public DBViewHolder(View view) {
            super(view);

            this.view = view;
        }

    }

    /**
     * Loads the object with this id from the "PointofIntrest" class in the background. A null
     * result, including one caused by an error, changes nothing. If indexOf finds the fetched
     * object in the current list, it replaces the old entry at the same index and keeps the old
     * review count.
     */
    public void refreshPOI(String poiObjId) {
        ParseQuery.<PointOfInterest>getQuery("PointofIntrest").getInBackground(poiObjId, new GetCallback<PointOfInterest>() {
            @Override
            public void done(PointOfInterest pointOfInterest, ParseException e) {
                if (pointOfInterest != null && pointOfInterests != null) {
                    int index = pointOfInterests.indexOf(pointOfInterest);
                    if (index != -1) {
                        PointOfInterest oldPOI = pointOfInterests.remove(index);
                        pointOfInterest.setReviews(oldPOI.getReviews());
                        pointOfInterests.add(index, pointOfInterest);
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

}
