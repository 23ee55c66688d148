/*
 * Sends the query from the intent to the web API's getSearch call, fills the list shared with
 * SearchAdapter from the reply, and toggles a progress bar and an empty label around the request.
 * Row taps open the topic page for that item; alarm taps send a signed-out user to login, and
 * otherwise add or delete the item's reminder through EpgService depending on its reminder flag.
 */
package net.evvotec.app.tcapp.Search;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;

import net.evvotec.app.tcapp.FeedTopicFragment;
import net.evvotec.app.tcapp.Globals;
import net.evvotec.app.tcapp.MyApplication;
import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.request.GetSearchRequest;
import net.evvotec.app.tcapp.WebAPIs.response.GetSearchResponse;
import net.evvotec.app.tcapp.cfsReminder.CFSReminderManager;
import net.evvotec.app.tcapp.model.FeedItem;
import net.evvotec.app.jarvis.network.EpgService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Results of the search box (extra EXTRA_TOPIC_TITLE is the query): programmes found by the
 * server, each opening the program page; the alarm sets or removes its reminder.
 */
public class SearchActivity extends AppCompatActivity implements SearchAdapter.AdapterCallBackListener {

    private AQuery aq;
    private SearchAdapter mAdapter;
    /**
     * The adapter holds this same list, so it is only cleared and refilled in place, never
     * replaced, and each change is followed by notifyDataSetChanged.
     */
    private List<FeedItem> mFeedItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_home_up);
        }

        String query = getIntent().getStringExtra(Globals.EXTRA_TOPIC_TITLE);
        aq = new AQuery(this);
        aq.id(R.id.text_app_bar_title).typeface(MyApplication.FONT_MAIN_REGULAR).text(query);

        // The activity serves as both the context and the row callback target.
        mAdapter = new SearchAdapter(this, mFeedItems, this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        // The search starts at once on creation; a missing extra sends a null query through to
        // GetSearchRequest.
        search(query);
    }

    private void search(String query) {
        aq.id(R.id.progressbar_loading).visible();
        aq.id(R.id.text_search_empty).gone();
        WebAppServer.INSTANCE.createService().getSearch(new GetSearchRequest(query)).enqueue(new Callback<GetSearchResponse>() {
            @Override
            public void onResponse(Call<GetSearchResponse> call, Response<GetSearchResponse> response) {
                aq.id(R.id.progressbar_loading).gone();
                // The list is cleared before the reply is checked, so any rejected reply leaves it
                // empty and brings up the empty label.
                mFeedItems.clear();
                // Items are taken only when the HTTP call succeeded, a body came back, its code is
                // 0 and it carries a list.
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 0
                        && response.body().getFeedItems() != null) {
                    mFeedItems.addAll(response.body().getFeedItems());
                }
                mAdapter.notifyDataSetChanged();
                if (mFeedItems.isEmpty()) {
                    aq.id(R.id.text_search_empty).visible();
                }
            }

            @Override
            public void onFailure(Call<GetSearchResponse> call, Throwable t) {
                aq.id(R.id.progressbar_loading).gone();
                // On a network failure the empty label's text is replaced by the connection-failed
                // message.
                aq.id(R.id.text_search_empty).text(R.string.title_connection_failed).visible();
            }
        });
    }

    @Override
    public void onClick(View itemView, int position) {
        // The adapter's position indexes straight into mFeedItems.
        FeedItem item = mFeedItems.get(position);
        Globals.startTopicPageActivity(this, item.getNam_epg_th(), item.getId_post(), item,
                FeedTopicFragment.SOURCE.HOME, false, position);
    }

    @Override
    public void onAlarmClick(ImageView iconDelete, int pos) {
        // An empty Firebase UID counts as signed out.
        if (Globals.getFirebaseUID().length() == 0) {
            Globals.startLoginActivity(this);
            return;
        }
        FeedItem item = mFeedItems.get(pos);
        EpgService epgService = new EpgService();
        // The stored reminder flag picks delete or add; this method does not flip the flag itself.
        if (item.getFlag_reminder()) {
            epgService.deleteReminder(0, 0, CFSReminderManager.Companion.getInstant().feedItemToEpgModel(item), this);
        } else {
            // Only adding passes the search screen name.
            epgService.addReminder(0, 0, CFSReminderManager.Companion.getInstant().feedItemToEpgModel(item), this,
                    getString(R.string.screen_search));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
