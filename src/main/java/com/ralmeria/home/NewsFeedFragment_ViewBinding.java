/*
 * Connects a NewsFeedFragment to its inflated layout. The constructor looks up five views and
 * assigns them to the fragment's fields. Four of them get a debouncing click listener that calls
 * the matching fragment handler, and those four are also saved here. unbind, allowed once per
 * instance, clears the target reference, nulls the fragment's five fields and removes the four
 * listeners through the saved views.
 */
package com.ralmeria.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmeria.R;

public class NewsFeedFragment_ViewBinding implements Unbinder {
    /**
     * The bound fragment. unbind clears it, which makes a second unbind call fail.
     */
    private NewsFeedFragment target;

    /**
     * Kept only so unbind can remove the listeners after the fragment's fields are nulled.
     */
    private View view7f090265;
    private View view7f090313;
    private View view7f0903ad;
    private View view7f090345;

    /**
     * Each clickable header view is found as a required view, cast, stored and wired to its
     * handler. A missing id or a wrong view type throws here, and binding stops.
     */
    public NewsFeedFragment_ViewBinding(final NewsFeedFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.news_iv, "field 'newsIv' and method 'onNewsClicked'");
        target.newsIv = Utils.castView(view, R.id.news_iv, "field 'newsIv'", ImageView.class);
        view7f090265 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNewsClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.shared_iv, "field 'sharedIv' and method 'onSharedClicked'");
        target.sharedIv = Utils.castView(view, R.id.shared_iv, "field 'sharedIv'", ImageView.class);
        view7f090313 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSharedClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.upload_photo_iv, "field 'uploadPhotoIv' and method 'onUploadPhotoClicked'");
        target.uploadPhotoIv = Utils.castView(view, R.id.upload_photo_iv, "field 'uploadPhotoIv'", ImageView.class);
        view7f0903ad = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUploadPhotoClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.status_tv, "field 'statusTv' and method 'onStatusClicked'");
        target.statusTv = Utils.castView(view, R.id.status_tv, "field 'statusTv'", TextView.class);
        view7f090345 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStatusClicked();
            }
        });
        // wagCountTv only displays text, so it gets no listener.
        target.wagCountTv = Utils.findRequiredViewAsType(source, R.id.wag_count_tv, "field 'wagCountTv'", TextView.class);
    }

    @Override
    public void unbind() {
        NewsFeedFragment target = this.target;
        // A repeat call throws, because the first call left target null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.newsIv = null;
        target.sharedIv = null;
        target.uploadPhotoIv = null;
        target.statusTv = null;
        target.wagCountTv = null;

        // Listeners are removed through the saved views, since the fragment's fields were nulled
        // above. After this the views no longer hold listeners that call back into the fragment.
        view7f090265.setOnClickListener(null);
        view7f090265 = null;
        view7f090313.setOnClickListener(null);
        view7f090313 = null;
        view7f0903ad.setOnClickListener(null);
        view7f0903ad = null;
        view7f090345.setOnClickListener(null);
        view7f090345 = null;
    }
}
