/*
 * Connects the widgets of a LocationActivity layout to the activity's fields and sends their
 * clicks to its handler methods. The constructor finds each required view under the given root
 * view. It casts the ones the activity keeps in typed fields and attaches a debouncing click
 * listener that calls the matching method on the target. Every view that gets a listener is also
 * stored in a field of this object, so unbind can detach it later. That includes the menu,
 * category and amenity entries, which have no field on the activity. unbind may run only once and
 * clears both the activity's fields and the listeners.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LocationActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; a null here is how unbind knows the bindings were
   * already cleared.
   */
  private LocationActivity target;

  /**
   * These fields keep a reference to every view that received a click listener, so unbind can
   * remove each listener even when the activity has no field for that view.
   */
  private View privacyFlipButtonView;
  private View searchStringCloseButtonView;
  private View dogsNearMeImageButtonView;
  private View searchCategoryNameCloseButtonView;
  private View searchPOIImageButtonView;
  private View myProfileImageButtonView;
  private View myLocationImageButtonView;
  private View locationMnuDailyMatchView;
  private View locationMnuWageView;
  private View locationMnuMsgAlertView;
  private View locationMnuMyPackView;
  private View locationMnuPackRequestView;
  private View locationMnuPlayInviteView;
  private View locationMnuMyProfileView;
  private View locationMnuInviteFriendsView;
  private View locationMnuBtnSettingView;
  private View locationSearchDogparkView;
  private View locationSearchVetserviceView;
  private View locationSearchPetSuppliesView;
  private View locationSearchShopBusinessView;
  private View locationSearchBarsRestaurantsView;
  private View locationSearchHotelsView;
  private View locationSearchAptBuildingsView;
  private View locationSearchDaycareView;
  private View dogsAllowedIndoorsTvView;
  private View dogsFriendlyPatioTvView;
  private View waterBowlsTvView;
  private View treatsTvView;
  private View coveredSeatingTvView;
  private View locationSearchBtnAddDogfriendsView;

  /**
   * Searches from the window's decor view, so any id in the activity's whole hierarchy can be
   * found. The content must already be set on the window, or the required lookups below fail.
   */
  public LocationActivity_ViewBinding(LocationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required: if the layout lacks one of these ids, Butter Knife throws an
   * exception whose message uses the description string. Fields assigned before the failing lookup
   * stay set on the target. Each clickable view goes through the same steps: find it, cast it if
   * it backs a field, store it here, then attach its listener.
   */
  public LocationActivity_ViewBinding(final LocationActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the error message when the lookup or the cast fails.
    view = Utils.findRequiredView(source, R.id.privacy_flip_image_button, "field 'privacyFlipButton' and method 'onPrivacyFlipButtonClicked'");
    // castView checks that the found view is an ImageButton, so a layout declaring another widget
    // type under this id fails here instead of at a later use.
    target.privacyFlipButton = Utils.castView(view, R.id.privacy_flip_image_button, "field 'privacyFlipButton'", ImageButton.class);
    privacyFlipButtonView = view;
    // The debouncing listener drops a click that arrives while an earlier debounced click is still
    // being handled, so a quick double tap calls the handler once. target is final so the
    // anonymous class can capture it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrivacyFlipButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_string_close_button, "field 'searchStringCloseButton' and method 'onSearchStringCloseButtonClicked'");
    target.searchStringCloseButton = Utils.castView(view, R.id.search_string_close_button, "field 'searchStringCloseButton'", Button.class);
    searchStringCloseButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchStringCloseButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.dogs_near_me_image_button, "field 'dogsNearMeImageButton' and method 'onDogsNearMeClicked'");
    target.dogsNearMeImageButton = Utils.castView(view, R.id.dogs_near_me_image_button, "field 'dogsNearMeImageButton'", ImageButton.class);
    dogsNearMeImageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDogsNearMeClicked();
      }
    });
    // The id location_img_search_close is bound to the field searchCategoryNameCloseButton and to
    // onLocationImageSearchClose; the binding goes by id alone, so the id and the names must be
    // kept paired when either is renamed.
    view = Utils.findRequiredView(source, R.id.location_img_search_close, "field 'searchCategoryNameCloseButton' and method 'onLocationImageSearchClose'");
    target.searchCategoryNameCloseButton = Utils.castView(view, R.id.location_img_search_close, "field 'searchCategoryNameCloseButton'", ImageButton.class);
    searchCategoryNameCloseButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationImageSearchClose();
      }
    });
    // The poi_search_filter_image_button id calls onPolicySearchFilterClicked. The pairing is
    // fixed here by id, and the handler name does not follow the id's wording.
    view = Utils.findRequiredView(source, R.id.poi_search_filter_image_button, "field 'searchPOIImageButton' and method 'onPolicySearchFilterClicked'");
    target.searchPOIImageButton = Utils.castView(view, R.id.poi_search_filter_image_button, "field 'searchPOIImageButton'", ImageButton.class);
    searchPOIImageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPolicySearchFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.my_bark_happy_image_button, "field 'myProfileImageButton' and method 'onMyRalmeRiaClicked'");
    target.myProfileImageButton = Utils.castView(view, R.id.my_bark_happy_image_button, "field 'myProfileImageButton'", ImageButton.class);
    myProfileImageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMyRalmeRiaClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.my_location_image_button, "field 'myLocationImageButton' and method 'myLocationClicked'");
    target.myLocationImageButton = Utils.castView(view, R.id.my_location_image_button, "field 'myLocationImageButton'", ImageButton.class);
    myLocationImageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.myLocationClicked();
      }
    });
    // These views have no click handler: findRequiredViewAsType finds and casts in one step, and
    // the activity's field is the only reference kept, since no listener needs removing later.
    target.searchNameEditText = Utils.findRequiredViewAsType(source, R.id.location_search_edit_search, "field 'searchNameEditText'", EditText.class);
    target.poiListView = Utils.findRequiredViewAsType(source, R.id.specific_location_search_list_view, "field 'poiListView'", ListView.class);
    // categorySearchLayout is typed as a plain View with no cast, so any widget under search_sv
    // meets this binding.
    target.categorySearchLayout = Utils.findRequiredView(source, R.id.search_sv, "field 'categorySearchLayout'");
    target.notificationsTextView = Utils.findRequiredViewAsType(source, R.id.notifications_text_view, "field 'notificationsTextView'", TextView.class);
    target.dogsNearbyTextView = Utils.findRequiredViewAsType(source, R.id.dogs_nearby_notification_text_view, "field 'dogsNearbyTextView'", TextView.class);
    target.wagCountTextView = Utils.findRequiredViewAsType(source, R.id.dogs_nearby_wagcount_text_view, "field 'wagCountTextView'", TextView.class);
    target.msgAlertCountTextView = Utils.findRequiredViewAsType(source, R.id.dogs_nearby_msgalertcount_text_view, "field 'msgAlertCountTextView'", TextView.class);
    target.packRequestCountTextView = Utils.findRequiredViewAsType(source, R.id.dogs_nearby_packrequestcount_text_view, "field 'packRequestCountTextView'", TextView.class);
    target.playInviteCountTextView = Utils.findRequiredViewAsType(source, R.id.dogs_nearby_playinvitecount_text_view, "field 'playInviteCountTextView'", TextView.class);
    target.matchcountTextView = Utils.findRequiredViewAsType(source, R.id.dogs_nearby_matchcount_text_view, "field 'matchcountTextView'", TextView.class);
    target.appVersionBtn = Utils.findRequiredViewAsType(source, R.id.app_version_btn, "field 'appVersionBtn'", Button.class);
    target.dummyIv = Utils.findRequiredViewAsType(source, R.id.dummy_iv, "field 'dummyIv'", ImageView.class);
    // From here on the views bind only a click method. The activity has no field for them, so the
    // field stored here is the only handle unbind has to detach each listener.
    view = Utils.findRequiredView(source, R.id.location_mnu_daily_match, "method 'onLocationMenuMatchClick'");
    locationMnuDailyMatchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationMenuMatchClick();
      }
    });
    // The wag, message alert, my pack, pack request, play invite and my profile entries map in
    // order to onLocationMenuItem0 through onLocationMenuItem5. Invite friends uses its own
    // method, and the settings button maps to onLocationMenuItem6. The activity tells the entries
    // apart only by which method is called.
    view = Utils.findRequiredView(source, R.id.location_mnu_wage, "method 'onLocationMenuItem0'");
    locationMnuWageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationMenuItem0();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_mnu_msg_alert, "method 'onLocationMenuItem1'");
    locationMnuMsgAlertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationMenuItem1();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_mnu_my_pack, "method 'onLocationMenuItem2'");
    locationMnuMyPackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationMenuItem2();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_mnu_pack_request, "method 'onLocationMenuItem3'");
    locationMnuPackRequestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationMenuItem3();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_mnu_play_invite, "method 'onLocationMenuItem4'");
    locationMnuPlayInviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationMenuItem4();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_mnu_my_profile, "method 'onLocationMenuItem5'");
    locationMnuMyProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationMenuItem5();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_mnu_invite_friends, "method 'onLocationMenuItemInvite'");
    locationMnuInviteFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationMenuItemInvite();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_mnu_btn_setting, "method 'onLocationMenuItem6'");
    locationMnuBtnSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationMenuItem6();
      }
    });
    // The category entries map one-to-one to onLocationSearchItem1 through onLocationSearchItem8.
    // For example, dogpark calls item 1, vet service item 2 and daycare item 8. Reordering the
    // layout does not change which method a given id calls.
    view = Utils.findRequiredView(source, R.id.location_search_dogpark, "method 'onLocationSearchItem1'");
    locationSearchDogparkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationSearchItem1();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_search_vetservice, "method 'onLocationSearchItem2'");
    locationSearchVetserviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationSearchItem2();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_search_pet_supplies, "method 'onLocationSearchItem3'");
    locationSearchPetSuppliesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationSearchItem3();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_search_shop_business, "method 'onLocationSearchItem4'");
    locationSearchShopBusinessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationSearchItem4();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_search_bars_restaurants, "method 'onLocationSearchItem5'");
    locationSearchBarsRestaurantsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationSearchItem5();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_search_hotels, "method 'onLocationSearchItem6'");
    locationSearchHotelsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationSearchItem6();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_search_apt_buildings, "method 'onLocationSearchItem7'");
    locationSearchAptBuildingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationSearchItem7();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_search_daycare, "method 'onLocationSearchItem8'");
    locationSearchDaycareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationSearchItem8();
      }
    });
    // The amenity entries map to onAmenitySearchItem1 through onAmenitySearchItem5 in the order
    // indoors, patio, water bowls, treats, covered seating.
    view = Utils.findRequiredView(source, R.id.dogs_allowed_indoors_tv, "method 'onAmenitySearchItem1'");
    dogsAllowedIndoorsTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAmenitySearchItem1();
      }
    });
    view = Utils.findRequiredView(source, R.id.dogs_friendly_patio_tv, "method 'onAmenitySearchItem2'");
    dogsFriendlyPatioTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAmenitySearchItem2();
      }
    });
    view = Utils.findRequiredView(source, R.id.water_bowls_tv, "method 'onAmenitySearchItem3'");
    waterBowlsTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAmenitySearchItem3();
      }
    });
    view = Utils.findRequiredView(source, R.id.treats_tv, "method 'onAmenitySearchItem4'");
    treatsTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAmenitySearchItem4();
      }
    });
    view = Utils.findRequiredView(source, R.id.covered_seating_tv, "method 'onAmenitySearchItem5'");
    coveredSeatingTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAmenitySearchItem5();
      }
    });
    // This is the last binding. If this id is missing, every earlier field on the target is
    // already set when the exception is thrown.
    view = Utils.findRequiredView(source, R.id.location_search_btn_add_dogfriends, "method 'onAddDogFriendlyPlaceButtonClicked'");
    locationSearchBtnAddDogfriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddDogFriendlyPlaceButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LocationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each field the constructor assigned on the activity so it no longer holds the view
    // hierarchy. Activity code that runs after unbind will find these fields null.
    target.privacyFlipButton = null;
    target.searchStringCloseButton = null;
    target.dogsNearMeImageButton = null;
    target.searchCategoryNameCloseButton = null;
    target.searchPOIImageButton = null;
    target.myProfileImageButton = null;
    target.myLocationImageButton = null;
    target.searchNameEditText = null;
    target.poiListView = null;
    target.categorySearchLayout = null;
    target.notificationsTextView = null;
    target.dogsNearbyTextView = null;
    target.wagCountTextView = null;
    target.msgAlertCountTextView = null;
    target.packRequestCountTextView = null;
    target.playInviteCountTextView = null;
    target.matchcountTextView = null;
    target.appVersionBtn = null;
    target.dummyIv = null;

    // Detaching each listener removes the view's path back to the target through the anonymous
    // listener class, and then the stored reference is dropped. These calls have no null checks,
    // which is sound because a constructed binding has set all thirty views.
    privacyFlipButtonView.setOnClickListener(null);
    privacyFlipButtonView = null;
    searchStringCloseButtonView.setOnClickListener(null);
    searchStringCloseButtonView = null;
    dogsNearMeImageButtonView.setOnClickListener(null);
    dogsNearMeImageButtonView = null;
    searchCategoryNameCloseButtonView.setOnClickListener(null);
    searchCategoryNameCloseButtonView = null;
    searchPOIImageButtonView.setOnClickListener(null);
    searchPOIImageButtonView = null;
    myProfileImageButtonView.setOnClickListener(null);
    myProfileImageButtonView = null;
    myLocationImageButtonView.setOnClickListener(null);
    myLocationImageButtonView = null;
    locationMnuDailyMatchView.setOnClickListener(null);
    locationMnuDailyMatchView = null;
    locationMnuWageView.setOnClickListener(null);
    locationMnuWageView = null;
    locationMnuMsgAlertView.setOnClickListener(null);
    locationMnuMsgAlertView = null;
    locationMnuMyPackView.setOnClickListener(null);
    locationMnuMyPackView = null;
    locationMnuPackRequestView.setOnClickListener(null);
    locationMnuPackRequestView = null;
    locationMnuPlayInviteView.setOnClickListener(null);
    locationMnuPlayInviteView = null;
    locationMnuMyProfileView.setOnClickListener(null);
    locationMnuMyProfileView = null;
    locationMnuInviteFriendsView.setOnClickListener(null);
    locationMnuInviteFriendsView = null;
    locationMnuBtnSettingView.setOnClickListener(null);
    locationMnuBtnSettingView = null;
    locationSearchDogparkView.setOnClickListener(null);
    locationSearchDogparkView = null;
    locationSearchVetserviceView.setOnClickListener(null);
    locationSearchVetserviceView = null;
    locationSearchPetSuppliesView.setOnClickListener(null);
    locationSearchPetSuppliesView = null;
    locationSearchShopBusinessView.setOnClickListener(null);
    locationSearchShopBusinessView = null;
    locationSearchBarsRestaurantsView.setOnClickListener(null);
    locationSearchBarsRestaurantsView = null;
    locationSearchHotelsView.setOnClickListener(null);
    locationSearchHotelsView = null;
    locationSearchAptBuildingsView.setOnClickListener(null);
    locationSearchAptBuildingsView = null;
    locationSearchDaycareView.setOnClickListener(null);
    locationSearchDaycareView = null;
    dogsAllowedIndoorsTvView.setOnClickListener(null);
    dogsAllowedIndoorsTvView = null;
    dogsFriendlyPatioTvView.setOnClickListener(null);
    dogsFriendlyPatioTvView = null;
    waterBowlsTvView.setOnClickListener(null);
    waterBowlsTvView = null;
    treatsTvView.setOnClickListener(null);
    treatsTvView = null;
    coveredSeatingTvView.setOnClickListener(null);
    coveredSeatingTvView = null;
    locationSearchBtnAddDogfriendsView.setOnClickListener(null);
    locationSearchBtnAddDogfriendsView = null;
  }
}
