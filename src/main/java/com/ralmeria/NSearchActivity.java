/*
 * Shows a filterable list of strings passed in by the caller and returns the tapped one as a
 * result. getIntent packs a title resource, a hint resource and the string array as extras.
 * onCreate reads them back, exits early if the array is missing or empty, loads the list into the
 * adapter and connects the search field so each filter change goes to the adapter. A tap sets
 * RESULT_OK with the row position and item, then finishes.
 */
package com.ralmeria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.adapter.NSearchAdapter;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.SearchHandler;
import com.ralmeria.utils.Utils;

import java.util.Arrays;

public class NSearchActivity extends NBaseNotiActivity {

    public static final int REQ_CODE_SEARCH_ACTIVITY = 1019;
    @BindView(R.id.empty_tv)
    TextView emptyTv;
    @BindView(R.id.generic_lv)
    ListView genericLv;
    @BindView(R.id.search_et)
    EditText searchEt;
    @BindView(R.id.title_tv)
    TextView titleTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_search_activity);
        // Binds against the container view, so every bound view, including the back button, must
        // sit inside container_ll.
        ButterKnife.bind(this, findViewById(R.id.container_ll));
        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(searchEt, emptyTv);
        int titleResId = getIntent().getIntExtra("titleResId", 0);
        int hintTxtResId = getIntent().getIntExtra("hintTxtResId", 0);
        String[] searchItems = getIntent().getStringArrayExtra("searchItems");
        Utils.log("NSearchActivity.onCreate titleResId=" + titleResId + ", searchItems=" + searchItems);
        // With no items the activity finishes without setResult, so the caller sees
        // RESULT_CANCELED.
        if (null == searchItems || searchItems.length < 1) {
            Toast.makeText(this, "Invalid search items", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // 0 is the extra's default and means no resource was passed, so the layout's own title and
        // hint stay.
        if (0 < titleResId) {
            titleTv.setText(titleResId);
        }
        if (0 < hintTxtResId) {
            searchEt.setHint(hintTxtResId);
        }
        final NSearchAdapter searchAdapter = new NSearchAdapter(this);
        genericLv.setAdapter(searchAdapter);
        genericLv.setEmptyView(emptyTv);
        // The list starts with an empty filter.
        searchAdapter.setList(Arrays.asList(searchItems), "");
        genericLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent data = new Intent();
                // position is the row index in the list as currently shown, and the item is taken
                // from the adapter at that same row.
                data.putExtra("position", position);
                data.putExtra("searchItem", searchAdapter.getItem(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        SearchHandler searchHandler = new SearchHandler(searchEt);
        searchHandler.setSearchListener(new SearchHandler.SearchListener() {
            @Override
            public void onSearch(String filter) {
                searchAdapter.setFilter(filter);
            }
        });
    }

    public static Intent getIntent(Context context, int titleResId, int hintTxtResId, String[] searchItems) {
        Intent intent = new Intent(context, NSearchActivity.class);
        intent.putExtra("titleResId", titleResId);
        intent.putExtra("hintTxtResId", hintTxtResId);
        intent.putExtra("searchItems", searchItems);
        return intent;
    }

    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        // Finishes without a result, so the caller gets RESULT_CANCELED.
        finish();
    }
}
