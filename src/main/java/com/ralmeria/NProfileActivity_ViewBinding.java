/*
 * Connects NProfileActivity's seventeen view fields and ten click handlers to views found under a
 * root view, and clears all of them again in unbind. Eight of the clickable views are also stored
 * in activity fields. The back and close buttons are only wired to handlers. Each clickable view
 * is also held in its own view7f field, so unbind can detach exactly the listeners set here. Every
 * listener is a DebouncingOnClickListener, which ignores rapid repeat taps, and any missing or
 * wrongly typed view fails binding with an exception.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmeria.utils.RoundedImageView;

public class NProfileActivity_ViewBinding implements Unbinder {
  private NProfileActivity target;

  private View view7f09030d;

  private View view7f090236;

  private View view7f090052;

  private View view7f0902ac;

  private View view7f0902ad;

  private View view7f0902ae;

  private View view7f090228;

  private View view7f0902c8;

  private View view7f090083;

  private View view7f0900c3;

  /**
   * Uses the activity window's decor view as the root for every lookup.
   */
  public NProfileActivity_ViewBinding(NProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The order of steps is: first assign plain fields, then, for each clickable view, find it once,
   * cast it into its field, remember it and attach its listener.
   */
  public NProfileActivity_ViewBinding(final NProfileActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.profileIv = Utils.findRequiredViewAsType(source, R.id.profile_iv, "field 'profileIv'", ImageView.class);
    target.statusTv = Utils.findRequiredViewAsType(source, R.id.status_tv, "field 'statusTv'", TextView.class);
    target.wagCountTv = Utils.findRequiredViewAsType(source, R.id.wag_count_tv, "field 'wagCountTv'", TextView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    target.breedTv = Utils.findRequiredViewAsType(source, R.id.breed_tv, "field 'breedTv'", TextView.class);
    target.descriptionTv = Utils.findRequiredViewAsType(source, R.id.description_tv, "field 'descriptionTv'", TextView.class);
    // The view is looked up once and used for both the field and the listener. castView throws if
    // the view under R.id.send_wag_tv is not a TextView.
    view = Utils.findRequiredView(source, R.id.send_wag_tv, "field 'sendWagTv' and method 'onSendWagClicked'");
    target.sendWagTv = Utils.castView(view, R.id.send_wag_tv, "field 'sendWagTv'", TextView.class);
    view7f09030d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSendWagClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.message_tv, "field 'messageTv' and method 'onMessageClicked'");
    target.messageTv = Utils.castView(view, R.id.message_tv, "field 'messageTv'", TextView.class);
    view7f090236 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMessageClicked();
      }
    });
    // The add-to-pack text view forwards its taps to onAddToPackClickedCloud.
    view = Utils.findRequiredView(source, R.id.add_to_pack_tv, "field 'addToPackTv' and method 'onAddToPackClickedCloud'");
    target.addToPackTv = Utils.castView(view, R.id.add_to_pack_tv, "field 'addToPackTv'", TextView.class);
    view7f090052 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddToPackClickedCloud();
      }
    });
    // The three profile picture slots must be RoundedImageView instances. Each slot forwards to
    // its own handler, from onPic1Clicked to onPic3Clicked.
    view = Utils.findRequiredView(source, R.id.profile_pic_1_iv, "field 'profilePic1Iv' and method 'onPic1Clicked'");
    target.profilePic1Iv = Utils.castView(view, R.id.profile_pic_1_iv, "field 'profilePic1Iv'", RoundedImageView.class);
    view7f0902ac = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPic1Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_pic_2_iv, "field 'profilePic2Iv' and method 'onPic2Clicked'");
    target.profilePic2Iv = Utils.castView(view, R.id.profile_pic_2_iv, "field 'profilePic2Iv'", RoundedImageView.class);
    view7f0902ad = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPic2Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_pic_3_iv, "field 'profilePic3Iv' and method 'onPic3Clicked'");
    target.profilePic3Iv = Utils.castView(view, R.id.profile_pic_3_iv, "field 'profilePic3Iv'", RoundedImageView.class);
    view7f0902ae = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPic3Clicked();
      }
    });
    // R.id.meet_now_btn must be a Button, and it is stored in the field meetNowTv.
    view = Utils.findRequiredView(source, R.id.meet_now_btn, "field 'meetNowTv' and method 'onMeetNowClicked'");
    target.meetNowTv = Utils.castView(view, R.id.meet_now_btn, "field 'meetNowTv'", Button.class);
    view7f090228 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMeetNowClicked();
      }
    });
    // contentSv and loadingPb are bound as fields only, with no click handling.
    target.contentSv = Utils.findRequiredViewAsType(source, R.id.content_sv, "field 'contentSv'", ScrollView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.report_block_tv, "field 'reportBlockTv' and method 'onReportProblemClicked'");
    target.reportBlockTv = Utils.castView(view, R.id.report_block_tv, "field 'reportBlockTv'", TextView.class);
    view7f0902c8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onReportProblemClicked();
      }
    });
    // The back and close buttons get no activity field; only their listeners and the view7f
    // references connect them.
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    view7f090083 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_ib, "method 'onCloseClicked'");
    view7f0900c3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCloseClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NProfileActivity target = this.target;
    // A second unbind call throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every activity field set in the constructor, so the activity no longer holds these
    // views once unbinding is done.
    target.titleTv = null;
    target.profileIv = null;
    target.statusTv = null;
    target.wagCountTv = null;
    target.nameTv = null;
    target.breedTv = null;
    target.descriptionTv = null;
    target.sendWagTv = null;
    target.messageTv = null;
    target.addToPackTv = null;
    target.profilePic1Iv = null;
    target.profilePic2Iv = null;
    target.profilePic3Iv = null;
    target.meetNowTv = null;
    target.contentSv = null;
    target.loadingPb = null;
    target.reportBlockTv = null;

    // Removes each listener before dropping the reference, so the views stop calling back into the
    // detached activity.
    view7f09030d.setOnClickListener(null);
    view7f09030d = null;
    view7f090236.setOnClickListener(null);
    view7f090236 = null;
    view7f090052.setOnClickListener(null);
    view7f090052 = null;
    view7f0902ac.setOnClickListener(null);
    view7f0902ac = null;
    view7f0902ad.setOnClickListener(null);
    view7f0902ad = null;
    view7f0902ae.setOnClickListener(null);
    view7f0902ae = null;
    view7f090228.setOnClickListener(null);
    view7f090228 = null;
    view7f0902c8.setOnClickListener(null);
    view7f0902c8 = null;
    view7f090083.setOnClickListener(null);
    view7f090083 = null;
    view7f0900c3.setOnClickListener(null);
    view7f0900c3 = null;
  }
}
