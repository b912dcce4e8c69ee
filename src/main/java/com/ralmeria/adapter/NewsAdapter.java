/*
 * Shows news Items in a RecyclerView and can filter them by title text. setList replaces the
 * backing list and addList appends to it. Both then call setFilter(null), which clears any active
 * filter, makes the visible list the full list, and redraws. setFilter with text builds a new
 * visible list of the matching items. Each row shows an image with rounded corners, the title
 * rendered from HTML, and the publish date. Tapping a row opens the item's link in
 * NBrowserActivity and sends an analytics event.
 */
package com.ralmeria.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmeria.NBrowserActivity;
import com.ralmeria.R;
import com.ralmeria.model.Item;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.ImageRoundUtil;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.UnivImgCfg;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * RecyclerView adapter to display list of all items
 *
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only view type; getItemViewType always returns it.
     */
    private static final int VIEW_TYPE_NEWS = 0;

    /**
     * Shared with date across every bind, with output such as a short month name, a day and a year
     * in the default locale; both are used without synchronisation.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d yyyy");
    /**
     * One Date reused on each bind through setTime, instead of a new allocation per row.
     */
    private final Date date = new Date();

    private ImageLoader imageLoader;
    private Activity activity;
    private List<Item> newsList;
    private List<Item> unfilteredList;

    public NewsAdapter(Activity activity) {
        this.activity = activity;
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * The list is kept by reference, not copied, and any filter that was active is dropped.
     */
    public void setList(List<Item> list) {
        this.unfilteredList = list;

        setFilter(null);
    }

    /**
     * Creates the backing list on first use and ignores a null argument. When setList came first,
     * it appends into the very list object that was passed to setList.
     */
    public void addList(List<Item> list) {

        if (this.unfilteredList == null)
            this.unfilteredList = new ArrayList<>();

        if (list != null)
            this.unfilteredList.addAll(list);

        setFilter(null);
    }

    /**
     * Returns the full unfiltered list, not the rows currently shown.
     */
    public List<Item> getItems() {
        return unfilteredList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than VIEW_TYPE_NEWS.
        RecyclerView.ViewHolder mViewHolder = null;
        if (viewType == VIEW_TYPE_NEWS) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.news_row, null);
            mViewHolder = new NewsHolder(itemView);
        }

        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_NEWS) {

            final Item item = newsList.get(position);
            NewsHolder holder = (NewsHolder) viewHolder;

            final NewsHolder newsHolder = holder;
            // Once the bitmap arrives, it is redrawn with a corner radius of 6, using the view's
            // width at that moment.
            imageLoader.displayImage(item.getImageUrl(), holder.newsIv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null)
                        ((ImageView) view).setImageBitmap(ImageRoundUtil
                                .getRoundedCornerBitmap(loadedImage, view.getWidth(), 6));
                }

                @Override
                public ImageView getImageView() {
                    return newsHolder.newsIv;
                }
            });
            holder.titleTv.setText(Html.fromHtml(item.getTitle()));
            // setTime treats getPubDate as milliseconds since the epoch.
            date.setTime(item.getPubDate());
            holder.subTitleTv.setText(dateFormat.format(date));
            // The browser opens even when the link is null; only the analytics call changes,
            // adding the "Link" pair when a link exists.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(NBrowserActivity
                            .getIntent(activity, activity.getString(R.string.News), item.getLink()));
                    if (item.getLink() != null) {
                        MainApplication.sendForAnalysis("NewsDetail", "News Detail",
                                Long.toString(System.currentTimeMillis()), "Link", item.getLink());
                    } else {
                        MainApplication.sendForAnalysis("NewsDetail", "News Detail",
                                Long.toString(System.currentTimeMillis()));
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_NEWS;
    }

    @Override
    public int getItemCount() {
        // Zero rows until a list has been supplied.
        return newsList == null ? 0 : newsList.size();
    }

    /**
     * Looks up the row's views and sets their typefaces once, when the holder is created.
     */
    private class NewsHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView newsIv;
        TextView titleTv;
        TextView subTitleTv;

        public NewsHolder(View view) {
            super(view);

            this.view = view;
            newsIv = (ImageView) view.findViewById(R.id.news_iv);
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            subTitleTv = (TextView) view.findViewById(R.id.sub_title_tv);

            NFontLoader.setSofiaRegularTypeface(titleTv);
            NFontLoader.setSofiaRegularTypeface(subTitleTv);
        }

    }

    /**
     * Matching is a case-insensitive substring test on the title, so "Dog" matches "Hot dogs". A
     * null or empty constraint shows everything, and each call redraws all rows.
     */
    public void setFilter(String constraint) {
        if (unfilteredList == null || constraint == null || constraint.length() <= 0) {
            newsList = unfilteredList;
        } else {
            newsList = new ArrayList<>();
            for (Item item : unfilteredList) {
                if (item.getTitle().toLowerCase().contains(constraint.toLowerCase())) {
                    newsList.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

}
