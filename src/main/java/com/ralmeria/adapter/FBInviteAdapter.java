/*
 * Backs a pickable list of user entries, each row showing a name, a profile picture taken from
 * getProfilePic and a check image. Tapping a row flips that entry's selected flag. getSelection
 * and select read or set those flags directly on the caller's objects, and each change calls
 * notifyDataSetChanged so the check images refresh.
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
import com.ralmeria.model.FbUser;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.UnivImgCfg;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FBInviteAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private ImageLoader mImageLoader;

    /**
     * Null until setList is called; getCount reports 0 in that case, and the selection methods
     * skip their loops.
     */
    private List<FbUser> mFbUsers;

    public FBInviteAdapter(Context context) {
        this.context = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageLoader = ImageLoader.getInstance();
    }

    public void setList(List<FbUser> list) {
        this.mFbUsers = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFbUsers == null ? 0 : mFbUsers.size();
    }

    @Override
    public FbUser getItem(int position) {
        return mFbUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Rows are recycled: an existing row's ViewHolder is read from its tag, and a new row gets
        // one stored there, so view lookups and the font are set once per row view.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.fb_invite_row, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final FbUser people = mFbUsers.get(position);
        holder.nameTv.setText(people.name);
        // Chosen on every bind, since a recycled row may still show the previous entry's check
        // state.
        holder.selectionIv.setImageResource(people.selected ? R.drawable.btn_check_buttonless_on : R.drawable.btn_check_buttonless_off);
        mImageLoader.displayImage(people.getProfilePic(), holder.profileIv, UnivImgCfg.fullImgFadeDIO(),
                new BHImageLoadingListener() {

                    @Override
                    public ImageView getImageView() {
                        return holder.profileIv;
                    }
                });

        // Rebound each time so the captured entry matches this position rather than the entry the
        // recycled row last showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                people.selected = !people.selected;
                notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * Collects flagged entries into a new list, empty when nothing is set or no list exists.
     */
    public List<FbUser> getSelection() {
        List<FbUser> fbUsers = new ArrayList<>();
        if (mFbUsers != null) {
            for (FbUser fbUser : mFbUsers) {
                if (fbUser.selected) {
                    fbUsers.add(fbUser);
                }
            }
        }

        return fbUsers;
    }

    /**
     * Sets or clears every entry at once and refreshes only if a list is present.
     */
    public void select(boolean select) {
        if (mFbUsers != null) {
            for (FbUser fbUser : mFbUsers) {
                fbUser.selected = select;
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
