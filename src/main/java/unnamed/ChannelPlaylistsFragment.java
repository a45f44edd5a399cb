/*
 * Lists the playlists of the channel passed in the "object" argument and pages in more while
 * scrolling. The first load retries an empty result, then keeps pulling following pages until at
 * least ten playlists are gathered. Later pages come from loadMore once the last visible row is
 * within five rows of the end. During each fetch, a null entry is appended to the playlists list
 * as a pending row and removed when the page arrives. Both loads share loadTask, so starting one
 * cancels the other, and onDestroy cancels whatever is running.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.ChannelObject;
import com.welvabex.playings.model.PlaylistObject;

import java.util.ArrayList;

public class ChannelPlaylistsFragment extends Fragment {

    private RecyclerView recyclerView;
    private PlaylistAdapter2 adapter;
    private ArrayList<PlaylistObject> playlists;
    private boolean isLoadingMore;
    /**
     * visibleThreshold is how many rows from the end the last visible row may be before loadMore
     * starts.
     */
    private int lastVisibleItem, totalItemCount, visibleThreshold = 5;
    private Activity activity;
    private View emptyView;
    private TextView emptyText;
    private ChannelObject channel;
    private boolean isInitialized = false;
    private ProgressBar progressBar;
    private YouTubeHelper provider;
    UiThreadTask loadTask;
    private AppPreferences prefs;

    /**
     * The channel travels in the fragment arguments, which the framework keeps when it recreates
     * the fragment.
     */
    public static ChannelPlaylistsFragment newInstance(ChannelObject channel) {
        Bundle args = new Bundle();
        args.putParcelable("object", channel);
        ChannelPlaylistsFragment fragment = new ChannelPlaylistsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.recycleview_layout, container, false);
        activity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            channel = bundle.getParcelable("object");
        }
        prefs = new AppPreferences(activity);
        // The provider keeps paging state, such as the next page token and the result total,
        // between loadPlaylists and loadMore.
        provider = new YouTubeHelper(activity);
        adapter = new PlaylistAdapter2(activity);
        setupViews(root);
        loadPlaylists();
        return root;
    }

    protected void setupViews(View root) {
        playlists = new ArrayList<>();
        recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // This is the same instance as layoutManager, read back for the scroll listener.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager
                        .findLastVisibleItemPosition();
                // Example: with 20 items and row 15 as the last visible, 20 <= 15 + 5, so a new
                // page is requested.
                if (!isLoadingMore
                        && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    if (provider == null) return;
                    // Paging stops once the adapter holds as many items as the provider's
                    // getTotalResults total. It also never starts while fewer than 20 items are
                    // shown.
                    if (provider.getTotalResults() <= adapter.getItemCount())
                        return;
                    if (20 > adapter.getItemCount()) return;
                    // The null entry marks the pending page. loadMore's onFinished removes the
                    // last element when the page arrives.
                    playlists.add(null);
                    adapter.notifyItemInserted(playlists.size() - 1);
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
        progressBar = root.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        emptyView = root.findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        emptyText = root.findViewById(R.id.txt_empty);
        emptyText.setText("No result");
        isInitialized = true;
    }

    private void loadPlaylists() {
        // isInitialized is set only at the end of setupViews, so this returns early until the
        // views exist.
        if (!isInitialized) return;
        playlists = new ArrayList<>();
        // Empties the list shown at once, before the new fetch starts.
        adapter.setPlaylists(playlists);
        if (getActivity() == null) return;
        progressBar.setVisibility(View.VISIBLE);
        if (loadTask != null) {
            loadTask.cancel();
        }
        loadTask = new UiThreadTask(activity) {
            @Override
            protected void doWork() {

                // AppUtils.convertToUcId turns the channel URL into the id the search uses.
                playlists = provider.searchPlaylistsOfChannel(AppUtils.convertToUcId(channel.getId()));
                // Retries up to ten more times while the result is empty, so at most eleven calls
                // are made. If the fourth call returns 4 playlists, the loop stops there.
                if (playlists.size() == 0) {
                    int i = 0;
                    while ((i < 10) && (playlists.size() == 0)) {
                        Log.e("PlaylistannelIdFragment", "doInBackground()--->i : " + i);
                        i++;
                        playlists = provider.searchPlaylistsOfChannel(AppUtils.convertToUcId(channel.getId()));
                    }
                }
                // Below ten results, and only if a next-page token exists, this fetches up to ten
                // more pages and stops once ten or more are gathered. Example: 4 from the first
                // page plus 6 from the next gives 10, and the next check breaks the loop.
                if (playlists.size() < 10) {
                    if (provider.getNextPageToken() != null) {
                        int q = 0;
                        while (q < 10) {
                            Log.e("PlaylistannelIdFragment", "doInBackground()--->i2 : " + q);
                            q++;
                            if (playlists.size() >= 10) {
                                break;
                            }
                            ArrayList<PlaylistObject> morePlaylists = provider.loadMorePlaylistsOfChannel();
                            playlists.addAll(morePlaylists);
                        }
                    }
                }
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                progressBar.setVisibility(View.GONE);
                adapter.setPlaylists(playlists);
                // The empty view shows only when every attempt returned nothing.
                if (playlists.size() > 0)
                    emptyView.setVisibility(View.GONE);
                else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        loadTask.start();
    }

    private void loadMore() {
        if (loadTask != null) {
            loadTask.cancel();
        }
        loadTask = new UiThreadTask(activity) {
            ArrayList<PlaylistObject> morePlaylists = new ArrayList<>();

            @Override
            protected void doWork() {
                morePlaylists = provider.loadMorePlaylistsOfChannel();
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                isLoadingMore = false;
                // Removes the pending null first and reports the removal at its old index, which
                // is the size after removal. Then the new page is appended.
                ChannelPlaylistsFragment.this.playlists.remove(ChannelPlaylistsFragment.this.playlists.size() - 1);
                adapter.notifyItemRemoved(ChannelPlaylistsFragment.this.playlists.size());
                adapter.addPlaylists(morePlaylists);
            }
        };
        loadTask.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a fetch still running when the fragment is destroyed.
        if (loadTask != null) {
            loadTask.cancel();
        }
    }
}
