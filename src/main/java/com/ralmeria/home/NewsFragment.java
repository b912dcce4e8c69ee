/*
 * Shows news items in a list backed by a Realm store, refreshing them from RSS feeds whose
 * addresses come from a Parse "RSSSource" query. On view creation it wires up the list, search box
 * and pull-to-refresh, then shows the cached items newest first. It starts a network fetch when
 * the last forced refresh is over an hour old or the cache is empty. Each active source gets its
 * own FeedParser, and all share one listener that replaces stored items on the first non-empty
 * response, upserts the rest and redraws the list. The realm opened in onCreate and the set of
 * running parsers are shared by these callbacks and released in onDestroy.
 */
package com.ralmeria.home;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmeria.R;
import com.ralmeria.adapter.NewsAdapter;
import com.ralmeria.model.Item;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.FeedParser;
import com.ralmeria.utils.FixedRecyclerView;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.SearchHandler;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewsFragment extends BaseTabFragment {

    @BindView(R.id.search_by_et) EditText searchByEt;
    @BindView(R.id.pull_refresh_srl) SwipeRefreshLayout pullRefreshSrl;
    @BindView(R.id.generic_rv) FixedRecyclerView genericRv;
    @BindView(R.id.empty_tv) TextView emptyTv;
    @BindView(R.id.loading_pb) ProgressBar loadingPb;

    private NewsAdapter newsAdapter;
    private Realm realm;
    /**
     * Parsers started by the latest fetch, kept so clearListeners can detach them before a new
     * fetch or on destroy.
     */
    private Set<FeedParser> feedParsers = new HashSet<>();
    /**
     * Number of sources started by the latest fetch; the shared listener compares its response
     * count against it to decide when the spinner stops.
     */
    private int activeRSSSourceCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here and closed in onDestroy, so the list queries in reloadList and the feed
        // callbacks all use this one instance while the fragment lives.
        realm = Realm.getInstance(new RealmConfiguration.Builder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_fragment, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NFontLoader.setSofiaRegularTypeface(emptyTv, searchByEt);
        initUI();
        loadingPb.setVisibility(View.GONE);
        reloadListIfNotReloaded();
        MainApplication.sendViewForAnalysis("main.news");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
        clearListeners();
    }

    /**
     * Forces a network refresh when the stored last refresh time is more than one hour before now.
     * For example, a refresh 90 minutes ago is earlier than the cutoff, so the new time is stored
     * and the fetch runs; a refresh 20 minutes ago only reloads the cache. The time is stored
     * before the fetch starts, whatever its outcome.
     */
    private void reloadListIfNotReloaded() {
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, -1);
        if (Item.getLastRefreshTime(getActivity()) < calendar.getTimeInMillis()) {
            Item.setLastRefreshTime(getActivity(), Calendar.getInstance());
            reloadList(true);
        } else {
            reloadList(false);
        }
    }

    private void reloadList(boolean forceRefresh) {
        // Reads every stored item, newest pubDate first, so the cache shows at once before any
        // network answer.
        RealmResults<Item> list = realm.where(Item.class).findAll().
                sort("pubDate", Sort.DESCENDING);
        newsAdapter.setList(list);
        // Fetches from the network when forced or when nothing is cached, as on a first run.
        if (forceRefresh || newsAdapter.getItemCount() == 0)
            getRSSSources();
    }

    private void getRSSSources() {
        pullRefreshSrl.setRefreshing(true);
        final ParseQuery<ParseObject> query = ParseQuery.getQuery("RSSSource");
        // The Parse query runs in the background, and its callback comes back to update views that
        // may be gone by then.
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // The bound view fields are null once the bindings are cleared, so a late answer
                // after the view is gone does nothing.
                if(loadingPb == null || emptyTv == null)
                    return;
                if (e == null) {
                    // Shows the empty text only when Parse returned no sources at all; the
                    // listener later sets it by item count.
                    emptyTv.setVisibility((objects != null && objects.size() > 0) ? View.INVISIBLE :
                            View.VISIBLE);
                    // Detaches parsers from any earlier fetch so their late answers cannot reach
                    // the new listener or count toward its responses.
                    clearListeners();

                    final FeedParser.FeedListener listener = new FeedParser.FeedListener() {
                        // One listener serves every parser of this fetch, so these two fields
                        // count and clear across all sources together.
                        boolean oldNewsCleared = false;
                        int responseCount = 0;
                        @Override
                        public void onResponse(String url, List<Item> list) {
                            if(loadingPb == null || emptyTv == null)
                                return;
                            responseCount++;
                            boolean isRealmClosed = realm.isClosed();
                            // If onDestroy has already closed the shared realm, a late answer is
                            // still stored through a fresh instance, which is then closed without
                            // touching the UI.
                            if (isRealmClosed)
                                realm = Realm.getInstance(new RealmConfiguration.Builder().build());
                            realm.beginTransaction();
                            // Only the first non-empty answer deletes all stored items, so old
                            // news is dropped once while later sources add to the new set. An
                            // empty or null first answer keeps the old items.
                            if(!oldNewsCleared && list != null && list.size() > 0) {
                                oldNewsCleared = true;
                                realm.delete(Item.class);
                            }
                            realm.copyToRealmOrUpdate(list);
                            realm.commitTransaction();
                            if (isRealmClosed) {
                                realm.close();
                                return;
                            }
                            // The spinner stays on until every started source has answered; with 3
                            // active sources, the first two answers keep it on and the third turns
                            // it off.
                            pullRefreshSrl.setRefreshing(responseCount < activeRSSSourceCount);
                            newsAdapter.setList(realm.where(Item.class).findAll().
                                    sort("pubDate", Sort.DESCENDING));
                            emptyTv.setVisibility(newsAdapter.getItemCount() == 0 ?
                                    View.VISIBLE : View.GONE);
                        }
                    };
                    // Reset before counting so a previous fetch's count does not add to this one.
                    activeRSSSourceCount = 0;
                    for (ParseObject object : objects) {
                        boolean active = ParseUtil.optBoolean(object, "active", false);
                        String url = ParseUtil.optString(object, "url", "");
                        // A source counts only when its "active" flag is true and its url is
                        // non-empty; missing values default to false and "", so such rows are
                        // skipped.
                        if (active && !TextUtils.isEmpty(url)) {
                            activeRSSSourceCount++;
                            FeedParser feedParser = new FeedParser(listener, url);
                            feedParser.execute();
                            feedParsers.add(feedParser);
                        }
                    }
                    // With no active source, no answer will ever arrive to stop the spinner, so it
                    // is stopped here.
                    if (activeRSSSourceCount == 0)
                        pullRefreshSrl.setRefreshing(false);
                } else {
                    e.printStackTrace();
                    pullRefreshSrl.setRefreshing(false);
                }
            }
        });
    }

    private void clearListeners() {
        // Detaches the listener from each parser of the latest fetch and then empties the set.
        for(FeedParser feedParser: feedParsers) {
            if (feedParser != null)
                feedParser.setFeedListener(null);
        }
        feedParsers.clear();
    }

    public void initUI() {
        pullRefreshSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always forces a network fetch, regardless of the stored refresh
                // time.
                reloadList(true);
            }
        });
        newsAdapter = new NewsAdapter(getActivity());
        genericRv.setAdapter(newsAdapter);
        genericRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        genericRv.addItemDecoration(new VerticalSpaceItemDecoration((int) getResources().
                getDimension(R.dimen.padding_mid)));
        searchByEt.setVisibility(View.VISIBLE);

        new SearchHandler(searchByEt).setSearchListener(new SearchHandler.SearchListener() {
            @Override
            public void onSearch(String searchText) {
                // Search text only filters the adapter's current list; it starts no fetch.
                newsAdapter.setFilter(searchText);
            }
        });
    }

    /**
     * Adds equal space above and below each row, so two neighbouring rows are separated by the
     * full height. For 16 px, each row gets 8 above and 8 below, giving 16 between rows; an odd 15
     * gives 7 and 7 through integer division.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            outRect.top = verticalSpaceHeight/2;
            outRect.bottom = verticalSpaceHeight/2;
        }
    }
}
