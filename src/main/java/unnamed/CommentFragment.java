/*
 * Lists a video's comments, loads more pages while scrolling, and posts new comments. onCreateView
 * reads the video saved by newInstance, creates the helpers, builds the views, loads the first
 * page and registers a receiver. The order matters because loadComments returns early until
 * setupViews has set viewCreated. The scroll listener appends a null row and calls
 * loadMoreComments, which replaces that row with the next page. A successful post sends a
 * broadcast that this fragment's receiver turns into a full reload, and onDestroy cancels the load
 * task and unregisters that receiver.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.VideoObject;

import java.util.ArrayList;

public class CommentFragment extends Fragment {

    private View emptyView;
    private TextView emptyText;
    private Activity activity;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private CommentAdapter adapter;
    private ArrayList<YoutubeComment> comments;
    private AppPreferences prefs;
    private YouTubeHelper youtubeHelper;
    private VideoObject video;
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * True while the first page or a further page is loading, which keeps the scroll listener from
     * starting another request.
     */
    private boolean loadingMore;
    private boolean viewCreated = false;
    private ImageView sendButton;
    private EditText commentInput;
    private YouTubeClient youtubeClient;
    private ThemeColors colors;
    private InputMethodManager inputMethodManager;
    UiThreadTask loadTask;

    /**
     * The video travels in the arguments under the key "object", which onCreateView reads back.
     */
    public static CommentFragment newInstance(VideoObject video) {
        CommentFragment fragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("object", video);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comment_fragment, container, false);
        activity = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            video = bundle.getParcelable("object");
        }

        prefs = new AppPreferences(activity);
        youtubeHelper = new YouTubeHelper(activity);
        youtubeClient = new YouTubeClient(activity);
        adapter = new CommentAdapter(activity);
        colors = prefs.getColorStore();
        // Used by postComment to hide the keyboard after sending.
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        setupViews(view);
        loadComments();
        registerCommentReceiver();

        return view;
    }

    protected void setupViews(View view) {
        comments = new ArrayList<>();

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

                // With 30 rows and row 25 the last visible, 30 <= 25 + 5 holds and the next page
                // is requested.
                if (!loadingMore && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (youtubeHelper == null) {
                        return;
                    }
                    // Without a next-page token no row is added and loadingMore stays false, so
                    // every later scroll event checks again.
                    if (youtubeHelper.getCommentNextPageToken() == null) {
                        return;
                    }

                    // The null row stands for the pending page, and loadMoreComments later removes
                    // the last row as that row. loadingMore is set so that further scrolling does
                    // not add a second one.
                    comments.add(null);
                    adapter.notifyItemInserted(comments.size() - 1);
                    loadingMore = true;
                    loadMoreComments();
                }
            }
        });

        adapter.setOnItemClickListener(new CommentAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        recyclerView.setAdapter(adapter);

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        emptyView = view.findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        emptyText = view.findViewById(R.id.txt_empty);
        emptyText.setText("No result");

        commentInput = view.findViewById(R.id.edit_text);
        AppUtils.setCursorColor(commentInput, colors.getColor());
        // mutate gives this view its own drawable state, so the color filter does not tint other
        // views that share the same background drawable.
        commentInput.getBackground().mutate().setColorFilter(colors.getColor(), PorterDuff.Mode.SRC_ATOP);

        sendButton = view.findViewById(R.id.btn_send);
        sendButton.setColorFilter(colors.getColor());
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = commentInput.getText().toString();
                // TextUtils.isEmpty is true only for null or zero length, so text made only of
                // spaces is still posted.
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(activity, "Comment can not be empty", Toast.LENGTH_SHORT).show();
                } else {
                    postComment(text);
                }
            }
        });

        viewCreated = true;
    }

    private void loadComments() {
        // setVideo can be called before the view exists; the video is stored, and the loadComments
        // call in onCreateView fetches it.
        if (!viewCreated) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        if (loadTask != null) {
            loadTask.cancel();
        }
        // No next page is asked for the list shown until this load ends.
        loadingMore = true;
        loadTask = new UiThreadTask(activity) {
            ArrayList<YoutubeComment> found = new ArrayList<>();

            @Override
            protected void doWork() {
                // The first page is fetched for the current video id with the API key kept in
                // preferences.
                found = youtubeHelper.getVideoComments(video.getId(), prefs.getYoutubeApiKey());
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                // The fetched list replaces the old one, so any null paging row left from an
                // earlier scroll is dropped too.
                comments = found;
                loadingMore = false;
                progressBar.setVisibility(View.GONE);
                adapter.setComments(comments);
                if (comments.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        loadTask.start();
    }

    private void loadMoreComments() {
        // loadTask is shared with loadComments; each method cancels and replaces whatever task the
        // other stored there.
        if (loadTask != null) {
            loadTask.cancel();
        }
        loadTask = new UiThreadTask(activity) {
            ArrayList<YoutubeComment> moreComments = new ArrayList<>();

            @Override
            protected void doWork() {
                moreComments = youtubeHelper.loadMoreComments();
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                loadingMore = false;
                // After removing the null row the size equals its old index. For example, 31 rows
                // with the null at 30 leave 30, and notifyItemRemoved(30) drops it before the page
                // is appended.
                comments.remove(comments.size() - 1);
                adapter.notifyItemRemoved(comments.size());
                adapter.addComments(moreComments);

            }
        };
        loadTask.start();
    }

    private void postComment(final String text) {
        // The input is cleared and the keyboard hidden before the request; the text survives in
        // the captured parameter.
        commentInput.setText("");
        inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        AppUtils.showToast(activity, "Waiting, Your comments is being post");

        MessageTask postCommentTask = new MessageTask(activity) {
            // Stays false unless youtubeClient.postComment returns true, and false leads to the
            // failure toast.
            boolean posted = false;

            @Override
            protected void doWork() {
                posted = youtubeClient.postComment(video.getId(), text);
            }

            @Override
            protected void onFinished() {
                super.onFinished();

                if (posted) {
                    // The broadcast reaches commentReceiver below, which reloads the list so the
                    // new comment appears, and it also reaches any other receiver registered for
                    // this action.
                    activity.sendBroadcast(new Intent("action.welvabex.playings.INTENT_ADD_COMMENT_SUCCESS"));
                    AppUtils.showToast(activity, "Add comment successed");
                } else {
                    AppUtils.showToast(activity, "Add comment failed");
                }

            }
        };
        postCommentTask.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel();
        }
        // Pairs with registerCommentReceiver in onCreateView; the receiver is registered on the
        // activity, so it has to be removed here.
        activity.unregisterReceiver(commentReceiver);
    }

    /**
     * Replaces the video and fetches its first page of comments, cancelling any load still running
     * for the previous video.
     */
    public void setVideo(VideoObject video) {
        this.video = video;
        loadComments();
    }

    private void registerCommentReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.welvabex.playings.INTENT_ADD_COMMENT_SUCCESS");
        // Registered on the host activity, so broadcasts for this action arrive until this
        // fragment's onDestroy.
        getActivity().registerReceiver(commentReceiver, filter);
    }

    private BroadcastReceiver commentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.welvabex.playings.INTENT_ADD_COMMENT_SUCCESS")) {

                // short pause before the comments are reloaded
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The reload fetches the first page again and replaces the whole list and its
                // paging state.
                loadComments();
            }
        }
    };
}
