/*
 * Searches playlists for a text query and shows the results with endless paging. setQuery starts a
 * search only when the query changes. search does nothing before setupViews marks the views ready,
 * and nothing for an empty query. Scrolling within five rows of the end calls loadMore, which
 * appends a null pending row and fetches the next page using the provider's paging state. search
 * and loadMore share searchTask, so whichever starts last cancels the one before.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.PlaylistObject;

import java.util.ArrayList;

public class PlaylistSearchFragment extends Fragment {

    private RecyclerView recyclerView;
    private PlaylistAdapter2 adapter;
    private ArrayList<PlaylistObject> results;
    private boolean isLoadingMore;
    private int lastVisibleItem, totalItemCount, visibleThreshold = 5;
    private Activity activity;
    private View progressView;
    private View emptyView;
    private TextView emptyText;
    /**
     * Starts empty, so an early setQuery("") changes nothing and starts no search.
     */
    private String query = "";
    private boolean isReady = false;
    UiThreadTask searchTask;
    private YouTubeHelper provider;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.playlist_search_fragment,container, false);
        setupViews(root);
        return root;
    }

    protected void setupViews(View root) {
        activity = getActivity();
        provider = new YouTubeHelper(activity);
        adapter = new PlaylistAdapter2(activity);
        results = new ArrayList<>();
        recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (!isLoadingMore && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    isLoadingMore = true;
                    loadMore();
                }
            }
        });
        adapter.setListener(new PlaylistAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                AppUtils.openPlaylist(activity, adapter.getPlaylists().get(pos));
            }
        });
        recyclerView.setAdapter(adapter);
        progressView = root.findViewById(R.id.view_progressbar);
        progressView.setVisibility(View.GONE);
        emptyView = root.findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        emptyText = root.findViewById(R.id.txt_empty);
        emptyText.setText("No result");
        isReady = true;
        // Searches a query that setQuery stored before the views existed; an empty one returns
        // at once.
        search(query);
    }

    public void setQuery(String query) {
        // A repeated query is ignored; calling setQuery("rock") twice runs one search.
        if (!this.query.equals(query)) {
            this.query = query;
            search(query);
        }
    }

    public void search(final String query){

        // Skipped until setupViews has assigned the views this method touches.
        if (!isReady) return;

        if (TextUtils.isEmpty(query)) {
            return;
        }
        if (searchTask != null) {
            searchTask.cancel();
        }
        // The list is hidden behind the progress view until onFinished hands the new results to
        // the adapter.
        results = new ArrayList<>();
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        searchTask = new UiThreadTask(activity) {
            ArrayList<PlaylistObject> found = new ArrayList<>();

            @Override
            protected void doWork() {
                found = provider.searchPlaylists(query);
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                results = found;
                // Also clears a flag left set by a load-more that this search cancelled.
                isLoadingMore = false;
                adapter.setPlaylists(results);
                progressView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                if (results.size() > 0)
                    emptyView.setVisibility(View.GONE);
                else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        searchTask.start();
    }

    private void loadMore() {
        if (searchTask != null) {
            searchTask.cancel();
        }
        // With no provider or no next-page token, the flag stays true. Scrolling then stops
        // requesting pages until a search's onFinished clears it.
        if (provider == null) {
            isLoadingMore = true;
            return;
        }
        if (provider.getNextPageToken() == null) {
            isLoadingMore = true;
            return;
        }
        // Appends a null pending row. The insert notice is posted to run after the current scroll
        // callback, since RecyclerView rejects adapter changes made during one.
        results.add(null);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(results.size() - 1);
            }
        });
        searchTask = new UiThreadTask(activity) {
            ArrayList<PlaylistObject> playlists = new ArrayList<>();

            @Override
            protected void doWork() {
                playlists = provider.loadMorePlaylists();
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                isLoadingMore = false;
                // Removes the pending null and reports the removal at its old index, which is the
                // size after removal. Then the next page is appended.
                PlaylistSearchFragment.this.results.remove(PlaylistSearchFragment.this.results.size() - 1);
                adapter.notifyItemRemoved(results.size());
                adapter.addPlaylists(playlists);
            }
        };
        searchTask.start();
    }
}
