/*
 * Connects a WeeklyDealsActivity to its layout. It looks up the title, list, empty-text and
 * progress views into the activity's fields and sends back-button taps to onBackClicked; unbind
 * undoes all of this exactly once.
 */
package com.ralmeria;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WeeklyDealsActivity_ViewBinding implements Unbinder {
	private WeeklyDealsActivity target;

	private View view2131296387;

	/**
	 * Searches from the window's decor view, so the content view must already be set; a missing
	 * view, or one of the wrong type, throws.
	 */
	public WeeklyDealsActivity_ViewBinding(WeeklyDealsActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public WeeklyDealsActivity_ViewBinding(final WeeklyDealsActivity target, View source) {
		this.target = target;

		View view;
		target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
		target.genericLv = Utils.findRequiredViewAsType(source, R.id.generic_lv, "field 'genericLv'", ListView.class);
		target.emptyTv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'emptyTv'", TextView.class);
		target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
		view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
		view2131296387 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onBackClicked();
			}
		});
	}

	@Override
	public void unbind() {
		WeeklyDealsActivity target = this.target;
		// Calling unbind twice fails here because the first call already cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.titleTv = null;
		target.genericLv = null;
		target.emptyTv = null;
		target.loadingPb = null;

		// The listener is detached because its anonymous handler still refers to the old target
		// activity.
		view2131296387.setOnClickListener(null);
		view2131296387 = null;
	}
}
