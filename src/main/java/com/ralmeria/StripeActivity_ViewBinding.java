/*
 * Wires a StripeActivity to its layout. The constructor looks up the title, amount, card number,
 * expiry, CVV and name-on-card views and the done button, and stores each one in the activity's
 * matching field. It also sends taps on the done and back views to onDoneClicked and
 * onBackClicked. unbind can run only once after construction: it clears those fields and detaches
 * both listeners.
 */
package com.ralmeria;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StripeActivity_ViewBinding implements Unbinder {
	private StripeActivity target;

	private View view2131296583;
	private View view2131296387;

	/**
	 * Searches from the window's decor view, so the activity's content view must already be set,
	 * or the required lookups throw.
	 */
	public StripeActivity_ViewBinding(StripeActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public StripeActivity_ViewBinding(final StripeActivity target, View source) {
		this.target = target;

		View view;
		target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
		target.amountEt = Utils.findRequiredViewAsType(source, R.id.amount_et, "field 'amountEt'", EditText.class);
		target.cardNumberEt = Utils.findRequiredViewAsType(source, R.id.card_number_et, "field 'cardNumberEt'", EditText.class);
		target.expiryDateEt = Utils.findRequiredViewAsType(source, R.id.expiry_date_et, "field 'expiryDateEt'", EditText.class);
		target.cvvEt = Utils.findRequiredViewAsType(source, R.id.cvv_et, "field 'cvvEt'", EditText.class);
		target.nameOnCardEt = Utils.findRequiredViewAsType(source, R.id.name_on_card_et, "field 'nameOnCardEt'", EditText.class);
		// The done view is both a field and a click target, so it is found once here and then cast
		// to TextView separately.
		view = Utils.findRequiredView(source, R.id.done_tv, "field 'doneTv' and method 'onDoneClicked'");
		target.doneTv = Utils.castView(view, R.id.done_tv, "field 'doneTv'", TextView.class);
		view2131296583 = view;
		// The debouncing listener keeps a burst of taps from calling onDoneClicked more than once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onDoneClicked();
			}
		});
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
		StripeActivity target = this.target;
		// A second unbind fails here because the first call already cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.titleTv = null;
		target.amountEt = null;
		target.cardNumberEt = null;
		target.expiryDateEt = null;
		target.cvvEt = null;
		target.nameOnCardEt = null;
		target.doneTv = null;

		// Both listeners are removed because their anonymous handlers still refer to the old
		// target activity.
		view2131296583.setOnClickListener(null);
		view2131296583 = null;
		view2131296387.setOnClickListener(null);
		view2131296387 = null;
	}
}
