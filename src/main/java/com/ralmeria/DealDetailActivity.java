/*
 * Shows one deal of the weekly deals list: its photo, title, description and link. The deal is read
 * again from the server by the objectId the list passes. Once the server has answered (the deal
 * shown, or gone), the screen returns RESULT_OK so that WeeklyDealsActivity reloads its list with
 * what the server holds now; the link opens in NBrowserActivity.
 */
package com.ralmeria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.UnivImgCfg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class DealDetailActivity extends NBaseNotiActivity {

    /**
     * Key under which getIntent stores the deal's objectId and onCreate reads it back for the
     * server query.
     */
    public static final String EXTRA_DEAL_ID = "dealObjectId";

    private TextView nameTv;
    private TextView descriptionTv;
    private TextView linkTv;
    private ImageView photoIv;
    private ProgressBar loadingPb;

    /**
     * Filled by showDeal. Until the server answers they are null, and a link tap passes whatever
     * they hold to NBrowserActivity.
     */
    private String title;
    private String link;

    public static Intent getIntent(Context context, String dealObjectId) {
        Intent intent = new Intent(context, DealDetailActivity.class);
        intent.putExtra(EXTRA_DEAL_ID, dealObjectId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deal_detail_activity);

        nameTv = (TextView) findViewById(R.id.name_tv);
        descriptionTv = (TextView) findViewById(R.id.description_tv);
        linkTv = (TextView) findViewById(R.id.link_tv);
        photoIv = (ImageView) findViewById(R.id.photo_iv);
        loadingPb = (ProgressBar) findViewById(R.id.loading_pb);
        // The screen title is looked up here only to set its font; it is not kept in a field.
        NFontLoader.setSofiaSemiBoldTypeface(findViewById(R.id.title_tv));
        NFontLoader.setSofiaMediumTypeface(nameTv);
        NFontLoader.setSofiaRegularTypeface(descriptionTv, linkTv);

        findViewById(R.id.back_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        linkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(NBrowserActivity.getIntent(DealDetailActivity.this, title, link));
            }
        });

        // Reads the Deal row by id in the background. The callback runs later on the main thread,
        // so the screen may have closed by then.
        ParseQuery.getQuery("Deal").getInBackground(getIntent().getStringExtra(EXTRA_DEAL_ID), new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject deal, ParseException e) {
                // After finish the callback returns early, so no view or result is touched on a
                // closed screen.
                if (isActivityFinished()) {
                    return;
                }
                // The spinner hides on both paths, success and failure.
                loadingPb.setVisibility(View.GONE);
                // The list reloads when this screen returns
                setResult(RESULT_OK);
                // Any error, a missing deal included, is taken to mean the deal is gone: a toast
                // shows, then the screen closes with the result already set.
                if (e != null) {
                    Toast.makeText(DealDetailActivity.this, "This deal is no longer available", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                showDeal(deal);
            }
        });
    }

    private void showDeal(ParseObject deal) {
        // Each text field is read with "" as the fallback, so an absent value shows as empty text
        // rather than null.
        title = ParseUtil.optString(deal, "title", "");
        link = ParseUtil.optString(deal, "link", "");
        nameTv.setText(title);
        descriptionTv.setText(ParseUtil.optString(deal, "description", ""));
        linkTv.setText(link);
        // An empty link hides its row, so it cannot be tapped to open a blank address.
        linkTv.setVisibility(TextUtils.isEmpty(link) ? View.GONE : View.VISIBLE);

        // With no photo the image view keeps whatever the layout gives it.
        ParseFile photo = ParseUtil.optParseFile(deal, "photo");
        if (photo != null) {
            // The image is fetched by URL with fade-in display options; the listener hands back
            // photoIv as the target view.
            ImageLoader.getInstance().displayImage(photo.getUrl(), photoIv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                @Override
                public ImageView getImageView() {
                    return photoIv;
                }
            });
        }
    }
}
