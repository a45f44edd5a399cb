/*
 * Shows channel search results in a scrolling list and fetches further pages as the user nears the
 * end. search stores a changed query and calls startSearch, which does nothing until setupViews
 * has built the views; setupViews then runs whatever query was stored. startSearch and loadMore
 * each run a UiThreadTask. Its doWork fetches through youtubeHelper, and its onFinished updates
 * channels, the adapter and the progress and empty views. Both kinds of task share the searchTask
 * slot and the loading flag, which the scroll listener checks before asking for the next page.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.ChannelObject;
import com.welvabex.playings.ui.DetailChannelActivity;

import java.util.ArrayList;

public class ChannelSearchFragment extends Fragment {

    private View emptyView;
    private TextView emptyText;
    private Activity activity;
    private RecyclerView recyclerView;
    private ChannelAdapter adapter;
    private ArrayList<ChannelObject> channels;
    private YouTubeHelper youtubeHelper;
    /**
     * Prefetch distance: a page is requested once the item count is at most the last visible
     * position plus 5. For example, with 20 items and item 15 the last visible, 20 <= 15 + 5 holds
     * and loadMore runs.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Last query passed to search. It starts empty, so startSearch returns at once until a
     * non-empty query arrives.
     */
    private String query = "";
    private boolean viewCreated = false;
    /**
     * Set by the scroll listener before loadMore and cleared by either task's onFinished, so
     * scroll events during a request don't start another one.
     */
    private boolean loading;
    UiThreadTask searchTask;
    private View progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.channel_search_fragment, container, false);
        setupViews(view);
        return view;
    }




    protected void setupViews(View view) {

        activity = getActivity();
        youtubeHelper = new YouTubeHelper(activity);
        adapter = new ChannelAdapter(activity);
        channels = new ArrayList<>();

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        final LinearLayoutManager linearManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearManager.getItemCount();
                lastVisibleItem = linearManager.findLastVisibleItemPosition();

                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    loading = true;

                   loadMore();
                }
            }
        });

        adapter.setOnItemClickListener(new ChannelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the adapter's own list, read through getChannels, not the
                // channels field.
                ChannelObject channel = adapter.getChannels().get(position);
                openChannel(channel);
            }
        });
        recyclerView.setAdapter(adapter);

        progressView = view.findViewById(R.id.view_progressbar);
        progressView.setVisibility(View.GONE);

        emptyView = view.findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        emptyText = view.findViewById(R.id.txt_empty);
        emptyText.setText("No result");

        viewCreated = true;

        // Runs a query that search stored before the view existed; with the initial empty query
        // this returns at once.
        startSearch(query);
    }

    protected void openChannel(ChannelObject channel) {

        Intent intent = new Intent(activity, DetailChannelActivity.class);
        intent.putExtra("channelObject", channel);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

    }

    public void search(String query) {
        // Repeating the current query does nothing, so the shown results are not fetched again.
        if (!this.query.equals(query)) {
            this.query = query;


            startSearch(query);
        }
    }
    public void startSearch(final String query) {
        if (!viewCreated || TextUtils.isEmpty(query)) {
            return;
        }

        // searchTask holds one task at a time, so a running search or page load is cancelled
        // before it is replaced.
        if (searchTask != null) {
            searchTask.cancel();
        }
        // The old results stay in the adapter, hidden behind the progress view, until onFinished
        // hands it the new list.
        channels = new ArrayList<ChannelObject>();
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

        searchTask = new UiThreadTask(activity) {
            ArrayList<ChannelObject> found = new ArrayList<>();

            @Override
            protected void doWork() {
                found = youtubeHelper.searchChannels(query);
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                channels = found;
                // Clearing loading lets the scroll listener request the next page of this query.
                loading = false;
                adapter.setChannels(channels);
                progressView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                if (channels.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

        };
        searchTask.start();

    }

    private void loadMore() {
        Log.e("ChannelSearchFragment", "searchMore()---> : " + "000000");
        if (searchTask != null) {
            searchTask.cancel();
        }
        if (youtubeHelper == null) {
            // loading stays true when there is no next page, so scrolling never retries loadMore
            // until a new search resets it in onFinished.
            loading = true;
            Log.e("ChannelSearchFragment", "searchMore()---> : " + "111111");
            return;
        }
        if (youtubeHelper.getNextPageToken() == null) {
            loading = true;
            Log.e("ChannelSearchFragment", "searchMore()---> : " + "2222222");
            return;
        }

        // A null entry is a placeholder row at the end of the list; onFinished removes the last
        // item assuming it is still that placeholder.
        channels.add(null);
        // Posting delays the insert notification until the current scroll callback has returned,
        // instead of changing the adapter during it.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(channels.size() - 1);
            }
        });
        searchTask = new UiThreadTask(activity) {
            ArrayList<ChannelObject> moreChannels = new ArrayList<>();

            @Override
            protected void doWork() {
                moreChannels = youtubeHelper.loadMoreChannels();
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                loading = false;
                // After removal the size equals the null row's old index. For example, 21 items
                // with the null at 20 become 20, and notifyItemRemoved(20) drops that row before
                // the new page is appended.
                channels.remove(channels.size() - 1);
                adapter.notifyItemRemoved(channels.size());
                adapter.addChannels(moreChannels);
            }
        };
        searchTask.start();
    }


}
