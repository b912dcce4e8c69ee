/*
 * Shows the current user's pack as a grid of dog-and-owner cards, lets the user pick owners, and
 * returns the picks to the caller as the activity result. onCreate reads the launch extras and
 * gives any preselected owner ids to the adapter. It then loads the user info, whose callback
 * starts fetchPackInfo. When an event id is present, fetchAttendeesList also collects the users
 * already accepted, invited or hosting; the grid shows them checked and will not toggle them. Pack
 * results are filtered, added to the adapter and used to look up each owner's other dogs. The
 * adapter owns the selected id list, and the selectAll flag follows it through SelectionListener.
 */
package com.ralmeria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.model.Dog;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.model.UserSelection;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.BaseArrayAdapter;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.viewHelpers.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;

import java.util.ArrayList;
import java.util.List;

/**
 * Asynchronous callbacks below check loadingPb before touching views. unbind sets it to null, so
 * results that arrive after the bindings are cleared are dropped.
 */
public class NFriendSelectorActivity extends NBaseNotiActivity {

    /**
     * Fixed request code exposed for callers that start this screen for a result.
     */
    public final static int FRIEND_SELECTOR_ACTIVITY = 2019;

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.done_btn)
    Button doneBtn;
    @BindView(R.id.select_all_iv)
    ImageView selectAllIv;
    @BindView(R.id.generic_gv)
    GridView genericGv;
    @BindView(R.id.empty_tv)
    TextView emptyTv;
    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;

    /**
     * Its userInfoObjectId is the key used to fetch UserInfo when the cached copy has no myPacks
     * relation.
     */
    private User user;
    private MyPackGridAdapter myPackGridAdapter;
    /**
     * Object ids of users already accepted, invited or hosting the event. Only fetchAttendeesList
     * fills it, and it stays empty when no event id was passed. The adapter reads it to draw those
     * users as checked, and the click handler reads it to refuse toggling them.
     */
    private ArrayList<String> invitedOrAcceptedUsers = new ArrayList<>();
    private String eventObjectId;
    /**
     * True when the adapter last reported that everything selectable is selected. The listener
     * sets it and onSelectAllClicked flips it.
     */
    private boolean selectAll = false;
    /**
     * Every dog of the pack owners, from the second query in fetchAllForSecondDogIfNeeded. While
     * this is null, each pack load runs that query again.
     */
    private List<Dog> dogs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.n_friend_selector_activity);
        ButterKnife.bind(this);

        // These keys must match the ones written by getIntent(Context, ...) below. A missing
        // selectionEnabled becomes false, which hides the check marks and makes
        // stripUnselectedIfRequired keep only the preselected owners.
        String title = getIntent().getStringExtra("title");
        eventObjectId = getIntent().getStringExtra("eventObjectId");
        ArrayList<UserSelection> userSelections = getIntent().getParcelableArrayListExtra("userSelections");
        boolean selectionEnabled = getIntent().getBooleanExtra("selectionEnabled", false);

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaMediumTypeface(doneBtn);
        NFontLoader.setSofiaRegularTypeface(emptyTv);

        user = new User(this);

        // The adapter reports each selection change here, so the select-all icon and the selectAll
        // flag stay in step with the adapter's own list.
        myPackGridAdapter = new MyPackGridAdapter(this, R.layout.n_friend_selector_item, new ArrayList<ParseObject>(), new SelectionListener() {
            @Override
            public void onSelectChange(boolean selectedAllStatus, ArrayList<String> selectedIds) {
                selectAllIv.setImageResource(selectedAllStatus ? R.drawable.select_all_active : R.drawable.select_all_normal);
                selectAll = selectedAllStatus;
            }
        });

        titleTv.setText(TextUtils.isEmpty(title) ? getString(R.string.Invite_Friends) : title);
        // This must run before any pack load, because stripUnselectedIfRequired reads these
        // preselected ids when results arrive.
        myPackGridAdapter.setSelection(selectionEnabled, UserSelection.getIds(userSelections));
        genericGv.setAdapter(myPackGridAdapter);
        genericGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid items are pack dog objects, but selection is keyed by the owner's object
                // id. Two pack dogs of the same owner therefore check and uncheck together.
                String ownerId = myPackGridAdapter.getItem(position).getParseObject("owner").getObjectId();
                if (invitedOrAcceptedUsers.contains(ownerId)) {
                    Toast.makeText(NFriendSelectorActivity.this, "Already invited", Toast.LENGTH_SHORT).show();
                } else {
                    myPackGridAdapter.toggleSelection(ownerId, invitedOrAcceptedUsers);
                }
            }
        });

        // The spinner stays up until the pack query finishes. If fetching UserInfo fails first, it
        // stays up.
        loadingPb.setVisibility(View.VISIBLE);

        // The pack fetch starts whether or not this load reports an error. fetchPackInfo itself
        // fetches UserInfo when the cached copy is unusable.
        LocalUser.getInstance().loadUserInfo(new User(this), new LocalUser.UserInfoListener() {
            @Override
            public void onUserInfoLoaded(ParseObject userInfo, ParseException e) {
                fetchPackInfo();
            }
        });

        // Without an event id no attendee lookup runs, so every pack owner can be toggled.
        if (!TextUtils.isEmpty(eventObjectId)) {
            fetchAttendeesList(eventObjectId);
        }

        MainApplication.sendForAnalysis("FriendSelectorOpened", "Friend Selector Opened", Long.toString(System.currentTimeMillis()));
    }

    /**
     * Builds the launch intent. The extra keys here are the ones onCreate reads back.
     */
    public static Intent getIntent(Context context, String title, String eventObjectId, ArrayList<UserSelection> userSelections, boolean selectionEnabled) {
        Intent intent = new Intent(context, NFriendSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("eventObjectId", eventObjectId);
        intent.putExtra("userSelections", userSelections);
        intent.putExtra("selectionEnabled", selectionEnabled);
        return intent;
    }

    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        finish();
    }

    @OnClick(R.id.done_btn)
    public void onDoneClicked() {
        // The results are written onto the launch intent itself. The caller gets that same intent
        // back, with "selections" holding owner ids and "userSelections" holding owner and
        // pack-item pairs.
        ArrayList<String> selectedIds = myPackGridAdapter.getSelectedIds();
        getIntent().putExtra("selections", selectedIds);
        getIntent().putExtra("userSelections", myPackGridAdapter.getUserSelections());
        // The screen closes only when at least one owner is selected; otherwise it shows a toast
        // and stays open.
        if (selectedIds != null && selectedIds.size() > 0) {
            setResult(Activity.RESULT_OK, getIntent());
            finish();
            MainApplication.sendForAnalysis("FriendsSelected", "Friends Selected", Long.toString(System.currentTimeMillis()));
        } else {
            Toast.makeText(NFriendSelectorActivity.this, "Please select friends", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.select_all_iv)
    public void onSelectAllClicked() {
        // The flag is flipped first, and its new value is what the adapter applies. The adapter's
        // listener then writes the same value back to selectAll.
        myPackGridAdapter.select(selectAll = !selectAll, invitedOrAcceptedUsers);
    }

    /**
     * Follows one of two paths. If no cached user info or no myPacks relation is available, it
     * fetches UserInfo by id, caches it and calls itself again. That recursion stops once the
     * cache holds the relation, and it also stops silently if the fetch fails. Otherwise it
     * queries the pack dogs through the relation and fills the grid.
     */
    private void fetchPackInfo() {
        ParseObject parseObject = LocalUser.getInstance().getUserInfo();
        ParseRelation<Dog> relation;
        if (parseObject == null || (relation = parseObject.getRelation("myPacks")) == null) {
            ParseQueryExecutor.getExecutor(this).execute("fetchPackInfo.userInfo", "UserInfo", user.userInfoObjectId, new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        LocalUser.getInstance().setUserInfo(object);
                        fetchPackInfo();
                    }
                }
            });
        } else {
            // Clearing first keeps a repeated call from adding the pack twice.
            myPackGridAdapter.clear();
            loadingPb.setVisibility(View.VISIBLE);
            ParseQuery<Dog> query = relation.getQuery();
            // Including owner fills the owner objects read by the cards, the filters and the
            // selection code, with no fetch per card.
            query.include("owner");
            query.orderByDescending("ownerName");
            query.addAscendingOrder("createdAt");
            ParseQueryExecutor.getExecutor(this).executeDog("fetchPackInfo", query, new FindCallback<Dog>() {
                @Override
                public void done(List<Dog> dogs, ParseException e) {
                    // Stops when the bindings have been cleared or isActivityFinished reports
                    // true.
                    if (loadingPb == null || isActivityFinished()) {
                        return;
                    }
                    if (e == null) {
                        if (dogs != null) {
                            // Filtering comes first so that only owners still shown are sent to
                            // the second-dog query and added to the grid.
                            stripUnselectedIfRequired(dogs, myPackGridAdapter.selectionEnabled);
                            fetchAllForSecondDogIfNeeded(dogs);
                            myPackGridAdapter.addAll(dogs);
                        }
                    } else {
                        e.printStackTrace();
                    }
                    loadingPb.setVisibility(View.GONE);
                    // INVISIBLE hides the empty message but keeps its layout space.
                    emptyTv.setVisibility(myPackGridAdapter.getCount() > 0 ? View.INVISIBLE : View.VISIBLE);
                }
            });
        }
    }

    /**
     * Runs in two steps. First it fetches the event with its Host included. Then it runs one OR
     * query over the Accepted relation, the Invited relation and the host's UserInfo row, and
     * stores the object ids it gets back in invitedOrAcceptedUsers.
     */
    public void fetchAttendeesList(String eventObjectId) {
        ParseQuery<ParseObject> eventQuery = new ParseQuery<>("Event");
        eventQuery.include("Host");
        eventQuery.getInBackground(eventObjectId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject eventObject, ParseException e) {
                if (loadingPb == null || isActivityFinished()) {
                    return;
                }
                if (e == null) {
                    loadingPb.setVisibility(View.VISIBLE);
                    ParseQuery<ParseObject> isAcceptedQuery = eventObject.getRelation("Accepted").getQuery();
                    ParseQuery<ParseObject> isInvitedQuery = eventObject.getRelation("Invited").getQuery();
                    List<ParseQuery<ParseObject>> queryList = new ArrayList<>();
                    queryList.add(isAcceptedQuery);
                    queryList.add(isInvitedQuery);
                    ParseObject creator = eventObject.getParseObject("Host");
                    // With no Host set, only the accepted and invited users are blocked.
                    if (creator != null) {
                        // The host also counts as already invited
                        ParseQuery<ParseObject> isCreatorQuery = ParseQuery.getQuery("UserInfo");
                        isCreatorQuery.whereEqualTo("objectId", creator.getObjectId());
                        queryList.add(isCreatorQuery);
                    }

                    ParseQuery<ParseObject> guestUserQuery = ParseQuery.or(queryList);
                    guestUserQuery.findInBackground(new FindCallback<ParseObject>() {
                        public void done(List<ParseObject> objects, ParseException e) {
                            // This inner callback checks only the bindings before touching views.
                            if (loadingPb == null) {
                                return;
                            }
                            loadingPb.setVisibility(View.GONE);
                            // The list is rebuilt from scratch. A null result leaves it empty, so
                            // no owner is blocked.
                            invitedOrAcceptedUsers.clear();
                            if (objects != null) {
                                for (ParseObject user : objects) {
                                    invitedOrAcceptedUsers.add(user.getObjectId());
                                }
                            }
                            // A redraw makes the check marks of already-invited owners appear on
                            // cards that are already shown.
                            myPackGridAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    e.printStackTrace();
                    // A failed event fetch shows the empty message even when pack cards are
                    // already present.
                    emptyTv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Queries DogInfo for every dog owned by the pack's owners, then gives the result to the
     * adapter for getSecondaryDog. For example, if the pack holds dog A of owner X and X also owns
     * B, the query returns A and B, and A's card can show B as its second dog.
     */
    private void fetchAllForSecondDogIfNeeded(List<Dog> dogs) {
        // Runs only until one query succeeds. A failed query leaves the field null, so the next
        // pack load tries again.
        if (this.dogs == null) {
            List<ParseObject> owners = new ArrayList<>(dogs.size());
            for (ParseObject myPack : dogs) {
                ParseObject owner = myPack.getParseObject("owner");
                owners.add(owner);
            }
            // An empty pack sends no query, so cards never show a second dog.
            if (owners.size() > 0) {
                ParseQuery<Dog> query = new ParseQuery<>("DogInfo");
                query.include("owner");
                query.whereContainedIn("owner", owners);
                query.findInBackground(new FindCallback<Dog>() {
                    @Override
                    public void done(List<Dog> dogs, ParseException e) {
                        if (e == null) {
                            // Results that arrive after unbind are dropped. The field stays null,
                            // so no later load reuses them.
                            if(loadingPb != null) {
                                NFriendSelectorActivity.this.dogs = dogs;
                                myPackGridAdapter.setDogs(NFriendSelectorActivity.this.dogs);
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
     * In read-only mode (selection disabled), removes every pack dog whose owner is not
     * preselected. For example, with preselected ids [X] and pack dogs owned by X and Y, Y's dogs
     * are removed from the list in place. When the adapter has no selected list, nothing is
     * removed. Every pack dog must have an owner.
     */
    private void stripUnselectedIfRequired(List<Dog> list, boolean selectionEnabled) {
        if (!selectionEnabled) {
            List<String> selectedIds = myPackGridAdapter.getSelectedIds();
            if (selectedIds != null && list != null) {
                List<ParseObject> itemsToRemove = new ArrayList<>();
                for (ParseObject po : list) {
                    ParseObject owner = po.getParseObject("owner");
                    if (!selectedIds.contains(owner.getObjectId())) {
                        itemsToRemove.add(po);
                    }
                }
                list.removeAll(itemsToRemove);
            }
        }
    }

    /**
     * Grid adapter over pack dog objects. It holds the selected owner ids and the second-dog list,
     * and reads the activity's invitedOrAcceptedUsers when drawing check marks.
     */
    public class MyPackGridAdapter extends BaseArrayAdapter<ParseObject> {

        private ImageLoader imageLoader;
        /**
         * Null until setSelection gives it a list or the first toggle or select creates one.
         */
        private ArrayList<String> selectedIds;
        private boolean selectionEnabled;
        private List<Dog> dogs = null;
        private SelectionListener selectionListener;

        public MyPackGridAdapter(Context context, int viewRes, ArrayList<ParseObject> itms, SelectionListener selectionListener) {
            super(context, viewRes, itms);
            this.selectionListener = selectionListener;
            imageLoader = ImageLoader.getInstance();
        }

        public void setDogs(List<Dog> dogs) {
            this.dogs = dogs;
        }

        /**
         * Keeps the given list itself rather than a copy, so later toggles change the caller's
         * list.
         */
        public void setSelection(boolean selectionEnabled, final ArrayList<String> selectedIds) {
            this.selectionEnabled = selectionEnabled;
            this.selectedIds = selectedIds;
        }

        /**
         * Returns false when either the list or the id is null.
         */
        private boolean isSelected(String userObjectId) {
            return selectedIds != null && userObjectId != null && selectedIds.contains(userObjectId);
        }

        /**
         * Adds the id if absent and removes it if present, then tells the listener whether
         * everything counts as selected. It reports true when every card's owner is selected or
         * already invited (the invited ids may also hold the host, who has no card).
         */
        public void toggleSelection(String selectedId, ArrayList<String> invitedIds) {
            if (selectedIds == null) {
                selectedIds = new ArrayList<>();
            }
            if (selectedIds.contains(selectedId)) {
                selectedIds.remove(selectedId);
            } else {
                selectedIds.add(selectedId);
            }

            if (selectionListener != null) {
                boolean allSelected = true;
                for (int i = 0; i < getCount(); i++) {
                    String ownerObjectId = getItem(i).getParseObject("owner").getObjectId();
                    allSelected &= selectedIds.contains(ownerObjectId) || invitedIds.contains(ownerObjectId);
                }
                selectionListener.onSelectChange(allSelected, selectedIds);
            }

            notifyDataSetChanged();
        }

        /**
         * With select true, adds the owner id of every card whose owner is not already invited or selected.
         * With select false, empties the list. It then redraws and reports the requested state to
         * the listener as given.
         */
        public void select(boolean select, ArrayList<String> invitedIds) {
            if (selectedIds == null) {
                selectedIds = new ArrayList<>();
            }

            for (int i = 0; i < getCount(); i++) {
                ParseObject item = getItem(i);
                ParseObject owner = item.getParseObject("owner");
                String ownerObjectId = owner.getObjectId();
                if (select) {
                    if (!invitedIds.contains(ownerObjectId) && !selectedIds.contains(ownerObjectId)) {
                        selectedIds.add(ownerObjectId);
                    }
                } else {
                    selectedIds.clear();
                }
            }

            notifyDataSetChanged();

            if (selectionListener != null) {
                selectionListener.onSelectChange(select, selectedIds);
            }
        }

        public ArrayList<String> getSelectedIds() {
            return selectedIds;
        }

        /**
         * For each selected id, every card whose owner id matches it, ignoring case, yields one
         * pairing of owner and pack item. An owner with two pack dogs therefore gives two entries,
         * and an id with no card gives none. The output order follows selectedIds.
         */
        public ArrayList<UserSelection> getUserSelections() {
            ArrayList<UserSelection> selectionList = new ArrayList<>();
            if(selectedIds != null){
                for(String selectedId : selectedIds) {
                    for (int i = 0; i < getCount(); i++) {
                        ParseObject packItem = getItem(i);
                        ParseObject parseUser = packItem.getParseObject("owner");
                        if (selectedId.equalsIgnoreCase(parseUser.getObjectId())) {
                            selectionList.add(new UserSelection(parseUser, packItem));
                        }
                    }
                }
            }

            return selectionList;
        }

        @Override
        protected void initView(ViewHolder view, int position) {
            final RelativeLayout thumb_rl = (RelativeLayout) view.getView(R.id.thumb_rl);
            final ImageView profile_pic_1_iv = (ImageView) view.getView(R.id.profile_pic_1_iv);
            final ImageView profile_pic_2_iv = (ImageView) view.getView(R.id.profile_pic_2_iv);
            final ImageView profile_pic_3_iv = (ImageView) view.getView(R.id.profile_pic_3_iv);
            TextView nameTitleTv = (TextView) view.getView(R.id.name_tv);
            final ImageView selection_iv = (ImageView) view.getView(R.id.selection_iv);

            NFontLoader.setSofiaRegularTypeface(nameTitleTv);

            ParseObject packItem = getItem(position);
            ParseObject parseUser = packItem.getParseObject("owner");

            // A card whose pack dog has no owner keeps whatever images, name and check state its
            // recycled view last had. Only the check mark's visibility is updated.
            if (parseUser != null) {

                ParseFile secondPic = parseUser.getParseFile("profileThumbnailFile");
                if (secondPic != null) {
                    imageLoader.displayImage(secondPic.getUrl(), profile_pic_3_iv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                        @Override
                        public ImageView getImageView() {
                            return profile_pic_3_iv;
                        }
                    });
                } else {
                    imageLoader.cancelDisplayTask(profile_pic_3_iv);
                    profile_pic_3_iv.setImageDrawable(null);
                }

                if (nameTitleTv != null) {
                    nameTitleTv.setText(packItem.getString("name") + " & " + parseUser.getString("firstname"));
                }

                ParseFile firstPic = packItem.getParseFile("profileThumbnailFile");
                if (firstPic != null) {
                    imageLoader.displayImage(firstPic.getUrl(), profile_pic_1_iv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                        @Override
                        public ImageView getImageView() {
                            return profile_pic_1_iv;
                        }
                    });
                } else {
                    imageLoader.cancelDisplayTask(profile_pic_1_iv);
                    profile_pic_1_iv.setImageDrawable(null);
                }

                Dog dog = getSecondaryDog(parseUser, packItem.getObjectId());

                // Both branches set the visibility and padding because views are recycled. Without
                // the reset, a card could keep the layout of the previous card drawn in that view.
                if (dog != null) {
                    profile_pic_2_iv.setVisibility(View.VISIBLE);
                    thumb_rl.setPadding(0, 0, 0, 0);
                    nameTitleTv.setText(packItem.getString("name") + ", " + dog.getName() + " & " + parseUser.getString("firstname"));

                    ParseFile thirdPic = dog.getParseFile("profileThumbnailFile");
                    if (thirdPic != null) {
                        imageLoader.displayImage(thirdPic.getUrl(), profile_pic_2_iv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                            @Override
                            public ImageView getImageView() {
                                return profile_pic_2_iv;
                            }
                        });
                    } else {
                        imageLoader.cancelDisplayTask(profile_pic_2_iv);
                        profile_pic_2_iv.setImageDrawable(null);
                    }

                } else {
                    profile_pic_2_iv.setVisibility(View.GONE);
                    // When the second image is hidden, the thumbnail container gets a right
                    // padding of padding_large.
                    int paddingRight = (int) profile_pic_2_iv.getResources().getDimension(R.dimen.padding_large);
                    thumb_rl.setPadding(0, 0, paddingRight, 0);
                }

                // Already-invited owners are drawn checked even though clicking them only shows a
                // toast.
                selection_iv.setImageResource(isSelected(parseUser.getObjectId()) || invitedOrAcceptedUsers.contains(parseUser.getObjectId()) ? R.drawable.btn_check_buttonless_on : R.drawable.btn_check_buttonless_off);
            }

            // Applied even when the owner is null.
            selection_iv.setVisibility(selectionEnabled ? View.VISIBLE : View.GONE);
        }

        /**
         * Returns the first dog in the list whose owner id matches this card's owner, ignoring
         * case, and whose own id differs from the card's dog. For an owner with dogs A, B and C,
         * A's card shows whichever of B or C comes first in the list. It returns null until the
         * second-dog query has filled the list.
         */
        private Dog getSecondaryDog(ParseObject packItemOwner, String packObjectId) {
            if (packItemOwner != null && packObjectId != null && dogs != null && dogs.size() > 0) {
                for (Dog dog : dogs) {
                    ParseObject secondDogOwner = dog.getParseObject("owner");
                    if (packItemOwner.getObjectId().equalsIgnoreCase(secondDogOwner.getObjectId()) && !dog.getObjectId().equalsIgnoreCase(packObjectId)) {
                        return dog;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Called by toggleSelection and select after every change to the selected ids.
     */
    private interface SelectionListener {
        void onSelectChange(boolean selectAll, ArrayList<String> selectedIds);
    }
}
