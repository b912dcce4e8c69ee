/*
 * Binds an NCityRequestActivity to its layout: finds the title and subtitle views, the five input
 * fields and the submit button under a root, assigns them to the activity and sends submit clicks
 * to onSubmitClicked. unbind empties all eight fields and removes the submit listener, and may run
 * only once.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NCityRequestActivity_ViewBinding implements Unbinder {
  private NCityRequestActivity target;

  private View view7f090350;

  public NCityRequestActivity_ViewBinding(NCityRequestActivity target) {
    // Without an explicit root, the decor view is used, so the whole window is searched.
    this(target, target.getWindow().getDecorView());
  }

  public NCityRequestActivity_ViewBinding(final NCityRequestActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.subTitleTv = Utils.findRequiredViewAsType(source, R.id.sub_title_tv, "field 'subTitleTv'", TextView.class);
    target.nameEt = Utils.findRequiredViewAsType(source, R.id.name_et, "field 'nameEt'", EditText.class);
    target.emailEt = Utils.findRequiredViewAsType(source, R.id.email_et, "field 'emailEt'", EditText.class);
    target.cityEt = Utils.findRequiredViewAsType(source, R.id.city_et, "field 'cityEt'", EditText.class);
    target.stateEt = Utils.findRequiredViewAsType(source, R.id.state_et, "field 'stateEt'", EditText.class);
    target.dogsEt = Utils.findRequiredViewAsType(source, R.id.dogs_et, "field 'dogsEt'", EditText.class);
    // The submit button is looked up once as a View, saved in view7f090350 so unbind can remove
    // its listener, then cast to Button, which fails if the layout uses another type.
    view = Utils.findRequiredView(source, R.id.submit_btn, "field 'submitBtn' and method 'onSubmitClicked'");
    target.submitBtn = Utils.castView(view, R.id.submit_btn, "field 'submitBtn'", Button.class);
    view7f090350 = view;
    // The debouncing listener drops repeat taps arriving in quick succession, so a double tap
    // submits once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NCityRequestActivity target = this.target;
    // A second unbind throws because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.subTitleTv = null;
    target.nameEt = null;
    target.emailEt = null;
    target.cityEt = null;
    target.stateEt = null;
    target.dogsEt = null;
    target.submitBtn = null;

    view7f090350.setOnClickListener(null);
    view7f090350 = null;
  }
}
