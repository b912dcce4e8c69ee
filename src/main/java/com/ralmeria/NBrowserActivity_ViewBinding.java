/*
 * Connects an NBrowserActivity to its views: finds the title, share icon, loading bar and web view
 * under a root and stores them on the activity. It also sends share and back clicks to
 * onShareClicked and onBackClicked. unbind clears those fields and both listeners, and may run
 * only once.
 */
package com.ralmeria;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NBrowserActivity_ViewBinding implements Unbinder {
  private NBrowserActivity target;

  private View view7f090311;

  private View view7f090083;

  public NBrowserActivity_ViewBinding(NBrowserActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NBrowserActivity_ViewBinding(final NBrowserActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    // share_iv is both a field and a click target, so it is found once as a plain View, kept in
    // view7f090311 for unbind, then cast to ImageView, which fails if the layout uses another
    // type.
    view = Utils.findRequiredView(source, R.id.share_iv, "field 'shareIv' and method 'onShareClicked'");
    target.shareIv = Utils.castView(view, R.id.share_iv, "field 'shareIv'", ImageView.class);
    view7f090311 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClicked();
      }
    });
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    target.contentWv = Utils.findRequiredViewAsType(source, R.id.content_wv, "field 'contentWv'", WebView.class);
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    view7f090083 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NBrowserActivity target = this.target;
    // Calling unbind twice throws because target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.shareIv = null;
    target.loadingPb = null;
    target.contentWv = null;

    view7f090311.setOnClickListener(null);
    view7f090311 = null;
    view7f090083.setOnClickListener(null);
    view7f090083 = null;
  }
}
