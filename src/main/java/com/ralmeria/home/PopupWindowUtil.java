/*
 * Shows a full-screen filter popup for choosing one category and, for some categories, amenity
 * options, and reports the choice to a FeedFilterListener. showFeedFilter inflates the layout and
 * builds a ViewHolder that owns a SearchParam starting at category -1 with every flag false. The
 * category radio group sets the category and which amenity checkboxes are visible, and each
 * checkbox writes its own flag. The search and cancel texts dismiss the popup and call the
 * listener. Analytics events are sent when the popup opens and when it is cancelled or searched.
 */
package com.ralmeria.home;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralmeria.R;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.NFontLoader;

public class PopupWindowUtil {
    /**
     * The listener may be null, in which case the buttons only dismiss the popup and send
     * analytics. Each call builds a new popup and a new SearchParam, so nothing carries over from
     * a previous opening.
     */
    public static void showFeedFilter(Activity activity, View parent, final FeedFilterListener listener) {
        MainApplication.sendForAnalysis("MapPOIFilterOpened", "Map POI Filter Opened",
                Long.toString(System.currentTimeMillis()));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.feed_filter_dialog, null);
        // -1 is MATCH_PARENT for both width and height, so the popup fills the available size.
        final PopupWindow popup = new PopupWindow(layout, -1, -1);
        final ViewHolder viewHolder = new ViewHolder(layout);
        viewHolder.cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, so the popup is already closed whatever
                // the listener does.
                popup.dismiss();
                if (listener != null)
                    listener.onCancel();
                MainApplication.sendForAnalysis("MapPOIFilterCanceled", "Map POI Filter Canceled",
                        Long.toString(System.currentTimeMillis()));
            }
        });
        viewHolder.searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // The listener gets the holder's own SearchParam object, holding whatever category
                // and flags were chosen when Search was tapped. With no category picked, its
                // categoryId is still -1.
                if (listener != null)
                    listener.onSearch(viewHolder.searchParam);
                MainApplication.sendForAnalysis("MapPOIFilterSearchClicked",
                        "Map POI Filter Search Clicked",Long.toString(System.currentTimeMillis()));
            }
        });
        viewHolder.categoriesRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio maps to a fixed category index from 0 to 9 and a set of visible
                // amenities: index 0 shows water bowls only, 3 shows water bowls and treats, 4
                // shows all five, and the rest show none. A checked id outside these cases, such
                // as -1 when the group is cleared, leaves the search parameters as they were.
                switch (checkedId) {
                    case R.id.dog_park_outdoors_rb:
                        disableAmenities(viewHolder, 0, false, false, true, false,
                                false);
                        break;
                    case R.id.vet_services_rb:
                        disableAmenities(viewHolder, 1, false, false, false, false,
                                false);
                        break;
                    case R.id.pet_supplies_rb:
                        disableAmenities(viewHolder, 2, false, false, false, false,
                                false);
                        break;
                    case R.id.shopping_business_rb:
                        disableAmenities(viewHolder, 3, false, false, true, true,
                                false);
                        break;
                    case R.id.bars_restaurants_rb:
                        disableAmenities(viewHolder, 4, true, true, true, true,
                                true);
                        break;
                    case R.id.hotels_rb:
                        disableAmenities(viewHolder, 5, false, false, false, false,
                                false);
                        break;
                    case R.id.apt_buildings_rb:
                        disableAmenities(viewHolder, 6, false, false, false, false,
                                false);
                        break;
                    case R.id.day_care_grooming_rb:
                        disableAmenities(viewHolder, 7, false, false, false, false,
                                false);
                        break;
                    case R.id.rescue_shelter_rb:
                        disableAmenities(viewHolder, 8, false, false, false, false,
                                false);
                        break;
                    case R.id.dog_walkers_rb:
                        disableAmenities(viewHolder, 9, false, false, false, false,
                                false);
                        break;
                }
            }
        });
        // Each checkbox writes only its own flag. Boxes unchecked by initChecked also fire these
        // listeners, writing false again, which matches the reset done in disableAmenities.
        viewHolder.dogsAllowedIndoorsCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                viewHolder.searchParam.dogsAllowedIndoors = isChecked;
            }
        });
        viewHolder.dogsFriendlyPatioCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                viewHolder.searchParam.dogsFriendlyPatio = isChecked;
            }
        });
        viewHolder.waterBowlsCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                viewHolder.searchParam.waterBowls = isChecked;
            }
        });
        viewHolder.treatsCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                viewHolder.searchParam.treats = isChecked;
            }
        });
        viewHolder.coveredSeatingCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                viewHolder.searchParam.coveredSeating = isChecked;
            }
        });

        // Anchors the popup below parent.
        popup.showAsDropDown(parent);
    }

    // Sets the category, clears all amenity flags and shows only the amenity checkboxes allowed for it.
    private static void disableAmenities(ViewHolder viewHolder, int categoryId, boolean
            dogsAllowedIndoors, boolean
            dogsFriendlyPatio, boolean
            waterBowls, boolean
            treats, boolean
            coveredSeating) {
        // Resetting every flag, not only the hidden ones, means a category switch always starts
        // with no amenities chosen. For example, if treats is checked under index 4 and index 0 is
        // then chosen, treats ends up false even though its box is now hidden.
        viewHolder.searchParam.categoryId = categoryId;
        viewHolder.searchParam.dogsAllowedIndoors = false;
        viewHolder.searchParam.dogsFriendlyPatio = false;
        viewHolder.searchParam.waterBowls = false;
        viewHolder.searchParam.treats = false;
        viewHolder.searchParam.coveredSeating = false;
        // Unchecks the boxes so their display matches the flags just cleared.
        viewHolder.initChecked(false);
        // The whole amenities container is hidden when the category allows none, as for index 1.
        boolean showAmenities = dogsAllowedIndoors || dogsFriendlyPatio || waterBowls ||
                treats || coveredSeating;
        viewHolder.amenitiesLl.setVisibility(showAmenities ? View.VISIBLE : View.GONE);
        viewHolder.dogsAllowedIndoorsCb.setVisibility(dogsAllowedIndoors ? View.VISIBLE : View
                .GONE);
        viewHolder.dogsFriendlyPatioCb.setVisibility(dogsFriendlyPatio ? View.VISIBLE : View
                .GONE);
        viewHolder.waterBowlsCb.setVisibility(waterBowls ? View.VISIBLE : View.GONE);
        viewHolder.treatsCb.setVisibility(treats ? View.VISIBLE : View.GONE);
        viewHolder.coveredSeatingCb.setVisibility(coveredSeating ? View.VISIBLE : View.GONE);
    }

    /**
     * Filter values passed to onSearch. categoryId -1 is the value before any category is picked,
     * and a flag is true only for a checkbox checked after the last category change.
     */
    public static class SearchParam {
        public int categoryId = -1;

        /**
         * Stays null unless given to the two-argument constructor.
         */
        public String searchText = null;

        public boolean dogsAllowedIndoors = false;
        public boolean dogsFriendlyPatio = false;
        public boolean waterBowls = false;
        public boolean treats = false;
        public boolean coveredSeating = false;

        public SearchParam(int categoryId) {
            this.categoryId = categoryId;
            this.searchText = null;
        }

        public SearchParam(int categoryId, String searchText) {
            this.categoryId = categoryId;
            this.searchText = searchText;
        }

        /**
         * True when any of the five amenity flags is set, regardless of category.
         */
        public boolean isAnyFlagSet() {
            return dogsAllowedIndoors || dogsFriendlyPatio || waterBowls || treats || coveredSeating;
        }

        @Override
        public String toString() {
            // Lists every field and quotes searchText, so a null searchText prints as 'null'
            // inside quotes.
            return "SearchParam{" +
                    "categoryId=" + categoryId +
                    ", searchText='" + searchText + '\'' +
                    ", dogsAllowedIndoors=" + dogsAllowedIndoors +
                    ", dogsFriendlyPatio=" + dogsFriendlyPatio +
                    ", waterBowls=" + waterBowls +
                    ", treats=" + treats +
                    ", coveredSeating=" + coveredSeating +
                    '}';
        }
    }

    /**
     * Callback for the popup's two exits; one of its methods runs per button tap, after the popup
     * is dismissed.
     */
    public interface FeedFilterListener {
        void onCancel();
        void onSearch(SearchParam searchParam);
    }

    /**
     * Looks up every view of the popup layout once, applies fonts, and owns the SearchParam that
     * the listeners in showFeedFilter write into. There is one holder per popup.
     */
    private static class ViewHolder {
        public TextView cancelTv;
        public TextView titleTv;
        public TextView searchTv;
        public TextView categoriesTv;
        public RadioGroup categoriesRg;
        public RadioButton dogParkOutdoorsRb;
        public RadioButton vetServicesRb;
        public RadioButton petSuppliesRb;
        public RadioButton shoppingBusinessRb;
        public RadioButton barsRestaurantsRb;
        public RadioButton hotelsRb;
        public RadioButton aptBuildingsRb;
        public RadioButton dayCareGroomingRb;
        public RadioButton rescueShelterRb;
        public RadioButton dogWalkersRb;
        public TextView amenitiesTv;
        public LinearLayout amenitiesLl;

        public CheckBox dogsAllowedIndoorsCb;
        public CheckBox dogsFriendlyPatioCb;
        public CheckBox waterBowlsCb;
        public CheckBox treatsCb;
        public CheckBox coveredSeatingCb;

        /**
         * Mutable filter state for this popup: the radio and checkbox listeners write it, and the
         * search button hands it to the listener.
         */
        public SearchParam searchParam;

        public ViewHolder(View layout) {
            cancelTv = (TextView) layout.findViewById(R.id.cancel_tv);
            titleTv = (TextView) layout.findViewById(R.id.title_tv);
            searchTv = (TextView) layout.findViewById(R.id.search_tv);
            categoriesTv = (TextView) layout.findViewById(R.id.categories_tv);
            categoriesRg = (RadioGroup) layout.findViewById(R.id.categories_rg);
            dogParkOutdoorsRb = (RadioButton) layout.findViewById(R.id.dog_park_outdoors_rb);
            vetServicesRb = (RadioButton) layout.findViewById(R.id.vet_services_rb);
            petSuppliesRb = (RadioButton) layout.findViewById(R.id.pet_supplies_rb);
            shoppingBusinessRb = (RadioButton) layout.findViewById(R.id.shopping_business_rb);
            barsRestaurantsRb = (RadioButton) layout.findViewById(R.id.bars_restaurants_rb);
            hotelsRb = (RadioButton) layout.findViewById(R.id.hotels_rb);
            aptBuildingsRb = (RadioButton) layout.findViewById(R.id.apt_buildings_rb);
            dayCareGroomingRb = (RadioButton) layout.findViewById(R.id.day_care_grooming_rb);
            rescueShelterRb = (RadioButton) layout.findViewById(R.id.rescue_shelter_rb);
            dogWalkersRb = (RadioButton) layout.findViewById(R.id.dog_walkers_rb);
            amenitiesTv = (TextView) layout.findViewById(R.id.amenities_tv);
            amenitiesLl = (LinearLayout) layout.findViewById(R.id.amenities_ll);

            dogsAllowedIndoorsCb = (CheckBox) layout.findViewById(R.id.dogs_allowed_indoors_cb);
            dogsFriendlyPatioCb = (CheckBox) layout.findViewById(R.id.dogs_friendly_patio_cb);
            waterBowlsCb = (CheckBox) layout.findViewById(R.id.water_bowls_cb);
            treatsCb = (CheckBox) layout.findViewById(R.id.treats_cb);
            coveredSeatingCb = (CheckBox) layout.findViewById(R.id.covered_seating_cb);

            // Uses three weights: semibold for the title, medium for the section headers, and
            // regular for the buttons and every radio and checkbox.
            NFontLoader.setSofiaSemiBoldTypeface(titleTv);
            NFontLoader.setSofiaMediumTypeface(categoriesTv, amenitiesTv);
            NFontLoader.setSofiaRegularTypeface(cancelTv, searchTv, dogParkOutdoorsRb,
                    vetServicesRb, petSuppliesRb, shoppingBusinessRb, barsRestaurantsRb, hotelsRb,
                    aptBuildingsRb,
                    dayCareGroomingRb,
                    dogsAllowedIndoorsCb,
                    dogsFriendlyPatioCb,
                    waterBowlsCb,
                    coveredSeatingCb,
                    rescueShelterRb,
                    dogWalkersRb,
                    treatsCb);
            // Starts with no category (-1) and all flags false until a radio is chosen.
            searchParam = new SearchParam(-1);
        }

        /**
         * Sets all five checkboxes, visible or not; each change fires that box's listener in
         * showFeedFilter.
         */
        private void initChecked(boolean isChecked) {
            dogsAllowedIndoorsCb.setChecked(isChecked);
            dogsFriendlyPatioCb.setChecked(isChecked);
            waterBowlsCb.setChecked(isChecked);
            treatsCb.setChecked(isChecked);
            coveredSeatingCb.setChecked(isChecked);
        }
    }
}
