/*
 * Gates social features behind a full user profile: a user flagged as limited gets a dialog
 * offering to open profile creation, shown either on demand or through the click listeners of the
 * given views.
 */
package com.ralmeria.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ralmeria.model.User;
import com.ralmeria.profile.creation.NDogProfileActivity;

public class SocialProfileUtil {

    /**
     * Does nothing for a null or empty view array or a user who is not limited. Otherwise each
     * view's click listener is replaced by one that shows the confirmation dialog, and the view is
     * drawn at half opacity when enableIfLimitedUser is true and at full opacity when it is false.
     */
    public static void checkSocialProfile(User parseUser, boolean enableIfLimitedUser, View... views) {
        if (views != null && views.length > 0) {
            // Every view's dialog uses the first view's context.
            final Context context = views[0].getContext();
            boolean disable = !canEnableSocialFunction(parseUser, context);
            if (disable) {
                for (View v : views) {
                    v.setAlpha(enableIfLimitedUser ? 0.5f : 1.0f);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            createSocialConfirmationDialog(context).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns true when the dialog was shown, so callers can stop their own action; false means
     * the user may go ahead.
     */
    public static boolean showSocialProfileDialog(User parseUser, Context context) {
        if (!canEnableSocialFunction(parseUser, context)) {
            createSocialConfirmationDialog(context).show();
            return true;
        }
        return false;
    }

    public static boolean canEnableSocialFunction(User parseUser, Context context) {
        // With no user object, the limited flag comes from User's static lookup on the context.
        boolean limitedUser = parseUser != null ? parseUser.isLimitedUser : User.isLimitedUser(context);
        return !limitedUser;
    }

    public static AlertDialog.Builder createSocialConfirmationDialog(final Context context) {
        return new AlertDialog.Builder(context).setTitle("Create Profile")
                .setMessage(
                        "This function requires a social profile for you and your dog. Would you like to create one now or proceed without?")
                .setPositiveButton("CREATE NOW", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(NDogProfileActivity.getIntent(context, null, 0, false, true));
                        dialog.dismiss();
                    }
                }).setNegativeButton("PROCEED WITHOUT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

}
