/*
 * Connects an NFacebookInviteActivity to its layout. The constructor looks up each required view
 * by id, casts it to the expected widget type and stores it in the activity's fields. The three
 * buttons also get debounced click listeners that call the activity's handler methods. Those
 * button views are kept here so that unbind can clear the activity's fields and then detach the
 * listeners; unbind may run only once per binding.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NFacebookInviteActivity_ViewBinding implements Unbinder {
  private NFacebookInviteActivity target;

  private View noThanksView;

  private View selectAllView;

  private View addFriendsView;

  /**
   * Uses the window's decor view as the lookup root, so each bound id may be anywhere in the
   * activity's window.
   */
  public NFacebookInviteActivity_ViewBinding(NFacebookInviteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NFacebookInviteActivity_ViewBinding(final NFacebookInviteActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    // findRequiredView throws if the id is absent, and the description string names the field and
    // method in that error; castView likewise fails if the view is not a Button.
    view = Utils.findRequiredView(source, R.id.no_thanks_btn, "field 'noThanksBtn' and method 'onNoThanksClicked'");
    target.noThanksBtn = Utils.castView(view, R.id.no_thanks_btn, "field 'noThanksBtn'", Button.class);
    noThanksView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not run the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoThanksClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_all_btn, "field 'selectAllBtn' and method 'onSelectAllClicked'");
    target.selectAllBtn = Utils.castView(view, R.id.select_all_btn, "field 'selectAllBtn'", Button.class);
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectAllClicked();
      }
    });
    target.genericLv = Utils.findRequiredViewAsType(source, R.id.generic_lv, "field 'genericLv'", ListView.class);
    view = Utils.findRequiredView(source, R.id.add_friends_btn, "field 'addFriendsBtn' and method 'onAddFriendsClicked'");
    target.addFriendsBtn = Utils.castView(view, R.id.add_friends_btn, "field 'addFriendsBtn'", Button.class);
    addFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddFriendsClicked();
      }
    });
    target.containerLl = Utils.findRequiredViewAsType(source, R.id.container_ll, "field 'containerLl'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    NFacebookInviteActivity target = this.target;
    // The first unbind nulls target, so a second call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.noThanksBtn = null;
    target.selectAllBtn = null;
    target.genericLv = null;
    target.addFriendsBtn = null;
    target.containerLl = null;

    // Listeners are removed so that the retained views no longer call into the activity after
    // unbinding.
    noThanksView.setOnClickListener(null);
    noThanksView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    addFriendsView.setOnClickListener(null);
    addFriendsView = null;
  }
}
