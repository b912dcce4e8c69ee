/*
 * Base for tab fragments: it records whether the fragment has been destroyed and offers a shared
 * helper that prompts the user to enable location.
 */
package com.ralmeria.home;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ralmeria.NBaseActivity;
import com.ralmeria.model.LocalUser;
import com.ralmeria.utils.LocationTracker;

public class BaseTabFragment extends Fragment {
    private boolean mFragmentFinished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentFinished = false;
    }

    @Override
    public void onDestroy() {
        mFragmentFinished = true;
        super.onDestroy();
    }

    /**
     * Reports finished once onDestroy has run. It also reports finished when the host is an
     * NBaseActivity that says it is finished; any other host relies on the flag alone.
     */
    protected boolean isFragmentFinished() {
        if (getActivity() != null && getActivity() instanceof NBaseActivity) {
            NBaseActivity baseActivity = (NBaseActivity) getActivity();
            return mFragmentFinished || baseActivity.isActivityFinished();
        } else {
            return mFragmentFinished;
        }
    }

    /**
     * With the flag set, the prompt appears only when the stored location equals the default one
     * and location is off. Without the flag, it appears whenever location is off.
     */
    public static void showLocationDialogIfNeeded(final Activity activity, boolean checkDefaultLocationFlag) {
        if (checkDefaultLocationFlag) {
            if (LocalUser.isDefaultLocation(LocalUser.getInstance().getCurrentLocation())) {
                if (!LocationTracker.isLocationEnabled(activity)) {
                    LocationTracker.showPageLocationDialog(activity);
                }
            }
        } else {
            if (!LocationTracker.isLocationEnabled(activity)) {
                LocationTracker.showPageLocationDialog(activity);
            }
        }
    }
}
