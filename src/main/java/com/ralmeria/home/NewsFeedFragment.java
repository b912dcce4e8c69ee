/*
 * Hosts a two-tab news area whose child container shows either a NewsFragment or a
 * TimelineFragment, under a header with the user's wag count and current status. onViewCreated
 * sets up the header, fills the status list on first use and opens the shared tab. Tapping the
 * status opens a picker: the first three preset statuses are saved directly, while the fourth asks
 * for custom text. Both paths end in updateStatusInServer, which writes to the user-info
 * ParseObject, saves it in the background and redraws the header. Results from the photo post
 * screen are passed on to the timeline child.
 */
package com.ralmeria.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.R;
import com.ralmeria.adapter.StatusAdapter;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.Status;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.SocialProfileUtil;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
* Broad categories of news feed containing {@link NewsFragment} and {@link TimelineFragment}
* */
public class NewsFeedFragment extends BaseTabFragment {

    /**
     * Built from the activity in onCreate. It is used to decide whether social features are
     * locked.
     */
    private User user;
    /**
     * Timeline child most recently created by onSharedClicked, and the one onActivityResult
     * forwards post results to. Switching to the news tab does not clear it.
     */
    private TimelineFragment timelineFragment;

    @BindView(R.id.news_iv) ImageView newsIv;
    @BindView(R.id.shared_iv) ImageView sharedIv;

    @BindView(R.id.upload_photo_iv) ImageView uploadPhotoIv;
    @BindView(R.id.status_tv) TextView statusTv;
    @BindView(R.id.wag_count_tv) TextView wagCountTv;

    /**
     * The four statuses, in a fixed order, are filled once by setCurrentStatus. The picker depends
     * on index 3 being the custom entry.
     */
    private final List<Status> statuses = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = new User(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's layout params are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.news_feed_fragment, null);
        // Binding happens here so the annotated fields exist before onViewCreated uses them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set fonts
        NFontLoader.setSofiaRegularTypeface(statusTv, wagCountTv);

        // setup lock button
        ImageView lockIv = view.findViewById(R.id.lock_iv);
        // The lock icon is visible only when social functions cannot be enabled for this user.
        boolean isUserVerified = SocialProfileUtil.canEnableSocialFunction(user, getContext());
        lockIv.setVisibility(isUserVerified ? View.GONE : View.VISIBLE);
        SocialProfileUtil.checkSocialProfile(user, true, statusTv, uploadPhotoIv);

        // setup wag data
        ParseObject userInfo = LocalUser.getInstance().getUserInfo();
        // A missing user-info object and a missing wagsReceived value both give 0.
        int wagCount = (userInfo!=null) ? ParseUtil.optNumber(userInfo, "wagsReceived", 0) : 0;
        // Only a count of exactly 1 is singular: 1 shows "1\nWAG", while 0 shows "0\nWAGS" and 5
        // shows "5\nWAGS". The newline puts the label on its own line.
        String wagLabel = (1 != wagCount) ? "\nWAGS" : "\nWAG";
        wagCountTv.setText(wagCount + wagLabel);

        // setup status data
        setCurrentStatus();

        // by default, shared is active
        onSharedClicked();
    }

    /** On click news */
    @OnClick(R.id.news_iv)
    public void onNewsClicked() {
        // Each tap builds a new NewsFragment that replaces whatever child_fragment_rl holds, so
        // repeated taps recreate it.
        setNewsTabActive(true);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.child_fragment_rl, new NewsFragment());
        ft.commit();

