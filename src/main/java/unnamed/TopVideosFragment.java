/*
 * Shows top videos for a chosen category, with a horizontal row of categories above a paged
 * vertical list. onCreateView sets up the list with initVideos, then the categories with
 * initCategories, which selects the first category, then calls loadVideos for it and registers a
 * receiver for color-style broadcasts. Tapping a category calls setCategory, which reloads only
 * when the id changes. Scrolling near the end runs loadMoreVideos, which adds a null placeholder
 * row and appends the next page; every load goes through the one loadTask field, so starting one
 * cancels the previous.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.welvabex.playings.model.VideoObject;

import java.util.ArrayList;

public class TopVideosFragment extends Fragment {

    private RecyclerView recyclerView;
    private ArrayList<VideoObject> videos;
    private VideoAdapter2 adapter;
    /**
     * Also stays true once the helper has no next page, which stops paging until a category load
     * clears it.
     */
    private boolean loading;
    private int lastVisiblePosition, totalItemCount, threshold = 5;
    private Activity activity;
    private YouTubeHelper dataSource;

    private ProgressBar progressBar;
    private TextView emptyText;
    AppPreferences settings;
    UiThreadTask loadTask;

    private CategoryAdapter categoryAdapter;
    /**
     * Empty until initCategories takes the id at position 0; loadVideos searches with whatever
     * this holds.
     */
    private String category = "";
    private String categoryName = "";

    /**
     * On the color-style action, redraws the category row through refreshStyle.
     */
    private BroadcastReceiver colorChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.welvabex.playings.INTENT_CHANGE_COLOR_STYLE")) {
                refreshStyle();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_fragment_top, container, false);
        activity = getActivity();
        dataSource = new YouTubeHelper(activity);
        settings = new AppPreferences(activity);

        // Order matters: loadVideos uses the views from initVideos and the category picked in
        // initCategories.
        initVideos(rootView);
        initCategories(rootView);
        loadVideos();
        // Registered on the activity; onDestroy unregisters it.
        registerColorReceiver();
        return rootView;
    }

    private void initCategories(View v) {
        RecyclerView recyclerViewCate = v.findViewById(R.id.recyclerViewCate);
        recyclerViewCate.setHasFixedSize(true);
        recyclerViewCate.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new CategoryAdapter(activity);
        recyclerViewCate.setAdapter(categoryAdapter);
        categoryAdapter.setOnItemClickListener(new CategoryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // setCategory reloads only for a different id; the highlight moves to the tapped
                // item either way.
                String categoryId = categoryAdapter.getCategoryId(position);
                setCategory(categoryId);
                categoryAdapter.setSelectedPosition(position);
            }
        });

        category = categoryAdapter.getCategoryId(0);
        categoryName = categoryAdapter.getCategoryName(0);
        categoryAdapter.setSelectedPosition(0);

    }

    private void initVideos(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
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
                // With 20 rows and the last visible at position 15, 20 <= 15 + 5 holds; loading is
                // set before the call so later scroll events do nothing until it is cleared.
                if (!loading && totalItemCount <= (lastVisiblePosition + threshold)) {
                    loading = true;
                    loadMoreVideos();
                }
            }
        });

        adapter = new VideoAdapter2(activity);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new VideoAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppUtils.sendVideoList(activity, adapter.getVideos(), position);
            }
        });
        progressBar = rootView.findViewById(R.id.progressBar);
        emptyText = rootView.findViewById(R.id.txt_empty);
        emptyText.setText("No result");
    }

    /**
     * Hides the list and the empty text behind the progress bar while the category search runs,
     * and shows the list again when it ends, empty or not.
     */
    private void loadVideos() {
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
        videos = new ArrayList<>();
        emptyText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        loadTask = new UiThreadTask(activity) {
            ArrayList<VideoObject> found = new ArrayList<>();

            @Override
            protected void doWork() {
                found = dataSource.searchVideosByCategory(category);
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                videos = found;
                // Clearing loading lets paging start for the new category, even after an earlier
                // category ran out of pages.
                loading = false;
                progressBar.setVisibility(View.GONE);
                adapter.setVideos(videos);
                if (videos.size() > 0)
                    emptyText.setVisibility(View.GONE);
                else emptyText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        };
        loadTask.start();
    }

    private void loadMoreVideos() {

        // The running load is cancelled even when no page follows.
        if (loadTask != null) {
            loadTask.cancel();
        }

        if (dataSource == null) {
            loading = true;
            return;
        }

        // No token means no further page; loading stays true so the scroll listener stops calling
        // here.
        if (dataSource.getNextPageToken() == null) {
            loading = true;
            return;
        }

        // placeholder item at the end while the next page loads
        videos.add(null);
        // The insert notification is posted to run after the current scroll callback returns,
        // since this method is called from onScrolled.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(videos.size() - 1);
            }
        });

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
                // Drops the placeholder; its old index equals the list size after removal.
                videos.remove(videos.size() - 1);
                adapter.notifyItemRemoved(videos.size());
                adapter.addVideos(moreVideos);
            }
        };
        loadTask.start();

    }


    public void setCategory(String category) {
        // A tap on the category already selected causes no reload.
        if (!this.category.equals(category)) {
            this.category = category;
            loadVideos();
        }
    }

    private void registerColorReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("action.welvabex.playings.INTENT_CHANGE_COLOR_STYLE");
        activity.registerReceiver(colorChangeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerColorReceiver, called from onCreateView.
        activity.unregisterReceiver(colorChangeReceiver);
    }


    private void refreshStyle() {
        settings.getColorStore();
        // Rebinds every category item so the row redraws after the color change.
        categoryAdapter.notifyDataSetChanged();
    }

}
