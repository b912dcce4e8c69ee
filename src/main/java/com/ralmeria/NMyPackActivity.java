/*
 * Shows the signed-in user's pack as a grid of dog-and-owner cards, read from the "myPacks"
 * relation on the cached UserInfo object, and lets the user re-sort, open an owner's profile or
 * remove a dog. fetchPackInfo builds and runs the query. If no UserInfo object is cached yet, it
 * first fetches one by id and then calls itself again. Each fetch clears the grid, and a counter
 * lets only the newest response fill MyPackGridAdapter. A static flag and the removal path both
 * reload the list by starting a fresh copy of this screen and finishing the current one.
 */
package com.ralmeria;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.home.HomeActivity;
import com.ralmeria.model.Dog;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.BaseArrayAdapter;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.utils.Utils;
import com.ralmeria.viewHelpers.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NMyPackActivity extends NBaseNotiActivity {
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.sort_tv)
    TextView sortTv;
    @BindView(R.id.generic_gv)
    GridView genericGv;
    @BindView(R.id.empty_tv)
    TextView emptyTv;
    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;
    @BindView(R.id.control_ll)
    LinearLayout controlLl;
    @BindView(R.id.sort_1_tv)
    TextView sort1Tv;
    @BindView(R.id.sort_2_tv)
    TextView sort2Tv;
    @BindView(R.id.sort_3_tv)
    TextView sort3Tv;

    private User user;
    /**
     * Points at whichever of the three sort option views is active, so onSortClicked can highlight
     * it and fetchPackInfo can update it.
     */
    private TextView sortTextView = sort1Tv;
    private MyPackGridAdapter myPackGridAdapter;

    private List<Dog> dogs = null;
    /**
     * Incremented once per relation query. Each query callback compares the number it captured
     * against this field and drops its response if they differ.
     */
    private int packFetchSeq;

    /**
     * Static, so it is shared across instances. Another screen can set it through
     * setListReloadRequiredOnResume, and the next onResume here then restarts the screen with a
     * fresh list.
     */
    private static boolean listReloadRequiredOnResume;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_my_pack_activity);
        ButterKnife.bind(this);
        // Field initializers run before ButterKnife.bind, so sort1Tv was still null when the field
        // was declared; assigning it again here makes it point at the bound view.
        sortTextView = sort1Tv;

        // loading the fonts!
        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaMediumTypeface(sortTv);
        NFontLoader.setSofiaRegularTypeface(emptyTv, sort1Tv, sort2Tv, sort3Tv);

        user = new User(this);
        // Starts with an empty list, and only fetchPackInfo's callback adds rows. Each row is a
        // DogInfo object whose "owner" pointer the query includes.
        myPackGridAdapter = new MyPackGridAdapter(NMyPackActivity.this, R.layout.n_my_pack_item, new ArrayList<ParseObject>());
        genericGv.setAdapter(myPackGridAdapter);
        genericGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ParseObject friendData = myPackGridAdapter.getItem(position);
                // If no owner is attached, no profile opens, but the analytics hit below is still
                // sent for every tap.
                ParseObject owner = ParseUtil.optParseObject(friendData, "owner");

                if (owner != null) {
                    String ownerObjectId = owner.getObjectId();
                    startActivity(FullProfileActivity.getIntent(view.getContext(), R.string.Pack_Member, ownerObjectId));
                }

                // Analytics Hit.
                MainApplication.sendForAnalysis("PackItemTapped","Pack Item Tapped", Long.toString(System.currentTimeMillis()));
            }
        });
        // A long press asks for confirmation before removing the dog. Returning true consumes the
        // event, so the ordinary click handler does not also fire.
        genericGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final ParseObject data = myPackGridAdapter.getItem(position);
                if (data != null) {
                    showPackDeleteDialog(view.getContext(), data);
                }
                return true;
            }
        });

        loadingPb.setVisibility(View.VISIBLE);
        fetchPackInfo(R.id.sort_1_tv);
        // Clearing the flag here means a flag that was set before this instance existed does not
        // make its own first onResume restart it again.
        setListReloadRequiredOnResume(false);


        // sending for analysis
        MainApplication.sendViewForAnalysis("packmembers.list");
    }

    @Override
    public void onResume() {
        // The flag is cleared before restarting so the new instance's onResume does not restart it
        // once more. The new instance runs onCreate and fetches the list from scratch.
        if (listReloadRequiredOnResume) {
            setListReloadRequiredOnResume(false);
            startActivity(NMyPackActivity.getIntent(this));
            finish();
            Utils.log("NMyPackActivity.onResume reloading list...");
        }

        super.onResume();
    }

    /**
     * Setting this to true makes the next onResume of this screen relaunch it.
     */
    public static void setListReloadRequiredOnResume(boolean value) {
        listReloadRequiredOnResume = value;
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, NMyPackActivity.class);
    }

    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        finish();
    }

    @OnClick(R.id.sort_tv)
    public void onSortClicked() {
        // Toggles the sort panel. On opening, all three options are first painted in the
        // unselected colors, then the one matching sortTextView is repainted blue with white text.
        // Reference equality works because sortTextView holds one of these same view objects.
        if (controlLl.getVisibility() != View.VISIBLE) {
            controlLl.setVisibility(View.VISIBLE);
            int blueMinor = getResources().getColor(R.color.blue_minor_trans);
            int whiteMinor = getResources().getColor(R.color.white_minor_trans);
            int grayDullColor = getResources().getColor(R.color.gray_text);

            sort1Tv.setBackgroundColor(whiteMinor);
            sort1Tv.setTextColor(grayDullColor);
            sort2Tv.setBackgroundColor(whiteMinor);
            sort2Tv.setTextColor(grayDullColor);
            sort3Tv.setBackgroundColor(whiteMinor);
            sort3Tv.setTextColor(grayDullColor);

            if (sort1Tv == sortTextView) {
                sort1Tv.setBackgroundColor(blueMinor);
                sort1Tv.setTextColor(Color.WHITE);
            } else if (sort2Tv == sortTextView) {
                sort2Tv.setBackgroundColor(blueMinor);
                sort2Tv.setTextColor(Color.WHITE);
            } else if (sort3Tv == sortTextView) {
                sort3Tv.setBackgroundColor(blueMinor);
                sort3Tv.setTextColor(Color.WHITE);
            }
        } else {
            controlLl.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.sort_1_tv)
    public void onSortOrder1Clicked() {
        // Each sort option refetches from the server rather than reordering the rows in memory,
        // since the order comes from the query.
        fetchPackInfo(R.id.sort_1_tv);
        MainApplication.sendForAnalysis("MyPackSortByDateAdded","My Pack Sort By Date Added", Long.toString(System.currentTimeMillis()));
    }

    @OnClick(R.id.sort_2_tv)
    public void onSortOrder2Clicked() {
        fetchPackInfo(R.id.sort_2_tv);
        MainApplication.sendForAnalysis("MyPackSortByDog","MyPackSortByDog", Long.toString(System.currentTimeMillis()));
    }

    @OnClick(R.id.sort_3_tv)
    public void onSortOrder3Clicked() {
        fetchPackInfo(R.id.sort_3_tv);
        MainApplication.sendForAnalysis("MyPackSortByOwner","My Pack Sort By Owner", Long.toString(System.currentTimeMillis()));
    }

    /**
     * Takes one of two paths. With a cached UserInfo that has a "myPacks" relation, it queries the
     * pack. Otherwise it falls through, fetches UserInfo by user.userInfoObjectId, caches it in
     * LocalUser and retries with the same sortId. sortId also decides which option sortTextView
     * marks.
     */
    private void fetchPackInfo(final int sortId) {
        ParseObject userInfoObject = LocalUser.getInstance().getUserInfo();

        if (userInfoObject != null) {
            ParseRelation<Dog> myPacks = userInfoObject.getRelation("myPacks");
            if (myPacks != null) {
                controlLl.setVisibility(View.GONE);
                // Example: tapping sort 2 and then sort 3 quickly gives sequence numbers n and
                // n+1. If the sort 2 reply arrives last, its fetchSeq no longer equals
                // packFetchSeq and it is dropped, so the grid never mixes two result sets or shows
                // an outdated order.
                final int fetchSeq = ++packFetchSeq;
                // The grid is emptied before the request, so old rows disappear while the spinner
                // shows.
                myPackGridAdapter.clear();
                loadingPb.setVisibility(View.VISIBLE);

                ParseQuery<Dog> query = myPacks.getQuery();
                // Including "owner" and "owner.secondDog" fetches those objects with each row, so
                // initView can read the owner's name, thumbnail and second dog without extra
                // requests. whereExists drops rows that have no owner.
                query.include("owner");
                query.whereExists("owner");
                query.include("owner.secondDog");

                // In the Parse SDK, orderByAscending and orderByDescending replace any earlier
                // ordering. This ownerName ordering therefore stays in effect only when sortId
                // matches none of the cases below.
                query.orderByDescending("ownerName");
                switch (sortId) {
                    case R.id.sort_1_tv:
                        sortTextView = sort1Tv;
                        query.orderByAscending("createdAt");
                        break;
                    case R.id.sort_2_tv:
                        sortTextView = sort2Tv;
                        query.orderByAscending("name");
                        break;
                    case R.id.sort_3_tv:
                        sortTextView = sort3Tv;
                        query.orderByDescending("ownerName");
                        break;
                    default:
                        break;
                }

                // The callback may arrive after the screen has closed or after a newer sort was
                // requested.
                ParseQueryExecutor.getExecutor(this).executeDog("fetchPackInfo",query, new FindCallback<Dog>() {
                    @Override
                    public void done(List<Dog> list, ParseException e) {
                        // the activity may have been finished while the query was running.
                        if (loadingPb == null || isActivityFinished() || fetchSeq != packFetchSeq) {
                            // loadingPb becomes null once unbind clears the bindings, so a null
                            // check detects that the views are gone. The sequence check drops
                            // superseded requests.
                            return;
                        }

                        loadingPb.setVisibility(View.GONE);
                        // The empty message shows whenever list is null or has no rows, whether or
                        // not e is set. Rows are added only on success.
                        emptyTv.setVisibility((list != null && list.size() > 0) ? View.INVISIBLE : View.VISIBLE);
                        if (e == null) {
                            if (list != null) {
                                myPackGridAdapter.addAll(list);
                            }
                        } else {
                            e.printStackTrace();
                        }
                    }
                });

                // Returning here keeps the relation path from also running the UserInfo fetch
                // below.
                return;
            }
        }


        // if we reach here. we do not have the userinfo object..

        ParseQueryExecutor.getExecutor(this).execute("fetchPackInfo.userInfo",
                "UserInfo",
                user.userInfoObjectId,
                new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if (e == null) {
                            // Caching the fetched object lets the retry take the relation path
                            // instead of fetching UserInfo again.
                            LocalUser.getInstance().setUserInfo(object);
                            fetchPackInfo(sortId);
                        } else {
                            e.printStackTrace();
                            // On failure the spinner is hidden and the empty message is shown, but
                            // only while the screen is still alive and bound.
                            if (loadingPb != null && !isActivityFinished()) {
                                loadingPb.setVisibility(View.GONE);
                                emptyTv.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
        );

    }

    private void fetchAllForSecondDogIfNeeded(List<Dog> list) {
        if (dogs == null) {
            List<ParseObject> parentObjects = new ArrayList<>(list.size());
            for (ParseObject item : list) {
                parentObjects.add(item.getParseObject("owner"));
            }

            if (parentObjects.size() > 0) {
                ParseQuery<Dog> dogQuery = new ParseQuery<>("DogInfo");
                dogQuery.include("owner");
                dogQuery.whereContainedIn("owner", parentObjects);
                dogQuery.findInBackground(new FindCallback<Dog>() {
                    @Override
                    public void done(List<Dog> list, ParseException e) {
                        if (e == null) {
                            // the activity may have been finished while the query was running.
                            if (loadingPb != null && !isActivityFinished()) {
                                dogs = list;
                                myPackGridAdapter.setDogs(dogs);
                                myPackGridAdapter.notifyDataSetChanged();
                            }
                        } else {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * An inner adapter that can reach the activity. Each row is a DogInfo object, and initView
     * fills the item layout from it and its included owner.
     */
    public class MyPackGridAdapter extends BaseArrayAdapter<ParseObject> {
        private List<Dog> dogs = null;
        private ImageLoader imageLoader = ImageLoader.getInstance();

        public MyPackGridAdapter(Context context, int layoutResourceId, ArrayList<ParseObject> data) {
            super(context, layoutResourceId, data);
        }

        public void setDogs(List<Dog> dogs) {
            this.dogs = dogs;
        }

        /**
         * Fills one card: profile_pic_1_iv shows the dog, profile_pic_3_iv the owner, and
         * profile_pic_2_iv the owner's second dog when there is one. Calls with a null URL still
         * go through the loader, so each recycled ImageView gets a new request for this row.
         */
        @Override
        protected void initView(ViewHolder holder, int position) {
            RelativeLayout thumbRl = (RelativeLayout) holder.getView(R.id.thumb_rl);
            final ImageView profilePic1Iv = (ImageView) holder.getView(R.id.profile_pic_1_iv);
            final ImageView profilePic2Iv = (ImageView) holder.getView(R.id.profile_pic_2_iv);
            final ImageView profilePic3Iv = (ImageView) holder.getView(R.id.profile_pic_3_iv);
            final TextView nameTv = (TextView) holder.getView(R.id.name_tv);

            NFontLoader.setSofiaRegularTypeface(nameTv);

            ParseObject dogInfo = getItem(position);

            ParseObject owner = dogInfo.getParseObject("owner");
            if (owner != null) {
                ParseFile parseFile = owner.getParseFile("profileThumbnailFile");
                if (parseFile != null) {
                    imageLoader.displayImage(parseFile.getUrl(), profilePic3Iv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                        @Override
                        public ImageView getImageView() {
                            return profilePic3Iv;
                        }
                    });
                } else {
                    imageLoader.displayImage(null, profilePic3Iv, UnivImgCfg.fullImgFadeDIO());
                }

                if (nameTv != null) {
                    // Example: dog "Rex" with owner "Ann" gives "Rex & Ann". If the owner has a
                    // second dog "Max", the text below is overwritten as "Rex, Max & Ann".
                    nameTv.setText(dogInfo.getString("name") + " & " + owner.getString("firstname"));
                }

                ParseFile parseFile1 = dogInfo.getParseFile("profileThumbnailFile");
                if (parseFile1 != null) {
                    imageLoader.displayImage(parseFile1.getUrl(), profilePic1Iv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                        @Override
                        public ImageView getImageView() {
                            return profilePic1Iv;
                        }
                    });
                } else {
                    imageLoader.displayImage(null, profilePic1Iv, UnivImgCfg.fullImgFadeDIO());
                }

                // secondDog arrives with the row because the query included owner.secondDog, so
                // its name and thumbnail need no further fetch.
                Dog secondaryDog = (Dog) owner.getParseObject("secondDog");
                if (secondaryDog != null) {
                    profilePic2Iv.setVisibility(View.VISIBLE);
                    thumbRl.setPadding(0,0,0,0);

                    nameTv.setText(dogInfo.getString("name") + ", " + secondaryDog.getName() + " & " + owner.getString("firstname"));

                    ParseFile parseFile2 = secondaryDog.getParseFile("profileThumbnailFile");
                    if (parseFile2 != null) {
                        imageLoader.displayImage(parseFile2.getUrl(), profilePic2Iv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                            @Override
                            public ImageView getImageView() {
                                return profilePic2Iv;
                            }
                        });
                    } else {
                        imageLoader.displayImage(null, profilePic2Iv, UnivImgCfg.fullImgFadeDIO());
                    }
                } else {
                    profilePic2Iv.setVisibility(View.GONE);
                    // With the second picture gone, a right padding of padding_large is applied.
                    // The two-dog branch resets padding to zero, so a recycled card never keeps
                    // the other layout.
                    thumbRl.setPadding(0,0,(int) profilePic2Iv.getResources().getDimension(R.dimen.padding_large),0);
                }
            }
        }

        private Dog getSecondaryDog(ParseObject owner, String dogInfoObjectId) {
            if (owner != null && dogInfoObjectId != null) {
                if (dogs != null && dogs.size() > 0) {
                    for (Dog item : dogs) {
                        ParseObject ownerItem = item.getParseObject("owner");
                        if (owner.getObjectId().equalsIgnoreCase(ownerItem.getObjectId())) {
                            if (!item.getObjectId().equalsIgnoreCase(dogInfoObjectId)) {
                                return item;
                            }
                        }
                    }
                }
            }

            return null;
        }
    }

    /**
     * Only the positive button acts; the negative button just closes the dialog.
     */
    private void showPackDeleteDialog(Context context, final ParseObject dogInfo) {
        new AlertDialog.Builder(context)
                .setTitle("Remove from My Pack!")
                .setMessage("Do you really want to remove this dog from my pack?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        removeFromPackCloud(dogInfo);
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Removal is done by the cloud function "packAction" with action "remove_from_pack". It names
     * the user's first dog as sender and the tapped DogInfo as receiver.
     */
    private void removeFromPackCloud(ParseObject receiverDogInfo) {
        showProgressDialog("Removing from pack...");
        Map<String, Object> params = new HashMap<>();
        params.put("senderDogObjectId", user.dog1InfoObjectId);
        params.put("receiverDogObjectId", receiverDogInfo.getObjectId());
        params.put("action", "remove_from_pack");

        ParseQueryExecutor.getExecutor(this).execute("removeFromPackCloud", "packAction", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                // The progress dialog is dismissed on both outcomes. On failure only the stack
                // trace is printed and the list is left unchanged.
                dismissProgressDialog();
                if (e == null) {
                    if (genericGv != null) {
                        Toast.makeText(genericGv.getContext(), "Dog removed from pack.", Toast.LENGTH_SHORT).show();
                    }

                    // Finishing and restarting with this activity's own launching Intent reloads
                    // the pack without the removed dog.
                    finish();
                    startActivity(NMyPackActivity.this.getIntent());
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        // When this screen is finishing and isMultipleActivitiesOpen reports false, HomeActivity
        // is started, so leaving here opens the home screen.
        if (isFinishing() && !isMultipleActivitiesOpen()) {
            startActivity(HomeActivity.getIntent(this));
        }
    }

    /**
     * Each call makes a new dialog and replaces the field, so dismissProgressDialog only reaches
     * the most recent one.
     */
    private void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog was created or the dialog is no longer showing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
