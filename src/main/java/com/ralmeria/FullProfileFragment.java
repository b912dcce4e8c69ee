/*
 * Shows one user's profile as a vertical RecyclerView driven by ProfileAdapter. getUserProfile
 * calls the getUserProfile cloud function with the viewer's and the shown user's UserInfo ids and
 * passes the returned map to the adapter. The adapter can ask for a reload through its listener,
 * which runs the same request again. The ids come from newInstance and must be set before the view
 * is created.
 */
package com.ralmeria;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmeria.adapter.ProfileAdapter;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.utils.FixedRecyclerView;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.Map;


public class FullProfileFragment extends Fragment {


    public static final int REQ_CODE_ACCESS_CODE_ACTIVITY = 1019;

    @BindView(R.id.generic_rv)
    FixedRecyclerView genericRv;
    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;

    /**
     * Set only by newInstance, as plain fields rather than through an arguments bundle.
     */
    private String userObjectId, playInviteObjectId;
    private User user;
    private ProfileAdapter profileAdapter;
    private boolean sendMessageEnabled = false;
    private Map<Integer, HashMap<String, Object>> profileInfo= new HashMap<>();


    public static FullProfileFragment newInstance(String userObjectId, String playInviteObjectId) {
        FullProfileFragment fullProfileFragment = new FullProfileFragment();
        fullProfileFragment.userObjectId = userObjectId;
        fullProfileFragment.playInviteObjectId = playInviteObjectId;
        return fullProfileFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.full_profile_fragment, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {

        user = new User(getActivity());

        profileAdapter = new ProfileAdapter(getActivity(), user, userObjectId);
        // A reload repeats the same request for the same user, replacing the adapter's data when
        // it returns.
        profileAdapter.setOnProfileInfoReloadListener(new ProfileAdapter.OnProfileInfoReloadListener() {

            @Override
            public void onReload() {
                getUserProfile(userObjectId);

            }
        });
        genericRv.setAdapter(profileAdapter);
        genericRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each item gets a bottom gap of the padding_mid dimension, converted to whole pixels.
        genericRv.addItemDecoration(new VerticalSpaceItemDecoration((int)getResources().getDimension(R.dimen.padding_mid)));

        getUserProfile(userObjectId);
        MainApplication.sendViewForAnalysis("user.profile");
        super.onViewCreated(rootView, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The adapter's progress dialog is closed so it does not outlive the fragment.
        profileAdapter.dismissProgressDialog();
        super.onDestroy();
    }

    private void getUserProfile(String receiverUserObjectId) {
        loadingPb.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap();
        // The sender is the viewer's own UserInfo id; the receiver is the profile being shown.
        map.put("senderUserObjectId", user.userInfoObjectId);
        map.put("receiverUserObjectId", receiverUserObjectId);
        ParseQueryExecutor.getExecutor(getActivity()).execute("getUserProfile", "getUserProfile", map,
                new FunctionCallback<HashMap>() {
                    public void done(HashMap serviceResponse, ParseException e) {
                        // A result arriving after the fragment is detached or its views are
                        // unbound is ignored.
                        if (loadingPb == null || getActivity() == null) {
                            return;
                        }
                        loadingPb.setVisibility(View.INVISIBLE);

                        if (e == null) {
                            // The raw response map is handed over unchanged; the adapter builds
                            // its rows from it.
                            profileAdapter.setList(serviceResponse);
                        } else {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), R.string.Profile_not_available,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }




    /**
     * Adds the same bottom gap under every item, the last one included.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Only the bottom offset is set; the other sides keep whatever the Rect already holds.
            outRect.bottom = verticalSpaceHeight;
        }

    }

}
