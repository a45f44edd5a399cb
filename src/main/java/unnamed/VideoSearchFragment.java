/*
 * Shows search results from YouTubeHelper in a recycler list that loads more as you scroll.
 * setupViews builds the list, marks the fragment ready and runs any query set earlier. setQuery
 * starts a search only when the text changes. search replaces the list with a first page, and
 * scrolling near the end calls loadMore, which appends the next page behind a temporary loading
 * row. One task field holds whichever search or page load is running, and starting either one
 * cancels the one before it.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.VideoObject;

import java.util.ArrayList;

public class VideoSearchFragment extends Fragment {

    private Activity activity;
    UiThreadTask searchTask;

    private RecyclerView recyclerView;
    private VideoAdapter2 adapter;

    private YouTubeHelper videoService;
    private ArrayList<VideoObject> videos;

    private View emptyView;
    private TextView emptyText;
    private ProgressBar progressBar;

    private int totalCount;
    private int lastVisiblePosition;
    /**
     * For example, with 20 items and the last visible one at position 15, 20 <= 15 + 5 holds, so
     * the next page is requested.
     */
    private int prefetchThreshold = 5;
    /**
     * Stops repeated loads while scrolling. loadMore leaves it true when there is no next page, so
     * paging stops until the next search clears it.
     */
    private boolean loadingMore;

    private String query = "";
    /**
     * search is ignored until the views exist, so a query set earlier is only stored, and
     * setupViews runs it.
     */
    private boolean ready = false;

    private int sortMode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recycleview_layout, container, false);
        setupViews(v);
        return v;
    }

    protected void setupViews(View v) {
        activity = getActivity();
        videoService = new YouTubeHelper(activity);
        adapter = new VideoAdapter2(activity);

        videos = new ArrayList<>();

        recyclerView = v.findViewById(R.id.recycler_view);


        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager2);

        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                if (!loadingMore && totalCount <= (lastVisiblePosition + prefetchThreshold)) {
                    loadingMore = true;
                    loadMore();

                }
            }
        });

        adapter.setListener(new VideoAdapter2.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Passes the adapter's whole list and the tapped position, so the receiver knows
                // which video was picked and what follows it.
                AppUtils.sendVideoList(activity, adapter.getVideos(), position);
            }
        });

        recyclerView.setAdapter(adapter);

        progressBar = v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        emptyView = v.findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);

        emptyText = v.findViewById(R.id.txt_empty);
        emptyText.setText("No result");

        ready = true;

        search(this.query);
    }

    /**
     * Only searches started after this call use the new sort mode.
     */
    public void setSortMode(int value) {
        sortMode = value;
    }

    public void setQuery(String query) {
        // Text equal to the current query is ignored, so setting the same query again does not
        // search again.
        if (!this.query.equals(query)) {
            this.query = query;
            search(query);
        }
    }

    public void search(final String query) {
        // Empty queries, and calls made before setupViews, return without touching the current
        // results.
        if (!ready || TextUtils.isEmpty(query)) return;

        if (searchTask != null)
            searchTask.cancel();

        videos = new ArrayList<>();

        emptyView.setVisibility(View.GONE);
        // The list and empty view are hidden while the spinner shows; onFinished restores them.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        searchTask = new UiThreadTask(activity) {
            ArrayList<VideoObject> found = new ArrayList<>();

            @Override
            protected void doWork() {
                found = videoService.searchVideos(query, sortMode);
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                // The found list replaces the one the adapter shows. loadingMore is reset so
                // scrolling can request pages again.
                videos = found;
                loadingMore = false;
                adapter.setVideos(videos);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                if (videos.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };

        searchTask.start();
    }

    private void loadMore() {
        Log.e("VideoSearchFragment", "searchMore()---> : 000000");
        if (searchTask != null)
            searchTask.cancel();
        if (videoService == null) {
            loadingMore = true;
            Log.e("VideoSearchFragment", "searchMore()---> : 11111");
            return;
        }
        // A null next-page token means the last page was reached, and loadingMore stays true so
        // scrolling stops calling loadMore.
        if (videoService.getNextPageToken() == null) {
            loadingMore = true;
            Log.e("VideoSearchFragment", "searchMore()---> : 2222222");
            return;
        }

        // The null entry is the loading row. It is added before the task starts and is the first
        // thing onFinished removes, so it must stay last in the list.
        videos.add(null); // loading view
        // The insert notification is posted because adapter changes are not allowed inside a
        // scroll callback.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(videos.size() - 1);
            }
        });

        searchTask = new UiThreadTask(activity) {
            ArrayList<VideoObject> moreVideos = new ArrayList<>();

            @Override
            protected void doWork() {
                moreVideos = videoService.loadMoreSearchVideos();
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                loadingMore = false;
                // Removes the loading row from the end, at an index equal to the new size. For
                // example, 21 entries before removal puts the row at index 20.
                videos.remove(videos.size() - 1);
                adapter.notifyItemRemoved(videos.size());
                adapter.addVideos(moreVideos);
            }
        };

        searchTask.start();
    }

}
