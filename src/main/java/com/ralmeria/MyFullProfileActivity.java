/*
 * Shows the signed-in user's own profile as a list and lets them share a picture of its top to
 * Facebook. getUserProfile calls the "getUserProfile" Parse cloud function and packs the reply
 * into profileInfo under key 0 (user, dogs, photos) and key 1 (comments), which MyProfileAdapter
 * renders. Sharing captures the list to a bitmap and crops it to a fixed height. It uses the
 * native ShareDialog when it can, and otherwise a Graph API upload that first logs in for publish
 * permission, with the login callback retrying the upload. A push receiver, live between onStart
 * and onStop, bumps the adapter's wag count, and onDestroy nulls loadingPb as the sign that the
 * screen is gone.
 */
package com.ralmeria;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.adapter.MyProfileAdapter;
import com.ralmeria.model.Dog;
import com.ralmeria.model.ProfileComment;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.profile.creation.NDogProfileActivity;
import com.ralmeria.utils.FixedRecyclerView;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OkAlertDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFullProfileActivity extends NBaseNotiActivity {
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.generic_rv)
    FixedRecyclerView genericRv;
    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;

    public static final int REQ_CODE_ACCESS_CODE_ACTIVITY = 1019;
    private MyProfileAdapter myProfileAdapter;
    /**
     * Key 0 holds userInfo, three dog entries and dogPhotos, and key 1 holds comments;
     * scrollToTopAndShareOnFb treats an empty map as "profile not loaded yet".
     */
    private Map<Integer, HashMap<String, Object>> profileInfo = new HashMap<>();
    private User user;
    private ProgressDialog dlg;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    public static Intent getIntent(Context ctx) {
        Intent i = new Intent(ctx, MyFullProfileActivity.class);
        return i;
    }

    /**
     * The flag is read back in onCreate, defaulting to false when absent, and is handed only to
     * the adapter.
     */
    public static Intent getIntent(Context ctx, boolean autoShareOnFb) {
        Intent i = new Intent(ctx, MyFullProfileActivity.class);
        i.putExtra("autoShareOnFb", autoShareOnFb);
        return i;
    }

    /**
     * Adds the same gap under every row, the last one included, and leaves top and side offsets at
     * zero.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = verticalSpaceHeight;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_full_profile_activity);
        // Binding is rooted at container_ll, so every bound view and the back button must sit
        // inside that container.
        ButterKnife.bind(this, findViewById(R.id.container_ll));

        boolean autoShareOnFb = getIntent().getBooleanExtra("autoShareOnFb", false);

        user = new User(this);

        myProfileAdapter = new MyProfileAdapter(this, user, autoShareOnFb);
        genericRv.setAdapter(myProfileAdapter);
        genericRv.setLayoutManager(new LinearLayoutManager(this));
        int verticalSpace = (int) getResources().getDimension(R.dimen.padding_mid);
        genericRv.addItemDecoration(new VerticalSpaceItemDecoration(verticalSpace));

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);

        // initFacebook runs after the load is started; callbackManager and shareDialog stay null
        // until it returns, and onActivityResult and showFbShareDialog rely on them.
        getUserProfile();
        initFacebook();
    }

    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        finish();
    }

    public void getUserProfile() {
        loadingPb.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        // The same id as sender and receiver asks the server for the user's profile as seen by
        // themselves.
        params.put("senderUserObjectId", user.userInfoObjectId);
        params.put("receiverUserObjectId", user.userInfoObjectId);
        ParseQueryExecutor.getExecutor(MyFullProfileActivity.this).execute(
                "getUserProfile", "getUserProfile", params, new FunctionCallback<HashMap>() {
                    @Override
                    public void done(HashMap dataMap, ParseException e) {
                        // The reply can arrive after the screen has closed, so views are left
                        // untouched then.
                        if (isActivityFinished()) {
                            return;
                        }
                        loadingPb.setVisibility(View.INVISIBLE);

                        if (e == null) {
                            // The reply must carry a "user" ParseObject whose myDog is a Dog; the
                            // second and third dogs are stored as plain ParseObjects.
                            ParseObject userInfo = (ParseObject) dataMap.get("user");
                            Dog dog1 = (Dog) userInfo.getParseObject("myDog");
                            ParseObject dog2 = userInfo.getParseObject("secondDog");
                            ParseObject dog3 = userInfo.getParseObject("thirdDog");
                            Object dogPhotosObj = dataMap.get("dog_photos");

                            HashMap<String, Object> map = new HashMap<>();
                            map.put("userInfo", userInfo);
                            map.put("firstDog", dog1);
                            map.put("secondDog", dog2);
                            map.put("thirdDog", dog3);
                            // A reply without dog_photos still gives the adapter a list, just an
                            // empty one.
                            List dogPhotos = dogPhotosObj != null ? (List) dogPhotosObj : new ArrayList<>();
                            map.put("dogPhotos", dogPhotos);
                            // Fixed keys mean a repeated load replaces the sections instead of
                            // adding new ones.
                            profileInfo.put(0, map);

                            map = new HashMap<>();
                            List<ProfileComment> comments = ProfileComment.getComments(
                                    (List<ParseObject>) dataMap.get("comments"));
                            map.put("comments", comments);
                            profileInfo.put(1, map);

                            myProfileAdapter.setList(profileInfo);

                            // The count is only pushed when the value is an Integer; any other
                            // type or a missing value leaves the adapter's count as it was.
                            Object totalFollowersObj = dataMap.get("total_followers");
                            if (totalFollowersObj != null && totalFollowersObj instanceof Integer) {
                                int totalFollowers = (int) totalFollowersObj;
                                myProfileAdapter.setFollowerCount(totalFollowers);
                            }

                        } else {
                            // On failure profileInfo stays empty, which also keeps
                            // scrollToTopAndShareOnFb from sharing.
                            e.printStackTrace();
                            Toast.makeText(MyFullProfileActivity.this, R.string.Profile_not_available, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With RESULT_OK from the dog profile screen or request 1011, the screen reloads by
        // starting its own launch intent, extras included, and closing itself. Every other request
        // code goes to the Facebook CallbackManager so login and share dialogs get their results.
        if (requestCode == NDogProfileActivity.REQ_CODE_DOG_PROFILE_ACTIVITY
                || requestCode == 1011) {
            if (RESULT_OK == resultCode) {
                startActivity(getIntent());
                // no need keep current activity
                finish();
            }

        } else
            callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dlg != null) {
            dlg.cancel();
        }
        // The Graph callback in shareDogProfile checks this field, so nulling it tells late
        // callbacks the activity is destroyed.
        loadingPb = null;
    }

    public void scrollToTopAndShareOnFb() {
        // Sharing before the profile has loaded would capture an empty list.
        if (profileInfo.size() == 0 || isActivityFinished()) {
            return;
        }
        genericRv.scrollToPosition(0);
        // The 100 ms delay lets the list lay out its top rows after the scroll before
        // showFbShareDialog draws it into a bitmap.
        genericRv.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFbShareDialog();
            }
        }, 100);
    }

    public void shareDogProfile(Bitmap photo) {
        // Without publish_actions the method starts a login asking for it and stops; the login
        // callback in initFacebook captures the list again and calls back here.
        if (!AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
            LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
            return;
        }

        // Kept in a field so onDestroy and the Graph callback can dismiss it; it can't be
        // cancelled by the user.
        dlg = new ProgressDialog(this);
        dlg.setMessage("Sharing dog profile...");
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 90 has no effect on the bytes.
        photo.compress(Bitmap.CompressFormat.PNG, 90, stream);
        byte[] byteArray = stream.toByteArray();

        String userName = user.userFirstName;
        String dogName = user.dog1Name;
        Bundle params = new Bundle();
        params.putByteArray("photo", byteArray);
        params.putString("link", "https://social.pawpals.example/?fref=ts");

        // POSTs the image bytes and a link to the current user's photos edge, then runs the
        // request off the main thread.
        GraphRequest fbGraphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/" + "me/photos", params, HttpMethod.POST,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        // loadingPb is nulled in onDestroy, so a null here means no dialog may be
                        // shown.
                        if (loadingPb == null) {
                            // the activity has been finished.
                            return;
                        }
                        if (dlg != null) {
                            dlg.cancel();
                        }
                        OkAlertDialog.show(MyFullProfileActivity.this,
                                0, R.string.Dog_profile_shared_successfully, null);
                        MainApplication.sendForAnalysis("FbShared", "Fb Shared",
                                Long.toString(System.currentTimeMillis()), "SharedItem", "ProfilePhoto");

                    }
                });
        fbGraphRequest.executeAsync();

    }

    private void initFacebook() {
        // The SDK is initialised before the CallbackManager and ShareDialog are created.
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        // The callback is registered on the shared LoginManager and is reached through
        // onActivityResult forwarding; only success is handled, by cropping a fresh capture and
        // retrying the upload.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Bitmap photo = NDogProfileActivity.getDrawing(genericRv, genericRv.getWidth(), genericRv.getHeight());
                // The crop height is 14 times the padding_double_large dimension; for example, 20
                // px gives a 280 px tall image starting at the top-left.
                int profileViewHeight = 14 * (int) getResources().getDimension(R.dimen.padding_double_large);
                try {
                    photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), profileViewHeight);
                } catch (OutOfMemoryError e) {
                    // If cropping runs out of memory, the full uncropped capture is shared.
                    e.printStackTrace();
                }
                shareDogProfile(photo);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
    }

    public void showFbShareDialog() {
        // The callback is registered again each time the dialog is opened, and the success alert
        // only appears when Facebook returns a non-empty post id.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                String postId = result.getPostId();
                if (!TextUtils.isEmpty(postId))
                    OkAlertDialog.show(MyFullProfileActivity.this,
                            0, R.string.Dog_profile_shared_successfully, null);
            }

            @Override
            public void onCancel() {
                Toast.makeText(MyFullProfileActivity.this, "Facebook share canceled!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(MyFullProfileActivity.this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }

        });

        Bitmap photo = NDogProfileActivity.getDrawing(genericRv, genericRv.getWidth(), genericRv.getHeight());
        int profileViewHeight = 14 * (int) getResources().getDimension(R.dimen.padding_double_large);
        // createBitmap throws when the requested height exceeds the source, so a short list is
        // captured whole; for a 200 px capture and a 280 px target, 200 px is used.
        if (profileViewHeight > photo.getHeight()) {
            // avoid crash
            profileViewHeight = photo
                    .getHeight();
        }
        try {
            photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), profileViewHeight);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        SharePhoto sharePhoto = new SharePhoto.Builder()
                .setCaption(user.getAndSeparatedDogNames() + " on PawPals")
                .setBitmap(photo)
                .build();
        // Order of choice: the native share dialog when available, then a direct Graph upload for
        // users logged in with Facebook, then a toast.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(sharePhoto)
                    .build();

            shareDialog.show(content);
        } else if (user.loggedInWithFacebook()) {
            shareDogProfile(photo);
        } else {
            Toast.makeText(this, "Please install Facebook app first.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Matches the raw Parse JSON payload by substring, so the pushType field must appear exactly
     * as "pushType":"WAG" with no spaces.
     */
    private BroadcastReceiver pushNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String json = bundle.getString("com.parse.Data");
            if (json != null && json.contains("\"pushType\":\"WAG\"")) {
                // a WAG-push
                myProfileAdapter.incrementWagCount();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("com.parse.push.intent.RECEIVE");
        filter.setPriority(2);
        // Registered here and removed in onStop, so wag counts only update while the screen is
        // visible, and each unregister has a matching register.
        registerReceiver(pushNotificationReceiver, filter);

    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(pushNotificationReceiver);
    }

}
