/*
 * Connects a NearByLSFragment to its inflated layout. The constructor looks up fifteen views in
 * source and assigns each to a field of the fragment. It gives six of those views a debouncing
 * click listener that calls a handler method on the fragment, and keeps each of the six in a
 * private field. unbind undoes all of it: it clears the target reference, nulls every field it set
 * on the fragment, and removes the six listeners through the saved views. unbind may run only once
 * per instance.
 */
package com.ralmeria.home;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmeria.R;

public class NearByLSFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields are filled in. unbind sets this to null, which is how a second unbind
     * call is detected.
     */
    private NearByLSFragment target;

    /**
     * Clickable views found in the constructor. They are held only so that unbind can still reach
     * them to remove their listeners after the fragment's own fields have been nulled.
     */
    private View view7f090245;
    private View view7f090064;
    private View view7f09009b;
    private View view7f090099;
    private View view7f0900a1;
    private View view7f0902eb;

    /**
     * Every lookup goes through a findRequired or castView call, which throws if source lacks the
     * id or the view has another type. So the layout must contain all fifteen views for binding to
     * finish.
     */
    public NearByLSFragment_ViewBinding(final NearByLSFragment target, View source) {
        this.target = target;

        View view;
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
        // The description names both the field and the handler method, so a failed lookup reports
        // everything that depended on this view.
        view = Utils.findRequiredView(source, R.id.most_recent_btn, "field 'mostRecentBtn' and method 'onMostRecentClicked'");
        target.mostRecentBtn = Utils.castView(view, R.id.most_recent_btn, "field 'mostRecentBtn'", Button.class);
        view7f090245 = view;
        // A DebouncingOnClickListener ignores a click that lands before the previous click has
        // been re-enabled, so a fast double tap runs onMostRecentClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMostRecentClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.all_dogs_nearby_btn, "field 'allDogsNearbyBtn' and method 'onAllDogsNearbyClicked'");
        target.allDogsNearbyBtn = Utils.castView(view, R.id.all_dogs_nearby_btn, "field 'allDogsNearbyBtn'", Button.class);
        view7f090064 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAllDogsNearbyClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.by_name_btn, "field 'byNameBtn' and method 'onByNameClicked'");
        target.byNameBtn = Utils.castView(view, R.id.by_name_btn, "field 'byNameBtn'", Button.class);
        view7f09009b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onByNameClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.by_breed_btn, "field 'byBreedBtn' and method 'onByBreedClicked'");
        target.byBreedBtn = Utils.castView(view, R.id.by_breed_btn, "field 'byBreedBtn'", Button.class);
        view7f090099 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onByBreedClicked();
            }
        });
        // These four views are only assigned to fields; they get no click handling here.
        target.pullRefreshSrl = Utils.findRequiredViewAsType(source, R.id.pull_refresh_srl, "field 'pullRefreshSrl'", SwipeRefreshLayout.class);
        target.genericLv = Utils.findRequiredViewAsType(source, R.id.generic_lv, "field 'genericLv'", ListView.class);
        target.emptyTv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'emptyTv'", TextView.class);
        target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
        // nearbyMenuLl and searchMenuLl are bound as plain View objects, so no cast or type check
        // is applied to them.
        target.nearbyMenuLl = Utils.findRequiredView(source, R.id.nearby_menu_ll, "field 'nearbyMenuLl'");
        target.searchMenuLl = Utils.findRequiredView(source, R.id.search_menu_ll, "field 'searchMenuLl'");
        // Tapping cancelTv calls onNearbySearchClicked. The handler wired to each view is given by
        // this call, not by the field name.
        view = Utils.findRequiredView(source, R.id.cancel_tv, "field 'cancelTv' and method 'onNearbySearchClicked'");
        target.cancelTv = Utils.castView(view, R.id.cancel_tv, "field 'cancelTv'", TextView.class);
        view7f0900a1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNearbySearchClicked();
            }
        });
        target.searchByEt = Utils.findRequiredViewAsType(source, R.id.search_by_et, "field 'searchByEt'", EditText.class);
        // searchIb's tap goes to onByNameBreedClicked, a separate handler from those wired to
        // byNameBtn and byBreedBtn.
        view = Utils.findRequiredView(source, R.id.search_ib, "field 'searchIb' and method 'onByNameBreedClicked'");
        target.searchIb = Utils.castView(view, R.id.search_ib, "field 'searchIb'", ImageButton.class);
        view7f0902eb = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onByNameBreedClicked();
            }
        });
        // lockIv is bound for display only and gets no listener.
        target.lockIv = Utils.findRequiredViewAsType(source, R.id.lock_iv, "field 'lockIv'", ImageView.class);
    }

    @Override
    public void unbind() {
        NearByLSFragment target = this.target;
        // A second call throws, because the first call left this.target null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before any other work, so a repeat call is rejected even if
        // this call fails partway through.
        this.target = null;

        // After this, any fragment code that touches these fields reads null until a new binding
        // is made.
        target.titleTv = null;
        target.mostRecentBtn = null;
        target.allDogsNearbyBtn = null;
        target.byNameBtn = null;
        target.byBreedBtn = null;
        target.pullRefreshSrl = null;
        target.genericLv = null;
        target.emptyTv = null;
        target.loadingPb = null;
        target.nearbyMenuLl = null;
        target.searchMenuLl = null;
        target.cancelTv = null;
        target.searchByEt = null;
        target.searchIb = null;
        target.lockIv = null;

        // Listeners are removed through the saved views, because the fragment's fields were
        // already nulled above.
        view7f090245.setOnClickListener(null);
        view7f090245 = null;
        view7f090064.setOnClickListener(null);
        view7f090064 = null;
        view7f09009b.setOnClickListener(null);
        view7f09009b = null;
        view7f090099.setOnClickListener(null);
        view7f090099 = null;
        view7f0900a1.setOnClickListener(null);
        view7f0900a1 = null;
        view7f0902eb.setOnClickListener(null);
        view7f0902eb = null;
    }
}
