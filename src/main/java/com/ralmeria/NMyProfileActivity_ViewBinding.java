/*
 * Connects NMyProfileActivity's view fields and click handlers to views found under a given root,
 * and undoes that in unbind. The constructor looks up each id, casts it to the field's type,
 * assigns it into the activity's package-visible fields, and for clickable views installs a
 * listener that calls the matching handler. Views that carry a listener are also kept in this
 * object's fields so unbind can detach them later. unbind nulls the target first, so a second call
 * throws.
 */
package com.ralmeria;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmeria.utils.RoundedImageView;

public class NMyProfileActivity_ViewBinding implements Unbinder {

    private NMyProfileActivity target;

    private View editProfileTvView;
    private View addDogTvView;

    private View profilePic1IvView;
    private View profilePic2IvView;
    private View profilePic3IvView;

    private View backIbView;
    private View closeIbView;

    /**
     * Uses the window's decor view as the search root; the activity itself binds through
     * ButterKnife.bind with container_ll, which supplies a narrower root to the two-argument
     * constructor.
     */
    public NMyProfileActivity_ViewBinding(NMyProfileActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public NMyProfileActivity_ViewBinding(
            final NMyProfileActivity target, View source) {

        this.target = target;

        // findRequiredViewAsType throws when the id is absent under source or the view has another
        // type; the description string only names the field in that error message.
        target.titleTv = Utils.findRequiredViewAsType(
                source,
                R.id.title_tv,
                "field 'titleTv'",
                TextView.class);

        target.profileIv = Utils.findRequiredViewAsType(
                source,
                R.id.profile_iv,
                "field 'profileIv'",
                ImageView.class);

        target.statusTv = Utils.findRequiredViewAsType(
                source,
                R.id.status_tv,
                "field 'statusTv'",
                TextView.class);

        target.wagCountTv = Utils.findRequiredViewAsType(
                source,
                R.id.wag_count_tv,
                "field 'wagCountTv'",
                TextView.class);

        target.nameTv = Utils.findRequiredViewAsType(
                source,
                R.id.name_tv,
                "field 'nameTv'",
                TextView.class);

        target.breedTv = Utils.findRequiredViewAsType(
                source,
                R.id.breed_tv,
                "field 'breedTv'",
                TextView.class);

        target.descriptionTv = Utils.findRequiredViewAsType(
                source,
                R.id.description_tv,
                "field 'descriptionTv'",
                TextView.class);

        // Found and cast in two steps because the same view is needed both for the field and as
        // the holder of the click listener kept for unbind.
        editProfileTvView = Utils.findRequiredView(
                source,
                R.id.edit_profile_tv,
                "field 'editProfileTv' and method 'onEditProfileClicked'");

        target.editProfileTv = Utils.castView(
                editProfileTvView,
                R.id.edit_profile_tv,
                "field 'editProfileTv'",
                TextView.class);

        // DebouncingOnClickListener ignores further clicks that arrive in quick succession, so a
        // double tap does not start two editor activities.
        editProfileTvView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onEditProfileClicked();
            }
        });

        addDogTvView = Utils.findRequiredView(
                source,
                R.id.add_dog_tv,
                "field 'addDogTv' and method 'onAddDogClicked'");

        target.addDogTv = Utils.castView(
                addDogTvView,
                R.id.add_dog_tv,
                "field 'addDogTv'",
                TextView.class);

        addDogTvView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onAddDogClicked();
            }
        });

        profilePic1IvView = Utils.findRequiredView(
                source,
                R.id.profile_pic_1_iv,
                "field 'profilePic1Iv' and method 'onPic1Clicked'");

        target.profilePic1Iv = Utils.castView(
                profilePic1IvView,
                R.id.profile_pic_1_iv,
                "field 'profilePic1Iv'",
                RoundedImageView.class);

        profilePic1IvView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onPic1Clicked();
            }
        });

        profilePic2IvView = Utils.findRequiredView(
                source,
                R.id.profile_pic_2_iv,
                "field 'profilePic2Iv' and method 'onPic2Clicked'");

        target.profilePic2Iv = Utils.castView(
                profilePic2IvView,
                R.id.profile_pic_2_iv,
                "field 'profilePic2Iv'",
                RoundedImageView.class);

        profilePic2IvView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onPic2Clicked();
            }
        });

        profilePic3IvView = Utils.findRequiredView(
                source,
                R.id.profile_pic_3_iv,
                "field 'profilePic3Iv' and method 'onPic3Clicked'");

        target.profilePic3Iv = Utils.castView(
                profilePic3IvView,
                R.id.profile_pic_3_iv,
                "field 'profilePic3Iv'",
                RoundedImageView.class);

        profilePic3IvView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onPic3Clicked();
            }
        });


        target.contentSv = Utils.findRequiredViewAsType(
                source, R.id.content_sv, "field 'contentSv'", ScrollView.class);

        target.loadingPb = Utils.findRequiredViewAsType(
                source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);

        // Back and close have only handlers and no activity field; the view is kept solely so
        // unbind can remove its listener.
        backIbView = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
        backIbView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onBackClicked();
            }
        });

        closeIbView = Utils.findRequiredView(source, R.id.close_ib, "method 'onCloseClicked'");
        closeIbView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCloseClicked();
            }
        });
    }

    /**
     * Clearing this.target before anything else makes a repeated call hit the exception instead of
     * running twice. Nulling the activity's fields lets callbacks that check them, such as the
     * image listener's profileIv check, see the bindings as gone, and removing listeners stops the
     * views from holding a path back to the activity.
     */
    @Override
    public void unbind() {

        NMyProfileActivity target = this.target;

        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTv = null;

        target.profileIv = null;
        target.statusTv = null;
        target.wagCountTv = null;
        target.nameTv = null;
        target.breedTv = null;
        target.descriptionTv = null;
        target.editProfileTv = null;
        target.addDogTv = null;

        target.profilePic1Iv = null;
        target.profilePic2Iv = null;
        target.profilePic3Iv = null;

        target.contentSv = null;
        target.loadingPb = null;

        editProfileTvView.setOnClickListener(null);
        editProfileTvView = null;

        addDogTvView.setOnClickListener(null);
        addDogTvView = null;

        profilePic1IvView.setOnClickListener(null);
        profilePic1IvView = null;

        profilePic2IvView.setOnClickListener(null);
        profilePic2IvView = null;

        profilePic3IvView.setOnClickListener(null);
        profilePic3IvView = null;

        backIbView.setOnClickListener(null);
        backIbView = null;

        closeIbView.setOnClickListener(null);
        closeIbView = null;
    }
}
