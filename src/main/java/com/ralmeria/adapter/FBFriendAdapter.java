/*
 * Shows friend entries as rows with a name, a profile picture from the shared ImageLoader and a
 * check image, and lets the user pick rows by tapping them. The selection lives in each entry's
 * own selected flag, not in the adapter. So setList, row taps, select and getSelection all work on
 * the same objects the caller passed in, and each flag change is followed by notifyDataSetChanged
 * to redraw the check images.
 */
package com.ralmeria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeria.R;
import com.ralmeria.model.FbFriend;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.UnivImgCfg;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FBFriendAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private ImageLoader mImageLoader;

    /**
     * Set only by setList and null until then; getCount, getSelection and select treat null as an
     * empty list.
     */
    private List<FbFriend> mFbFriends;

    public FBFriendAdapter(Context context) {
        this.context = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageLoader = ImageLoader.getInstance();
    }

    /**
     * Keeps the caller's list reference rather than a copy, then asks the view to rebuild its
     * rows.
     */
    public void setList(List<FbFriend> list) {
        this.mFbFriends = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFbFriends == null ? 0 : mFbFriends.size();
    }

    @Override
    public FbFriend getItem(int position) {
        return mFbFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A recycled row brings its ViewHolder in its tag; only new rows are inflated, so view
        // lookups and font setup run once per row view.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.fb_invite_row, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final FbFriend friend = mFbFriends.get(position);
        holder.nameTv.setText(friend.name);
        holder.selectionIv.setImageResource(friend.selected ? R.drawable.btn_check_buttonless_on : R.drawable.btn_check_buttonless_off);
        mImageLoader.displayImage(friend.picture, holder.profileIv, UnivImgCfg.fullImgFadeDIO(),
                new BHImageLoadingListener() {

                    @Override
                    public ImageView getImageView() {
                        return holder.profileIv;
                    }
                });

        // Replaced on every bind because a recycled row still holds the listener of the entry it
        // showed before, which would otherwise toggle the wrong friend.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                friend.selected = !friend.selected;
                notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * Returns a new list of flagged entries in list order, or an empty list when no list is set.
     */
    public List<FbFriend> getSelection() {
        List<FbFriend> fbUsers = new ArrayList<>();
        if (mFbFriends != null) {
            for (FbFriend fbFriend : mFbFriends) {
                if (fbFriend.selected) {
                    fbUsers.add(fbFriend);
                }
            }
        }

        return fbUsers;
    }

    /**
     * Gives every entry the same state; for example, select(false) clears all of them.
     */
    public void select(boolean select) {
        if (mFbFriends != null) {
            for (FbFriend fbFriend : mFbFriends) {
                fbFriend.selected = select;
            }

            notifyDataSetChanged();
        }
    }

    public class ViewHolder {
        public TextView nameTv;
        public ImageView profileIv;
        public ImageView selectionIv;

        public ViewHolder(View view) {
            nameTv = (TextView) view.findViewById(R.id.title_text_view);
            profileIv = (ImageView) view.findViewById(R.id.profile_image_view);
            selectionIv = (ImageView) view.findViewById(R.id.selection_image_view);
            NFontLoader.setSofiaRegularTypeface(nameTv);
        }
    }
}