        // analytics
        MainApplication.sendForAnalysis("NewsList", "News List", Long.toString(System.currentTimeMillis()));
    }

    /** On click shared */
    @OnClick(R.id.shared_iv)
    public void onSharedClicked() {
        setNewsTabActive(false);
        // A fresh TimelineFragment is made on every tap and stored in the field, so
        // onActivityResult reaches the instance now on screen.
        timelineFragment = TimelineFragment.newInstance();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.child_fragment_rl, timelineFragment);
        ft.commit();
    }

    /** On click status */
    @OnClick(R.id.status_tv)
    public void onStatusClicked() {
        showStatusPickerDialog();
    }

    /** On click upload photo */
    @OnClick(R.id.upload_photo_iv)
    public void onUploadPhotoClicked() {
        // The outcome returns through onActivityResult with request code POST_ACTIVITY, which
        // forwards it to the timeline child.
        startActivityForResult(PostActivity.getIntent(getActivity(), PostActivity.POST_TYPE_PHOTO),
                PostActivity.POST_ACTIVITY);
    }


    /**
     * The active tab gets a transparent background and a white icon, and the inactive tab gets a
     * white background and a grey icon.
     */
    private void setNewsTabActive(boolean isNewsActive) {
        if (isNewsActive) {
            newsIv.setBackgroundColor(Color.TRANSPARENT);
            newsIv.setImageResource(R.drawable.icon_news_white);
            sharedIv.setBackgroundColor(Color.WHITE);
            sharedIv.setImageResource(R.drawable.icon_group_grey);
        }
        else {
            newsIv.setBackgroundColor(Color.WHITE);
            newsIv.setImageResource(R.drawable.icon_news_grey);
            sharedIv.setBackgroundColor(Color.TRANSPARENT);
            sharedIv.setImageResource(R.drawable.icon_group_white);
        }
    }

    /** Display current status */
    private void setCurrentStatus() {
        // Filled only while empty. Every successful status save calls this method again, and the
        // guard keeps those calls from appending duplicate entries.
        if (statuses.size()==0) {
            statuses.add(new Status("O", getResources().getColor(R.color.status_blue),
                    getString(R.string.Out_and_about_lets), false));
            statuses.add(new Status("L", getResources().getColor(R.color.header_yellow),
                    getString(R.string.Looking_to_play_later), false));
            statuses.add(new Status("R", getResources().getColor(R.color.status_red),
                    getString(R.string.Resting_unable_to_play), false));
            // The custom entry must stay last: the picker treats index 3 as custom, and unmatched
            // values take this entry's color.
            statuses.add(new Status("C", getResources().getColor(R.color.status_blue),
                    getString(R.string.Custom_status), false));
        }

        // Get current status
        ParseObject userInfo = LocalUser.getInstance().getUserInfo();
        // With no user info the status view is left as it is.
        if (userInfo!=null) {
            // Presets are matched on their text, ignoring case, so a stored value that equals a
            // preset in other casing shows the preset's text and color.
            String currentStatus = ParseUtil.optString(userInfo, "currentStatus", "");
            Status matchedStatus = null;
            for (Status status : statuses) {
                if (status.text.equalsIgnoreCase(currentStatus)) {
                    matchedStatus = status;
                    break;
                }
            }
            if (matchedStatus!=null) {
                statusTv.setText(matchedStatus.text);
                statusTv.setTextColor(matchedStatus.titleColor);
            } else {
                // An unmatched value, which is any custom status, is shown as stored and colored
                // like the last entry. A missing currentStatus is read here as an empty string.
                Status status = statuses.get(statuses.size()-1);
                statusTv.setText(currentStatus);
                statusTv.setTextColor(status.titleColor);
            }
        }
    }

    /** Show dialog for status picker. A tuple of 4 possible selection.
     * First three cases are pre-defined and fourth case against user input
     * @see #showStatusInputDialog(ParseObject, Status)
     * */
    private void showStatusPickerDialog() {
        // With no user info loaded there is nothing to save into, so no picker is shown.
        final ParseObject userInfo = LocalUser.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }

        StatusAdapter statusAdapter = new StatusAdapter(getActivity(), R.layout.status_row, statuses);
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setIcon(0);
        builderSingle.setAdapter(statusAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Status status = statuses.get(which);
                // which is a row index into statuses, because the adapter is built from the same
                // list. Rows 0 to 2 save their preset text as is, and row 3 asks for text.
                if (which < 3) {
                    updateStatusInServer(userInfo, status, status.text);
                } else {
                    showStatusInputDialog(userInfo, status);
                }
            }
        });
        builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builderSingle.show();
    }

    /** Show text value input for status
     * @param userInfo parse object of user info
     * @param status status chosen by user
     * */
    private void showStatusInputDialog(final ParseObject userInfo, final Status status) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(getString(R.string.Custom_status));

        LinearLayout layout = new LinearLayout(getActivity());
        final EditText inputEt = new EditText(getActivity());
        // Input is capped at 44 characters and shown in at most two lines.
        // IME_FLAG_NO_ENTER_ACTION keeps the enter key from being turned into an editor action.
        inputEt.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(44) });
        inputEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        inputEt.setHint(getString(R.string.Write_your_status));
        inputEt.setGravity(Gravity.TOP | Gravity.LEFT);
        inputEt.setMaxLines(2);
        inputEt.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        layoutParams.setMargins(margin, margin, margin, margin);
        // The box is six margins tall. For example, a 16 px margin gives a 96 px box, with 16 px
        // of margin on every side.
        layoutParams.height = margin * 6;
        layout.addView(inputEt, layoutParams);
        alert.setView(layout);

        alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The text is trimmed first, so input made only of spaces counts as empty.
                String value = inputEt.getText().toString().trim();
                // Empty input shows a toast and opens a new dialog, so the user can try again. The
                // text typed so far is not carried over.
                if (TextUtils.isEmpty(value)) {
                    Toast.makeText(getActivity(), "Please enter status!", Toast.LENGTH_SHORT).show();
                    // Reshow
                    showStatusInputDialog(userInfo, status);
                } else {
                    dialog.dismiss();
                    // The custom text itself is saved as the status value, not the custom entry's
                    // title.
                    updateStatusInServer(userInfo, status, value);
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /** Set status */
    private void updateStatusInServer(ParseObject userInfo, Status status, String completeStatus){
        // Comparison ignores case, so re-picking the current status, even in other casing, neither
        // saves nor changes lastStatusChangeDate.
        String currentStatus = ParseUtil.optString(userInfo, "currentStatus", "");
        if (!completeStatus.equalsIgnoreCase(currentStatus)) {
            userInfo.put("currentStatus", completeStatus);
            // The change date comes from the device clock at the moment of saving.
            userInfo.put("lastStatusChangeDate", new Date());
            // saveInBackground returns at once. The header is then redrawn from the locally
            // changed object without waiting for the server, and no save failure is reported here.
            userInfo.saveInBackground();
            setCurrentStatus();
        }
    }

    /**
     * Results are forwarded only for POST_ACTIVITY requests, and only once a timeline child has
     * been created. The super call runs first for every request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PostActivity.POST_ACTIVITY) {
            if (timelineFragment != null) {
                timelineFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
