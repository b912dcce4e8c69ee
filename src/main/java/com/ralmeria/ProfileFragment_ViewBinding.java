/*
 * Binds ProfileFragment's view fields to views looked up by id under a given root view, and wires
 * eight of them to the fragment's click handler methods. The constructor does every lookup at
 * once; each required lookup throws if the id is absent or the view has the wrong type. The views
 * that received listeners are kept in fields so unbind can detach those listeners. unbind nulls
 * every bound fragment field and every listener, and works once per instance.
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

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the bound views; unbind sets it to null, and that null is what marks
   * the binding as already cleared.
   */
  private ProfileFragment target;

  /**
   * Each of the eight View fields below holds one clickable view from construction until unbind,
   * only so unbind can remove its listener.
   */
  private View view2131296867;

  private View view2131296565;

  private View view2131296270;

  private View view2131296791;

  private View view2131296792;

  private View view2131296793;

  private View view2131296703;

  private View view2131296810;

  /**
   * source must be the root of the fragment's inflated layout; every id below is searched inside
   * it.
   */
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    target.profileIv = Utils.findRequiredViewAsType(source, R.id.profile_iv, "field 'profileIv'", ImageView.class);
    target.statusTv = Utils.findRequiredViewAsType(source, R.id.status_tv, "field 'statusTv'", TextView.class);
    target.wagCountTv = Utils.findRequiredViewAsType(source, R.id.wag_count_tv, "field 'wagCountTv'", TextView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    target.breedTv = Utils.findRequiredViewAsType(source, R.id.breed_tv, "field 'breedTv'", TextView.class);
    target.descriptionTv = Utils.findRequiredViewAsType(source, R.id.description_tv, "field 'descriptionTv'", TextView.class);
    // Views that are both stored and clicked are fetched once, then cast, so the field and the
    // listener refer to the same instance; the description names both field and method for the
    // error message.
    view = Utils.findRequiredView(source, R.id.send_wag_tv, "field 'sendWagTv' and method 'onSendWagClicked'");
    target.sendWagTv = Utils.castView(view, R.id.send_wag_tv, "field 'sendWagTv'", TextView.class);
    view2131296867 = view;
    // The debouncing listener suppresses repeat clicks arriving in quick succession, so a double
    // tap does not run onSendWagClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendWagClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.message_tv, "field 'messageTv' and method 'onMessageClicked'");
    target.messageTv = Utils.castView(view, R.id.message_tv, "field 'messageTv'", TextView.class);
    view2131296565 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMessageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_to_pack_tv, "field 'addToPackTv' and method 'onAddToPackClickedCloud'");
    target.addToPackTv = Utils.castView(view, R.id.add_to_pack_tv, "field 'addToPackTv'", TextView.class);
    view2131296270 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddToPackClickedCloud();
      }
    });
    // The three picture views must be RoundedImageView instances in the layout, otherwise castView
    // throws.
    view = Utils.findRequiredView(source, R.id.profile_pic_1_iv, "field 'profilePic1Iv' and method 'onPic1Clicked'");
    target.profilePic1Iv = Utils.castView(view, R.id.profile_pic_1_iv, "field 'profilePic1Iv'", RoundedImageView.class);
    view2131296791 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPic1Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_pic_2_iv, "field 'profilePic2Iv' and method 'onPic2Clicked'");
    target.profilePic2Iv = Utils.castView(view, R.id.profile_pic_2_iv, "field 'profilePic2Iv'", RoundedImageView.class);
    view2131296792 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPic2Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_pic_3_iv, "field 'profilePic3Iv' and method 'onPic3Clicked'");
    target.profilePic3Iv = Utils.castView(view, R.id.profile_pic_3_iv, "field 'profilePic3Iv'", RoundedImageView.class);
    view2131296793 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPic3Clicked();
      }
    });
    // The field is named meetNowTv but is cast to Button, so the layout must hold a Button at
    // meet_now_btn.
    view = Utils.findRequiredView(source, R.id.meet_now_btn, "field 'meetNowTv' and method 'onMeetNowClicked'");
    target.meetNowTv = Utils.castView(view, R.id.meet_now_btn, "field 'meetNowTv'", Button.class);
    view2131296703 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMeetNowClicked();
      }
    });
    // contentSv and loadingPb get no listener, so no View field is kept for them.
    target.contentSv = Utils.findRequiredViewAsType(source, R.id.content_sv, "field 'contentSv'", ScrollView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.report_block_tv, "field 'reportBlockTv' and method 'onReportProblemClicked'");
    target.reportBlockTv = Utils.castView(view, R.id.report_block_tv, "field 'reportBlockTv'", TextView.class);
    view2131296810 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportProblemClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Read into a local before nulling the field, so the fields below can still be cleared on this
    // call.
    ProfileFragment target = this.target;
    // A second unbind finds target null and throws instead of touching views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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

    // Removing each listener drops the anonymous listener, which captures the fragment, from the
    // view.
    view2131296867.setOnClickListener(null);
    view2131296867 = null;
    view2131296565.setOnClickListener(null);
    view2131296565 = null;
    view2131296270.setOnClickListener(null);
    view2131296270 = null;
    view2131296791.setOnClickListener(null);
    view2131296791 = null;
    view2131296792.setOnClickListener(null);
    view2131296792 = null;
    view2131296793.setOnClickListener(null);
    view2131296793 = null;
    view2131296703.setOnClickListener(null);
    view2131296703 = null;
    view2131296810.setOnClickListener(null);
    view2131296810 = null;
  }
}
