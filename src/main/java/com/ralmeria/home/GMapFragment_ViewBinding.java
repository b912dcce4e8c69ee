/*
 * Wires the GMapFragment's add-dog-friendly-place button to onAddDogFriendlyPlaceButtonClicked
 * through a debouncing click listener, without storing the button in any fragment field; unbind
 * removes that listener and throws if the bindings were already cleared.
 */
package com.ralmeria.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmeria.R;

public class GMapFragment_ViewBinding implements Unbinder {
  private GMapFragment target;

  private View view7f0801f8;

  public GMapFragment_ViewBinding(final GMapFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.location_search_btn_add_dogfriends, "method 'onAddDogFriendlyPlaceButtonClicked'");
    view7f0801f8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddDogFriendlyPlaceButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing the listener drops the fragment reference that the anonymous listener captured.
    view7f0801f8.setOnClickListener(null);
    view7f0801f8 = null;
  }
}
