/*
 * Shows the videos of one channel in a paged vertical list. newInstance puts the channel into the
 * arguments, and onCreateView reads it back, builds the helper and adapter, wires the views
 * through initViews and starts the first fetch with loadVideos. Scrolling near the end appends a
 * null placeholder row and calls loadMoreVideos, which replaces that row with the next page. Both
 * loads use the single loadTask field, so starting one cancels any load still running, and
 * onDestroy cancels the last one.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.ChannelObject;
import com.welvabex.playings.model.VideoObject;

import java.util.ArrayList;

public class ChannelVideosFragment extends Fragment {

    private RecyclerView recyclerView;
    private ArrayList<VideoObject> videos;
    private ChannelObject channel;
    private VideoAdapter2 adapter;
    /**
     * loading is true from the moment a next page is requested until its task finishes, so the
     * scroll listener asks for one page at a time; ready turns true at the end of initViews and
     * gates loadVideos.
     */
    private boolean loading, ready = false;
    /**
     * threshold is how many rows before the end of the list the next page is requested.
     */
    private int lastVisiblePosition, totalItemCount, threshold = 5;
    private Activity activity;
    private YouTubeHelper dataSource;

    private ProgressBar progressBar;
    private TextView emptyText;
    private View emptyView;
    AppPreferences settings;
    UiThreadTask loadTask;

    /**
     * The channel is kept in the arguments bundle under "object", which onCreateView reads back.
     */
    public static ChannelVideosFragment newInstance(ChannelObject channel) {
        Bundle args = new Bundle();
        args.putParcelable("object", channel);
        ChannelVideosFragment fragment = new ChannelVideosFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recycleview_layout, container, false);
        activity = getActivity();

        Bundle args = getArguments();
        if (args != null)
            channel = args.getParcelable("object");

        settings = new AppPreferences(activity);
        dataSource = new YouTubeHelper(activity);
        adapter = new VideoAdapter2(activity);
        // initViews must run first: it creates the views loadVideos uses and sets ready, without
        // which loadVideos returns at once.
        initViews(rootView);
        loadVideos();
        return rootView;
    }

    protected void initViews(View rootView) {
        videos = new ArrayList<>();

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        final LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layout.getItemCount();
                lastVisiblePosition = layout.findLastVisibleItemPosition();
                // Paging starts when the last visible row is within threshold rows of the end;
                // e.g. with 20 items and the last visible position at 15, 20 <= 15 + 5 holds and a
                // page is requested.
                if (!loading && totalItemCount <= (lastVisiblePosition + threshold)) {
                    if (dataSource == null)
                        return;

                    // Stops once the adapter holds as many items as the helper reports in total,
                    // e.g. 45 of 45.
                    if (dataSource.getTotalResults() <= adapter.getItemCount())
                        return;

                    // A list of fewer than 20 items is taken as complete, so no next page is
                    // requested for it.
                    if (20L > adapter.getItemCount())
                        return;

                    // placeholder item at the end while the next page loads
                    videos.add(null);
                    adapter.notifyItemInserted(videos.size() - 1);

                    // Set before loadMoreVideos so later scroll events skip this block until the
                    // page arrives.
                    loading = true;
                    loadMoreVideos();
                }
            }
        });

        adapter.setListener(new VideoAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppUtils.sendVideoList(activity, adapter.getVideos(), position);
            }
        });

        recyclerView.setAdapter(adapter);

        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        emptyView = rootView.findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);

        emptyText = rootView.findViewById(R.id.txt_empty);
        emptyText.setText("No result");
        ready = true;
    }


    /**
     * Clears the list before fetching, so the old rows disappear while the progress bar shows;
     * does nothing if the views are not set up yet.
     */
    private void loadVideos() {
        if (!ready)
            return;

        videos = new ArrayList<>();
        adapter.setVideos(videos);

        progressBar.setVisibility(View.VISIBLE);
        if (loadTask != null) {
            loadTask.cancel();
        }
        loadTask = new UiThreadTask(activity) {
            @Override
            protected void doWork() {
                videos = dataSource.getPlaylistVideosCounted(AppUtils.convertToUuId(channel.getId()));
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                progressBar.setVisibility(View.GONE);
                adapter.setVideos(videos);
                // An empty result shows the empty view instead of rows.
                if (videos.size() > 0)
                    emptyView.setVisibility(View.GONE);
                else
                    emptyView.setVisibility(View.VISIBLE);
            }
        };
        loadTask.start();
    }

    private void loadMoreVideos() {

        if (loadTask != null) {
            loadTask.cancel();
        }

        loadTask = new UiThreadTask(activity) {
            ArrayList<VideoObject> moreVideos = new ArrayList<>();

            @Override
            protected void doWork() {
                moreVideos = dataSource.loadMorePlaylistVideosCounted();
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                // Clearing loading lets the scroll listener request the following page.
                loading = false;
                // Drops the null placeholder the scroll listener appended; its old index equals
                // the size after removal, which is what notifyItemRemoved receives before the page
                // is appended.
                videos.remove(videos.size() - 1);
                adapter.notifyItemRemoved(videos.size());
                adapter.addVideos(moreVideos);
            }
        };
        loadTask.start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel();
        }
    }


}
