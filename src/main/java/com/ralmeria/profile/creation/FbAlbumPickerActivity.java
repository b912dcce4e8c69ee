/*
 * Shows the user's Facebook photos in a list so one can be picked, and returns the picked photo's
 * URL to whoever launched it. On create it requests the current user's albums with their photos
 * from the Graph API. If there is no access token, it first logs in through ParseFacebookUtils and
 * then tries again. The response is flattened into picture URLs for the adapter. A pick reaches an
 * optional static listener and is also set as the activity result before the activity finishes.
 */
package com.ralmeria.profile.creation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralmeria.NBaseActivity;
import com.ralmeria.R;
import com.ralmeria.adapter.FbPhotoAdapter;
import com.ralmeria.model.User;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.facebook.ParseFacebookUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbAlbumPickerActivity extends NBaseActivity {

    private User user;
    private ProgressBar loading_progress_bar;
    private TextView title_text_view, empty_text_view;
    private FbPhotoAdapter adapter;
    private static final String TAG = "FbAlbumPickerActivity";
    /**
     * Static so a caller can register it before launching through getIntent; onDestroy clears it,
     * so a listener set for one launch does not carry over to the next.
     */
    private static FbAlbumPickerActivity.OnFbPhotoListener onFbPhotoListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must be called before setContentView, otherwise the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_fb_album_picker);
        user = new User(this);
        findViewById(R.id.dlg_fb_album_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_text_view = (TextView) findViewById(R.id.title_text_view);
        empty_text_view = (TextView) findViewById(R.id.empty_text_view);
        NFontLoader.setSofiaSemiBoldTypeface(title_text_view);
        NFontLoader.setSofiaRegularTypeface(empty_text_view);
        loading_progress_bar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        adapter = new FbPhotoAdapter(this);
        ListView listView = (ListView) findViewById(R.id.fb_album_lv);
        listView.setAdapter(adapter);
        // Selection does not go through this handler; it reaches the activity through the listener
        // handed to the adapter in setPhotoAlbums.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the item url carries the access token, so only the position is logged
                Utils.log("onItemClick position=" + position);
            }
        });
        NFontLoader.setSofiaRegularTypeface(empty_text_view);
        fetchAlbumList();
    }

    public static void setOnFbPhotoListener(FbAlbumPickerActivity.OnFbPhotoListener onFbPhotoListener) {
        FbAlbumPickerActivity.onFbPhotoListener = onFbPhotoListener;
    }

    @Override
    protected void onDestroy() {
        onFbPhotoListener = null;
        super.onDestroy();
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, FbAlbumPickerActivity.class);
    }

    /**
     * Shows the spinner and hides the empty message, then loads albums with the current Facebook
     * token, or logs in first when there is none.
     */
    private void fetchAlbumList() {
        empty_text_view.setVisibility(View.INVISIBLE);
        loading_progress_bar.setVisibility(View.VISIBLE);
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            // Passes the "albums" object to setPhotoAlbums, or null when the response carries no
            // JSON object; setPhotoAlbums handles null as an empty result.
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    if (object != null) {
                        JSONObject albumsObject = object.optJSONObject("albums");
                        setPhotoAlbums(albumsObject);
                    } else {
                        setPhotoAlbums(null);
                    }
                }
            });
            Bundle parameters = new Bundle();
            // Field expansion fetches each album's photos in one request, which gives the
            // albums.data[].photos.data[] shape that setPhotoAlbums walks.
            parameters.putString("fields", "id,name,albums{photos{picture}}");
            parameters.putString("limit", "1000");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            // without an access token, log in with the needed permissions and retry.
            List<String> permissions = new ArrayList<>();
            permissions.add("email");
            permissions.add("user_location");
            permissions.add("user_birthday");
            permissions.add("user_photos");
            // After a successful login, fetchAlbumList runs again and takes the Graph branch if a
            // current token now exists; otherwise it starts another login. On failure it shows the
            // message and stops the spinner.
            ParseFacebookUtils.logInWithReadPermissionsInBackground(FbAlbumPickerActivity.this, permissions, new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException err) {
                    if (err == null && user != null) {
                        fetchAlbumList();
                    } else {
                        if (err != null) err.printStackTrace();
                        empty_text_view.setVisibility(View.VISIBLE);
                        empty_text_view.setText("Unable to Login with Facebook");
                        loading_progress_bar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Flattens every photo of every album into one list of URLs by walking the albums' data[] and
     * then each album's photos.data[]. For example, two albums holding 2 and 3 photos give 5 URLs
     * in album order. A null argument yields an empty list, and a JSONException stops parsing but
     * keeps the URLs collected before it.
     */
    public void setPhotoAlbums(JSONObject photosObject) {
        Utils.log("FbAlbumPickerActivity.setPhotoAlbums photosObject=" + photosObject);
        final List<String> pictures = new ArrayList<>();
        if (photosObject != null)
            try {
                // getJSONArray throws when "data" is missing, and the catch below then leaves the
                // list empty.
                JSONArray dataArray = photosObject.getJSONArray("data");
                if (dataArray != null) {
                    for (int position = 0; position < dataArray.length(); position++) {
                        JSONObject dataObject = dataArray.getJSONObject(position);
                        if (dataObject != null) {
                            JSONObject albumPhotosObject = dataObject.optJSONObject("photos");
                            if (albumPhotosObject != null) {
                                JSONArray albumPhotosArray = albumPhotosObject.optJSONArray("data");
                                if (albumPhotosArray != null) {
                                    for (int albumPhotoPosition = 0; albumPhotoPosition < albumPhotosArray.length(); albumPhotoPosition++) {
                                        JSONObject pictureObject = albumPhotosArray.getJSONObject(albumPhotoPosition);
                                        // A photo without an id still adds an entry, built from an
                                        // empty id.
                                        String pictureId = pictureObject.optString("id", "");
                                        pictures.add(getImageUrl(pictureId));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        // View updates are posted to the UI thread because this method does not control which
        // thread calls it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Leaves the views alone when isActivityFinished reports true, since the response
                // can arrive after the activity has closed.
                if (isActivityFinished()) return;
                empty_text_view.setVisibility(pictures.size() == 0 ? View.VISIBLE : View.INVISIBLE);
                loading_progress_bar.setVisibility(View.INVISIBLE);
                adapter.setList(pictures);
                // On a pick, the static listener (if any) receives the URL and bitmap. The URL is
                // also returned as the "data" extra with RESULT_OK before finishing, so a listener
                // and a result-based caller both receive it.
                adapter.setOnFbPhotoListener(new OnFbPhotoListener() {
                    @Override
                    public void onPhotoSelected(String url, Bitmap bitmap) {
                        if (onFbPhotoListener != null) {
                            onFbPhotoListener.onPhotoSelected(url, bitmap);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("data", url);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });

    }

    public interface OnFbPhotoListener {
        void onPhotoSelected(String photoUrl, Bitmap photoBitmap);
    }

    /**
     * Forwards results to ParseFacebookUtils, so the Facebook login started in fetchAlbumList can
     * complete and reach its LogInCallback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the Graph picture endpoint for a photo id, appending the current token when one
     * exists and an empty token value otherwise.
     */
    private String getImageUrl(String pictureId) {
        return "https://graph.facebook.com/" + pictureId + "/picture?access_token="
                + ((AccessToken.getCurrentAccessToken() != null) ? AccessToken.getCurrentAccessToken().getToken() : "");
    }
}
