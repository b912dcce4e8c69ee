/*
 * Connects the eight category rows of CategoryPickerDialog's layout to its onLocationSearchItem1
 * through onLocationSearchItem8 methods, and can undo that connection. The constructor looks up
 * each row by id, keeps it in a field and installs a debouncing click listener that calls the
 * matching dialog method. unbind clears every listener and reference, and it may be called only
 * once.
 */
package com.ralmeria.utils;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmeria.R;

public class CategoryPickerDialog_ViewBinding implements Unbinder {
  private CategoryPickerDialog target;

  /**
   * Each view field below keeps one bound row so that unbind can later detach its listener.
   */
  private View view2131296779;

  private View view2131296784;

  private View view2131296782;

  private View view2131296783;

  private View view2131296776;

  private View view2131296781;

  private View view2131296775;

  private View view2131296778;

  public CategoryPickerDialog_ViewBinding(CategoryPickerDialog dialog) {
    // Uses the dialog window's decor view as the lookup root, so the dialog's content view must
    // already be set.
    this(dialog, dialog.getWindow().getDecorView());
  }

  public CategoryPickerDialog_ViewBinding(final CategoryPickerDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error naming the handler method if the id is absent from the
    // layout.
    view = Utils.findRequiredView(source, R.id.location_search_dogpark, "method 'onLocationSearchItem1'");
    view2131296779 = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap runs the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationSearchItem1();
      }
    });
    // The remaining rows follow the same pattern: only the id and the called handler change, and
    // the handler decides which type index is reported.
    view = Utils.findRequiredView(source, R.id.location_search_vetservice, "method 'onLocationSearchItem2'");
    view2131296784 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationSearchItem2();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_search_pet_supplies, "method 'onLocationSearchItem3'");
    view2131296782 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationSearchItem3();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_search_shop_business, "method 'onLocationSearchItem4'");
    view2131296783 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationSearchItem4();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_search_bars_restaurants, "method 'onLocationSearchItem5'");
    view2131296776 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationSearchItem5();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_search_hotels, "method 'onLocationSearchItem6'");
    view2131296781 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationSearchItem6();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_search_apt_buildings, "method 'onLocationSearchItem7'");
    view2131296775 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationSearchItem7();
      }
    });
    // Daycare is the last row, and its handler reports index 7.
    view = Utils.findRequiredView(source, R.id.location_search_daycare, "method 'onLocationSearchItem8'");
    view2131296778 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationSearchItem8();
      }
    });
  }

  @Override
  public void unbind() {
    // target doubles as the bound flag, so a second unbind throws instead of touching cleared
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners means later taps no longer reach the dialog, and nulling each field
    // releases its view reference.
    view2131296779.setOnClickListener(null);
    view2131296779 = null;
    view2131296784.setOnClickListener(null);
    view2131296784 = null;
    view2131296782.setOnClickListener(null);
    view2131296782 = null;
    view2131296783.setOnClickListener(null);
    view2131296783 = null;
    view2131296776.setOnClickListener(null);
    view2131296776 = null;
    view2131296781.setOnClickListener(null);
    view2131296781 = null;
    view2131296775.setOnClickListener(null);
    view2131296775 = null;
    view2131296778.setOnClickListener(null);
    view2131296778 = null;
  }
}
