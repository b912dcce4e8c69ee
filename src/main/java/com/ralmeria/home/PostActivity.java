/*
 * Lets the user pick a photo from the camera, the gallery or a Facebook album picker, uploads it
 * as a Parse file, then runs createFeedPhotoPost through ParseQueryExecutor with that file, the
 * user's info id and the trimmed comment. After the feed post succeeds, a dialog offers to share
 * the same photo on Facebook, either through the SDK ShareDialog or, when that cannot show, by
 * posting directly to the Graph API. The bitmap, parseFile and facebookShareBm fields carry the
 * photo across the asynchronous callbacks, and savePost calls itself again once the upload
 * finishes. The photo chooser is reached only through onPermissionGranted, after checkPermission
 * asks for storage access.
 */
package com.ralmeria.home;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.NBaseNotiActivity;
import com.ralmeria.R;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.profile.creation.FbAlbumPickerActivity;
import com.ralmeria.utils.FileUri;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OKCancelDialog;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.UIUtils;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.utils.UploadPhotoDialogHelper;
import com.ralmeria.utils.Utils;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PostActivity extends NBaseNotiActivity {

    public static final int POST_ACTIVITY = 1012;

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.done_tv)
    TextView doneTv;
    @BindView(R.id.comment_iv)
    ImageView commentIv;
    @BindView(R.id.comment_et)
    EditText commentEt;

    private ProgressDialog progressDialog;
    /**
     * Name of the app file the camera writes into and the REQUEST_CAMERA result reads back; both
     * sides must use this same name.
     */
    private static final String TIMELINE_PIC_DIR = "timeline.jpg";
    /**
     * Request codes for startActivityForResult; REQUEST_FACEBOOK has no case of its own, so its
     * result falls to the default branch and goes to callbackManager.
     */
    private static final int SELECT_FILE = 1;
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_FACEBOOK = 2;
    /**
     * Compared case-insensitively in onCreate; only PHOTO changes behaviour at start.
     */
    public static String POST_TYPE_COMMENT = "COMMENT";
    public static String POST_TYPE_PHOTO = "PHOTO";

    /**
     * Set once the upload succeeds; from then on savePost takes the posting branch, and isValid
     * accepts it in place of a pending bitmap.
     */
    private ParseFile parseFile = null;
    /**
     * The picked photo still waiting for upload; savePost nulls it after a successful upload so
     * the recursive call posts instead of uploading again.
     */
    private Bitmap bitmap;
    /**
     * Mutable copy of the uploaded photo kept for the later Facebook share, because bitmap is
     * nulled right after the upload.
     */
    private Bitmap facebookShareBm = null;
    /**
     * Filled by isValid and reused as the Facebook caption and message.
     */
    private String comment;
    private String postType;
    private User user;
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;

    /**
     * The postType extra read in onCreate decides whether the permission request, and with it the
     * photo chooser, starts as soon as the screen opens.
     */
    public static Intent getIntent(Context context, String postType){
        Intent intent = new Intent(context, PostActivity.class);
        intent.putExtra("postType", postType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_activity);
        ButterKnife.bind(this);
        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(commentEt, doneTv);
        postType = getIntent().getStringExtra("postType");
        user = new User(this);
        if(POST_TYPE_PHOTO.equalsIgnoreCase(postType))
            checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.Permission_external_storage,null);
        // Must run in onCreate so callbackManager exists before any result reaches the default
        // branch of onActivityResult.
        initFacebook();
    }

    @OnClick(R.id.back_ib)
    public void onBackClicked(){
        finish();
    }

    @OnClick(R.id.done_tv)
    public void onDoneClicked(){
        if(isValid())
            savePost();
    }

    @OnClick(R.id.comment_iv)
    public void onPhotoClicked(){
        // Photo taps go through the same permission check; the chooser itself opens from
        // onPermissionGranted.
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.Permission_external_storage,null);
    }

    /**
     * Stores the trimmed text in comment as a side effect, so it must run before savePost; an
     * empty comment passes, and only a missing photo (no pending bitmap and no uploaded parseFile)
     * fails.
     */
    private boolean isValid(){
        comment = commentEt.getText().toString().trim();
        if(bitmap==null && parseFile==null){
            Toast.makeText(this, "Please select photo.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Works in two phases: with a pending bitmap it uploads first, then swaps bitmap for parseFile
     * and calls itself, which takes the else branch and posts. Example: a new photo goes upload,
     * recursive call, createFeedPhotoPost, posted dialog; tapping Done again after a failed post
     * skips straight to posting because parseFile is already set, while a failed upload leaves
     * bitmap set so the next tap uploads again.
     */
    private void savePost(){
        if(bitmap!=null){
            showProgressDialog("Uploading photo...");
            uploadPhotoAsync(bitmap, new SaveCallbackDog() {
                @Override
                public void done(ParseException e, Object o) {
                    // titleTv becomes null only through the binding's unbind; the check keeps a
                    // late callback from touching views after that.
                    if(titleTv==null) return;
                    if(e==null){
                        // Copied before bitmap is cleared so the share offered later still has the
                        // image.
                        if(bitmap!=null)
                            facebookShareBm=bitmap.copy(bitmap.getConfig(), true);
                        bitmap = null;
                        parseFile = (ParseFile) o;
                        // bitmap is now null, so this call selects the posting branch.
                        savePost();
                    } else {
                        dismissProgressDialog();
                        Toast.makeText(PostActivity.this, "Failed to upload photo. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            showProgressDialog("Posting comment...");
            Map<String, Object> params = new HashMap<>();
            params.put("userInfoId", user.userInfoObjectId);
            params.put("photo", parseFile);
            params.put("text", comment);
            ParseQueryExecutor.getExecutor(this).execute("createFeedPhotoPost", "createFeedPhotoPost", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, com.parse.ParseException e) {
                    // Analytics is sent before the lifecycle check so a successful post is logged
                    // even when the screen has already closed.
                    if(e==null)
                        MainApplication.sendForAnalysis("CommentPosted","Comment Posted",Long.toString(System.currentTimeMillis()));
                    if(titleTv==null || isActivityFinished()) return;
                    if(e==null){
                        dismissProgressDialog();
                        showPostedDialog(facebookShareBm);
                    } else {
                        e.printStackTrace();
                        dismissProgressDialog();
                        Toast.makeText(PostActivity.this, "Failed to post. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Encodes the photo as JPEG at quality 80 in memory, wraps the bytes in a ParseFile named
     * image.jpg and saves it in the background; the callback gets either (null, file) or
     * (exception, null), which lets savePost cast the object to ParseFile on success.
     */
    private void uploadPhotoAsync(final Bitmap photo, final SaveCallbackDog saveCallback) {
        // Convert it to byte
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compress image to lower quality scale 1 - 100
        photo.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        byte[] byteArray = stream.toByteArray();
        // Create the ParseFile
        final ParseFile parseFile = new ParseFile(byteArray, "image.jpg");
        // Upload the image into Parse Cloud
        parseFile.saveInBackground(new SaveCallback() {
            @Override
            public void done(com.parse.ParseException e) {
                if(e==null){
                    saveCallback.done(null, parseFile);
                }else {
                    saveCallback.done(e,null);
                }
            }
        });
    }


    /**
     * Callback pairing an error with a result; as uploadPhotoAsync calls it, exactly one of the
     * two is non-null.
     */
    private interface SaveCallbackDog{
        void done(ParseException e, Object object);
    }

    @Override
    protected void onDestroy() {
        // Closes any showing progress dialog before the window goes away.
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Keeps a single dialog: the first call creates and shows it, later calls only change the
     * message, so the upload and posting phases share one dialog. Does nothing once
     * isActivityFinished reports true.
     */
    private void showProgressDialog(String message){
        if(isActivityFinished()) return;
        if(progressDialog==null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } else {
            progressDialog.setMessage(message);
            if(!progressDialog.isShowing()) progressDialog.show();
        }
    }

    /**
     * Does nothing when no dialog was ever created or it is already hidden, so every success and
     * failure path can call it.
     */
    private void dismissProgressDialog(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    try {
                        // With EXTRA_OUTPUT set, the camera writes to that file instead of
                        // returning the image in the intent, so the photo is read back from the
                        // file here.
                        File photoFile = FileUri.getAppFile(TIMELINE_PIC_DIR);
                        String filePath = photoFile.getAbsolutePath();
                        bitmap = UIUtils.getRotatedCameraBitmap(filePath, 720, -1);
                        commentIv.setImageBitmap(bitmap);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(this, R.string.Invalid_photo, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case SELECT_FILE:
                if (resultCode == RESULT_OK) {
                    // A missing result intent leaves any earlier selection as it was.
                    if (data == null) return;
                    Uri selectedImageUri = data.getData();
                    String photo_path = Utils.getPath(selectedImageUri, this);
                // A non-null path not starting with http is decoded directly; otherwise a
                // non-empty URL goes to the image loader, which sets bitmap only when
                // onLoadingComplete fires, and a null or empty path shows the invalid-photo toast.
                if(photo_path!=null && !photo_path.startsWith("http")) {
                    bitmap = UIUtils.getRotatedCameraBitmap(photo_path, 720, -1);
                    commentIv.setImageBitmap(bitmap);
                } else {
                    if(!TextUtils.isEmpty(photo_path))
                    ImageLoader.getInstance().displayImage(photo_path,commentIv, UnivImgCfg.fullImgFadeDIO(),
                            new SimpleImageLoadingListener(){
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    bitmap = loadedImage;
                                }
                            });
                    else Toast.makeText(this, R.string.Invalid_photo, Toast.LENGTH_SHORT).show();
                }
            }
                break;
            default:
                // Every other code, including REQUEST_FACEBOOK and the login that sharePhotoOnFb
                // starts, is forwarded so the Facebook SDK can deliver its login and share
                // callbacks.
                callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPermissionGranted(String permission, Object extra) {
        super.onPermissionGranted(permission, extra);
        // Each grant opens the chooser, whatever the permission or extra.
        selectImage();
    }

    private void selectImage() {
        new UploadPhotoDialogHelper(this, new UploadPhotoDialogHelper.UploadPhotoItemSelectedListener() {
            @Override
            public void onCameraSelected() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Output goes to the shared file name so the REQUEST_CAMERA branch can find it.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUri.fromFile(PostActivity.this, TIMELINE_PIC_DIR));
                startActivityForResult(intent, REQUEST_CAMERA);
            }

            @Override
            public void onGallerySelected() {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
            }

            @Override
            public void onFacebookSelected() {
                // The picker hands its photo back through a static listener rather than the result
                // intent; the listener sets bitmap and the preview, while the REQUEST_FACEBOOK
                // result only reaches callbackManager.
                startActivityForResult(FbAlbumPickerActivity.getIntent(PostActivity.this), REQUEST_FACEBOOK);
                FbAlbumPickerActivity.setOnFbPhotoListener(new FbAlbumPickerActivity.OnFbPhotoListener() {
                    @Override
                    public void onPhotoSelected(String photoUrl, Bitmap photo) {
                        bitmap = photo;
                        commentIv.setImageBitmap(photo);
                    }
                });
            }
        }).show(R.string.Upload_timeline_picture);
    }

    /**
     * Posts straight to the Graph API me/photos edge. Without a token it only shows a toast;
     * without publish_actions it starts a login for that permission, and the login success
     * callback from initFacebook calls this method again with facebookShareBm.
     */
    public void sharePhotoOnFb(Bitmap bmp) {
        if (AccessToken.getCurrentAccessToken() == null) {
            Toast.makeText(PostActivity.this, "Please login with facebook before sharing with Facebook.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
            dismissProgressDialog();
            LoginManager.getInstance().logInWithPublishPermissions(PostActivity.this, Arrays.asList("publish_actions"));
        } else {
            showProgressDialog("Posting photo on Facebook...");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 90 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, stream);
            byte[] byteArray = stream.toByteArray();
            String dogName = user.dog1Name;
            String mName = user.userFirstName;

            Bundle params = new Bundle();
            // The comment fills message, caption and description alike.
            params.putString("message", comment);
            params.putString("caption", comment);
            params.putString("description", comment);
            params.putByteArray("photo", byteArray);
            params.putString("link", "https://www.facebook.com/SamplePetPage/?fref=ts");

            final GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                    "/" + "me/photos", params, HttpMethod.POST, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    // Completion dismisses the progress dialog and shows the success alert, whose
                    // OK ends the activity with RESULT_OK; the share is then logged for analytics.
                    dismissProgressDialog();
                    OkAlertDialog.show(PostActivity.this, 0, R.string.Comment_posted_successfully,new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    MainApplication.sendForAnalysis("FbShared","Fb Shared",Long.toString(System.currentTimeMillis()),
                            "SharedItem", "FeedPhoto");
                }
            });
            graphRequest.executeAsync();
        }
    }

    /**
     * Initialises the SDK and creates the callbackManager shared by the login callback here and
     * the share callback in showFbShareDialog, so it must run before either is used. A login
     * success resumes sharing with facebookShareBm; cancel and error do nothing.
     */
    private void initFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                sharePhotoOnFb(facebookShareBm);
            }
            @Override
            public void onCancel() {
            }
            @Override
            public void onError(FacebookException exception) {
            }
        });
    }

    /**
     * Registers the share result callback, then shows the native share dialog when it can handle
     * photo content, or else falls back to sharePhotoOnFb for users logged in with Facebook.
     * Success, cancel and error all end the activity with RESULT_OK, because the feed post has
     * already been made by this point.
     */
    public void showFbShareDialog(Bitmap bitmap) {
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                OkAlertDialog.show(PostActivity.this, 0, R.string.Photo_posted_successfully,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
            @Override
            public void onCancel() {
                Toast.makeText(PostActivity.this, "Facebook share canceled!", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }
            @Override
            public void onError(FacebookException error) {
                Toast.makeText(PostActivity.this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }
        });

        SharePhoto photo = new SharePhoto.Builder()
                .setCaption(comment)
                .setBitmap(bitmap)
                .build();
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            shareDialog.show(content);
        } else {
            if (user.loggedInWithFacebook())
                sharePhotoOnFb(bitmap);
            else
                Toast.makeText(PostActivity.this, "Please install Facebook app first.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shown after the feed post succeeds; the first button shares the uploaded photo on Facebook,
     * the second closes with RESULT_OK.
     */
    private void showPostedDialog(final Bitmap bitmap){
        OKCancelDialog.show(this, "Success", "Posted to RalmeRia feed successfully.", R.string.Post_to_Facebook, R.string.Done,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFbShareDialog(bitmap);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }


}
