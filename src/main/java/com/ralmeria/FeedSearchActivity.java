/*
 * Lets the user choose a category and a place for a feed search, then returns both to the caller.
 * The category comes either from a radio list, which also supplies a numeric id, or from free
 * text, which leaves the id at -1. The place arrives in two asynchronous steps: SearchHandler
 * passes location-field queries to onSearch, GooglePredictionRequest answers in the list overload
 * of onResponse, a tapped prediction starts a GooglePlaceRequest, and its answer lands in the
 * GooglePlace overload. selectedGooglePlace, selectedCategoryId and selectedCategory hold the
 * state that the Search button returns.
 */
package com.ralmeria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.adapter.GooglePredictionAdapter;
import com.ralmeria.retrofit.APIClient;
import com.ralmeria.retrofit.ApiInterface;
import com.ralmeria.retrofit.GooglePlaceRequest;
import com.ralmeria.retrofit.GooglePredictionRequest;
import com.ralmeria.retrofit.model.GooglePlace;
import com.ralmeria.retrofit.model.GooglePrediction;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.SearchHandler;

import java.util.ArrayList;
import java.util.List;

public class FeedSearchActivity extends NBaseActivity implements View.OnFocusChangeListener, SearchHandler.SearchListener, GooglePredictionRequest.GooglePredictionListener, GooglePredictionAdapter.PredictionClickListener, GooglePlaceRequest.GooglePlaceListener {

    //region Constants
    public static final int FEED_SEARCH_REQUEST_CODE = 1021;

    //endregion

    //region UIElements
    @BindView(R.id.search_tv)
    TextView searchTv;
    @BindView(R.id.search_sel_et)
    EditText searchSelEt;
    @BindView(R.id.current_loc_et)
    EditText currentLocEt;
    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;
    @BindView(R.id.empty_tv)
    TextView emptyTv;
    @BindView(R.id.generic_rv)
    RecyclerView genericRv;
    @BindView(R.id.categories_rg)
    RadioGroup categoriesRg;
    @BindView(R.id.category_sv)
    ScrollView categorySv;
    @BindView(R.id.location_rl)
    RelativeLayout locationRl;

    //endregion

    //region Variables
    private ApiInterface apiInterface;
    private SearchHandler searchHandler;
    private GooglePredictionRequest predictionRequest;
    private GooglePlaceRequest placeRequest;
    private GooglePredictionAdapter predictionAdapter;
    /**
     * Place chosen through the prediction flow, seeded from the launching intent; null means no
     * place is chosen.
     */
    private GooglePlace selectedGooglePlace = null;
    /**
     * Numeric category from the radio list, or -1 when the text was typed or no category is
     * chosen.
     */
    private int selectedCategoryId = -1;
    private String selectedCategory = null;
    //endregion


