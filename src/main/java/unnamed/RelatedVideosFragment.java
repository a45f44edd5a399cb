/*
 * Shows videos related to one video in a paged vertical list. The video comes from newInstance's
 * arguments or from setVideo; onCreateView builds the helper and adapter, initViews wires the
 * views and loadVideos runs the first search. Scrolling near the end appends a null placeholder
 * row, and loadMoreVideos replaces it with the next page while the helper still has a next-page
 * token. All loads share the loadTask field, so a new load cancels the previous one and onDestroy
 * cancels the last.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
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
import com.welvabex.playings.model.VideoObject;

import java.util.ArrayList;

/**
 * Related videos listing fragment, displays a list of videos related to a video in a recycler view
 */

public class RelatedVideosFragment extends Fragment {

    private RecyclerView recyclerView;
    private ArrayList<VideoObject> videos;
    private VideoObject video;
    private VideoAdapter2 adapter;
    /**
     * loading blocks new page requests while a load runs; ready turns true at the end of initViews
     * and gates loadVideos.
     */
    private boolean loading, ready = false;
    private int lastVisiblePosition, totalItemCount, threshold = 5;
    private Activity activity;
    private YouTubeHelper dataSource;

    private ProgressBar progressBar;
    private TextView emptyText;
    private View emptyView;
    private AppPreferences settings;
    UiThreadTask loadTask;

    public static RelatedVideosFragment newInstance(VideoObject video) {
        Bundle args = new Bundle();
        args.putParcelable("object", video);
        RelatedVideosFragment fragment = new RelatedVideosFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recycleview_layout, container, false);
        activity = getActivity();

        Bundle args = getArguments();
        // When arguments exist, their video replaces any video given earlier through setVideo.
        if (args != null)
            video = args.getParcelable("object");

        settings = new AppPreferences(activity);
        dataSource = new YouTubeHelper(activity);
        adapter = new VideoAdapter2(activity);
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
                // With 20 rows and the last visible at position 15, 20 <= 15 + 5 holds and the
                // next page is requested.
                if (!loading && totalItemCount <= (lastVisiblePosition + threshold)) {
                    if (dataSource == null)
                        return;

                    // A null token means the helper has no further page, so scrolling to the end
                    // requests nothing more.
                    if (dataSource.getNextPageToken() == null)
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
     * Replaces the whole list rather than adding a page; returns at once if initViews has not yet
     * set ready.
     */
    private void loadVideos() {
        if (!ready)
            return;
        Log.e("RelatedFragment", "searchVideoById()---> : ");
        progressBar.setVisibility(View.VISIBLE);
        if (loadTask != null) {
            loadTask.cancel();
        }
        // No next page is asked for the list shown until this load ends.
        loading = true;
        loadTask = new UiThreadTask(activity) {
            ArrayList<VideoObject> found = new ArrayList<>();

            @Override
            protected void doWork() {
                found = dataSource.searchRelatedVideos(video.getId());
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                // The result replaces the shown list only when the task finishes, so the previous
                // rows stay visible during the search.
                videos = found;
                // Clearing loading here lets the scroll listener request later pages of this
                // result.
                loading = false;
                progressBar.setVisibility(View.GONE);
                adapter.setVideos(videos);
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
                moreVideos = dataSource.loadMoreVideos();
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                loading = false;
                // Removes the null placeholder; its old index equals the list size after removal,
                // which is what notifyItemRemoved receives.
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


    /**
     * Stores the video and reloads; before the view exists the reload is skipped because ready is
     * still false, and onCreateView later runs the first load.
     */
    public void setVideo(VideoObject video) {
        this.video = video;
        loadVideos();
    }

}
