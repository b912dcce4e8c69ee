/*
 * Binds PostActivity's views and click handlers by id: the constructor finds each required view,
 * stores it in the activity's field and attaches debouncing listeners that forward to
 * onDoneClicked, onPhotoClicked and onBackClicked. unbind reverses this by nulling the fields and
 * listeners, and it can succeed only once.
 */
package com.ralmeria.home;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmeria.R;

public class PostActivity_ViewBinding implements Unbinder {
  private PostActivity target;

  private View doneTvView;
  private View commentIvView;
  private View backIbView;

  /**
   * Searches from the window's decor view, so it must run after setContentView.
   */
  public PostActivity_ViewBinding(PostActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PostActivity_ViewBinding(final PostActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    // Fetched as a plain View first so the same reference can be cast into the field, given the
    // click listener and kept for unbind.
    view = Utils.findRequiredView(source, R.id.done_tv, "field 'doneTv' and method 'onDoneClicked'");
    target.doneTv = Utils.castView(view, R.id.done_tv, "field 'doneTv'", TextView.class);
    doneTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.comment_iv, "field 'commentIv' and method 'onPhotoClicked'");
    target.commentIv = Utils.castView(view, R.id.comment_iv, "field 'commentIv'", ImageView.class);
    commentIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhotoClicked();
      }
    });
    target.commentEt = Utils.findRequiredViewAsType(source, R.id.comment_et, "field 'commentEt'", EditText.class);
    // back_ib has no field; only its view is kept so unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    backIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PostActivity target = this.target;
    // A second call throws because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These nulled fields are what PostActivity's titleTv checks in its asynchronous callbacks
    // detect.
    target.titleTv = null;
    target.doneTv = null;
    target.commentIv = null;
    target.commentEt = null;

    doneTvView.setOnClickListener(null);
    doneTvView = null;
    commentIvView.setOnClickListener(null);
    commentIvView = null;
    backIbView.setOnClickListener(null);
    backIbView = null;
  }
}