    //region Setup
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feed_search_activity);

        // Views are looked up under container_ll rather than under the whole window.
        ButterKnife.bind(this, findViewById(R.id.container_ll));
        NFontLoader.overrideFonts(categorySv, NFontLoader.getSofiaRegular(this));
        // Restores the choices passed in by getIntent, so reopening the screen shows the previous
        // search.
        selectedGooglePlace = getIntent().getParcelableExtra("selectedGooglePlace");
        selectedCategoryId = getIntent().getIntExtra("selectedCategoryId", -1);
        selectedCategory = getIntent().getStringExtra("selectedCategory");
        apiInterface = APIClient.getClient(this).create(ApiInterface.class);
        predictionRequest = new GooglePredictionRequest(apiInterface, this);
        placeRequest = new GooglePlaceRequest(apiInterface, this);
        predictionAdapter = new GooglePredictionAdapter(this);

        searchHandler = new SearchHandler(currentLocEt);
        searchHandler.setSearchListener(this);

        initUI();
        // Sets the search button's starting enabled state from the restored values.
        handleSearchEnable();
    }

    public static Intent getIntent(Context context, GooglePlace googlePlace, int selectedCategoryId, String selectedCategory) {
        Intent intent = new Intent(context, FeedSearchActivity.class);
        intent.putExtra("selectedGooglePlace", googlePlace);
        intent.putExtra("selectedCategoryId", selectedCategoryId);
        intent.putExtra("selectedCategory", selectedCategory);
        return intent;
    }
    //endregion

    //region UIActions
    @OnClick(R.id.cancel_tv)
    public void onCancelClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.search_tv)
    public void onSearchClicked() {
        // Returns the current choices under the same extra keys that getIntent reads, so a caller
        // can pass the result straight back when reopening the screen.
        Intent intent = new Intent();
        intent.putExtra("selectedGooglePlace", selectedGooglePlace);
        intent.putExtra("selectedCategoryId", selectedCategoryId);
        intent.putExtra("selectedCategory", selectedCategory);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void initUI() {

        genericRv.setLayoutManager(new LinearLayoutManager(this));
        genericRv.setAdapter(predictionAdapter);

        categoriesRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {

                // Maps each radio button to a display string and a numeric id from 0 to 9, for
                // example dog parks 0, vet services 1, hotels 5 and dog walkers 9.
                switch (checkId) {
                    case R.id.hotels_rb:
                        setSelectedCategory(R.string.ui_location_search_hotel, 5);
                        break;
                    case R.id.dog_park_outdoors_rb:
                        setSelectedCategory(R.string.ui_location_search_dogpark, 0);
                        break;
                    case R.id.pet_supplies_rb:
                        setSelectedCategory(R.string.ui_location_search_petsupplies, 2);
                        break;
                    case R.id.shopping_business_rb:
                        setSelectedCategory(R.string.ui_location_search_shop_business, 3);
                        break;
                    case R.id.bars_restaurants_rb:
                        setSelectedCategory(R.string.ui_location_search_bar_restaurant, 4);
                        break;
                    case R.id.vet_services_rb:
                        setSelectedCategory(R.string.ui_location_search_vetsevice, 1);
                        break;
                    case R.id.apt_buildings_rb:
                        setSelectedCategory(R.string.ui_location_search_apt_building, 6);
                        break;
                    case R.id.day_care_grooming_rb:
                        setSelectedCategory(R.string.ui_location_search_daycare, 7);
                        break;
                    case R.id.rescue_shelter_rb:
                        setSelectedCategory(R.string.ui_location_search_rescues_n_shelters, 8);
                        break;
                    case R.id.dog_walkers_rb:
                        setSelectedCategory(R.string.ui_location_search_dog_walkers, 9);
                        break;
                }
            }
        });

        currentLocEt.setOnFocusChangeListener(this);
        searchSelEt.setOnFocusChangeListener(this);
        searchSelEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = searchSelEt.getText().toString().trim();
                // Typed text keeps the radio id only while it still matches the chosen category
                // name, ignoring case. Example: after picking dog parks, appending a letter makes
                // the two values differ, so the id drops to -1.
                if (!value.equalsIgnoreCase(selectedCategory))
                    selectedCategoryId = -1;
                selectedCategory = value;
                handleSearchEnable();
            }
        });

        // Triggers the watcher above. A restored category whose text matches keeps its id; with no
        // category, the empty text does not match null, so the id becomes -1 and the category
        // becomes an empty string.
        searchSelEt.setText(selectedCategory);

        // The search listener is detached while the place name is written into the location field
        // and reattached afterward, so the programmatic text is not treated as a user search.
        searchHandler.clearSearchListener();
        currentLocEt.setText(selectedGooglePlace != null ? selectedGooglePlace.name : null);
        searchHandler.setSearchListener(this);
    }

    private void setSelectedCategory(int categoryNameResId, int selectedCategoryId) {
        // selectedCategory is set before the text, so the watcher sees matching text and keeps the
        // id assigned just below.
        selectedCategory = getString(categoryNameResId);
        this.selectedCategoryId = selectedCategoryId;
        searchSelEt.setText(selectedCategory);
        categorySv.setVisibility(View.GONE);

        // Closes the keyboard once a category is picked, since the category list is hidden at the
        // same time.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchSelEt.getWindowToken(), 0);

        handleSearchEnable();
    }

    private void handleSearchEnable() {
        // Searching needs either a category text or a chosen place; one of them is enough.
        boolean searchEnable = !TextUtils.isEmpty(selectedCategory) || selectedGooglePlace != null;
        searchTv.setEnabled(searchEnable);

    }

    /**
     * Flags any in-flight requests as canceled and drops them, so onSearch and onDestroy start
     * from no pending request.
     */
    private void cancelPendingRequests() {
        if (predictionRequest != null) {
            predictionRequest.setCanceled(true);
            predictionRequest = null;
        }
        if (placeRequest != null) {
            placeRequest.setCanceled(true);
            placeRequest = null;
        }
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        // Each call hides both panels, then shows the one belonging to the view whose focus
        // changed: categories for the category field, the location list for the location field.
        categorySv.setVisibility(View.GONE);
        locationRl.setVisibility(View.GONE);
        switch (view.getId()) {

            case R.id.search_sel_et:
                categorySv.setVisibility(View.VISIBLE);
                break;
            case R.id.current_loc_et:
                locationRl.setVisibility(View.VISIBLE);
                break;
        }
    }

    //endregion

    //region SearchHandlerMethods
    @Override
    public void onSearch(String queryStr) {
        // Each new query supersedes the previous one: old requests are flagged canceled before a
        // fresh prediction request is made.
        cancelPendingRequests();
        if (queryStr.length() > 0) {
            predictionRequest = new GooglePredictionRequest(apiInterface, this);
            predictionRequest.getGooglePredictions(queryStr);
            loadingPb.setVisibility(View.VISIBLE);
        } else {
            // An empty query clears the list through onResponse without a network call; the steps
            // that follow then show the list and hide the empty text.
            onResponse(new ArrayList<GooglePrediction>(), null);
        }
        genericRv.setVisibility(View.VISIBLE);
        emptyTv.setVisibility(View.GONE);
    }

    //endregion

    //region GooglePredictionListener
    @Override
    public void onResponse(List<GooglePrediction> list, String error) {
        // This overload, taking a prediction list, serves GooglePredictionListener. An error is
        // shown as a toast, and the list passed in still replaces the adapter's content.
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
        predictionAdapter.setList(list);
        // Reads the adapter's count after setList, so the empty text reflects what is actually
        // displayed.
        emptyTv.setVisibility(predictionAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        loadingPb.setVisibility(View.GONE);
    }
    //endregion

    //region PredictionClickListener
    @Override
    public void onPredictionClick(GooglePrediction prediction) {
        // Fetches the full place for the tapped prediction's id; the result arrives in the
        // GooglePlace overload of onResponse.
        placeRequest = new GooglePlaceRequest(apiInterface, this);
        placeRequest.getGooglePlace(prediction.placeId);
        loadingPb.setVisibility(View.VISIBLE);
        genericRv.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(currentLocEt.getWindowToken(), 0);
    }
    //endregion

    //region GooglePlaceListener
    @Override
    public void onResponse(GooglePlace googlePlace, String error) {
        // A null place clears the previous selection but leaves the location text unchanged; the
        // search button state is recomputed either way.
        FeedSearchActivity.this.selectedGooglePlace = googlePlace;
        // The listener is detached around setText for the same reason as in initUI.
        searchHandler.clearSearchListener();
        if (selectedGooglePlace != null)
            currentLocEt.setText(selectedGooglePlace.name);
        searchHandler.setSearchListener(this);
        loadingPb.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(error))
            Toast.makeText(FeedSearchActivity.this, error, Toast.LENGTH_SHORT).show();
        handleSearchEnable();
    }
    //endregion


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks any pending requests canceled as the activity is destroyed.
        cancelPendingRequests();
    }
}
