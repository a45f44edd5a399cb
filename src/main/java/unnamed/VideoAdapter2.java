/*
 * Shows pages of VideoObject entries as rows with a thumbnail, title, author, age, view count and
 * either a duration or a LIVE marker, and treats a null entry as a loading row. getItemViewType
 * picks the row type by whether the entry is null, onCreateViewHolder inflates the matching layout
 * and onBindViewHolder fills it. setVideos installs a list and addVideos appends later pages to
 * it, both redrawing every row. Each row's option button opens a popup whose actions go to
 * PlaylistDialogs, AppUtils or broadcast intents, with the sign-in and float state read from
 * AppPreferences at tap time.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.VideoObject;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class VideoAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<VideoObject> videos;
    private VideoRepository helper;
    private AppPreferences settings;

    /**
     * View-type ids from getItemViewType; null entries map to TYPE_LOADING.
     */
    private final int TYPE_VIDEO = 0;
    private final int TYPE_LOADING = 1;

    OnItemClickListener listener;

    public ArrayList<VideoObject> getVideos() {
        return videos;
    }

    /**
     * Keeps the caller's list rather than a copy; addVideos then appends to that same list.
     */
    public void setVideos(ArrayList<VideoObject> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * The constructor leaves the list null, so setVideos must run before this or addAll throws; a
     * null vs also throws.
     */
    public void addVideos(ArrayList<VideoObject> vs) {
        videos.addAll(vs);
        notifyDataSetChanged();
    }

    /**
     * The list is not created here; until setVideos runs, getItemCount reports 0 and nothing is
     * bound.
     */
    public VideoAdapter2(Activity activity) {
        this.activity = activity;
        helper = new VideoRepository(activity);
        settings = new AppPreferences(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_VIDEO) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_video_adapter, parent, false);
            return new VideoHolder(view);
        } else if (viewType == TYPE_LOADING) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_loading_adapter, parent, false);
            return new LoadingHolder(view);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return getVideos() == null ? 0 : getVideos().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Checked by type because this adapter builds two kinds of holder, and loading rows have
        // no video fields.
        if (holder instanceof VideoHolder) {
            VideoHolder videoHolder = (VideoHolder) holder;
            final VideoObject video = getVideos().get(position);

            videoHolder.nameView.setText(video.getTitle());
            videoHolder.authorView.setText(video.getAuthor());

            // AppUtils turns the publish time into relative text.
            videoHolder.dateView.setText(AppUtils.getTimeAgo(video.getPublishedAt()));

            String viewsOfVideo;
            // Only counts above 1 take the plural: a count of 2 ends in " views", while 1 and 0
            // both end in " view".
            if (video.getViewCount() > 1) {
                viewsOfVideo = AppUtils.formatCount(video.getViewCount()) + " views";
            } else {
                viewsOfVideo = AppUtils.formatCount(video.getViewCount()) + " view";
            }
            videoHolder.viewsView.setText(viewsOfVideo);

            // Any liveBroadcastContent containing "live" shows LIVE and the dot instead of a time; a
            // null one throws here.
            if (video.getLiveBroadcastContent().contains("live")) {
                videoHolder.dotView.setVisibility(View.VISIBLE);
                videoHolder.durationView.setText("LIVE");
            } else {
                videoHolder.dotView.setVisibility(View.GONE);
                videoHolder.durationView.setText(TimeFormatter.formatSeconds(video.getDuration()));
            }

            // Without a URL the loader is skipped, an earlier image is dropped and the background
            // is set.
            if (!TextUtils.isEmpty(video.getThumbnail())) {
                Picasso.with(activity)
                        .load(video.getThumbnail())
                        .placeholder(R.drawable.thumb_no_fill_image)
                        .error(R.drawable.thumb_no_fill_image)
                        .into(videoHolder.thumbView);
            } else {
                Picasso.with(activity).cancelRequest(videoHolder.thumbView);
                videoHolder.thumbView.setImageDrawable(null);
                videoHolder.thumbView.setBackgroundResource(R.drawable.thumb_no_fill_image);
            }

            // Set again on every bind so a recycled row opens the menu for the video it shows now.
            videoHolder.optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v, video, position);
                }
            });
        } else if (holder instanceof LoadingHolder) {
            LoadingHolder loadingHolder = (LoadingHolder) holder;
            // Set on every bind so the spinner animates without a progress value.
            loadingHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Builds a new popup anchored to the tapped button on each call, styled through the popup
     * overlay theme.
     */
    protected void showPopupMenu(View view, final VideoObject video, final int pos) {
        Context wrapper = new ContextThemeWrapper(activity, R.style.AppTheme_PopupOverlay);
        PopupMenu pop = new PopupMenu(wrapper, view);
        MenuInflater inflater = pop.getMenuInflater();
        inflater.inflate(R.menu.menu_item_video, pop.getMenu());

        pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.menu_add_favorite:
                        PlaylistDialogs.addToFavorites(activity, video);
                        return true;

                    case R.id.menu_add_playlist:
                        PlaylistDialogs.showAddToPlaylistDialog(activity, video);
                        return true;

                    // Requires a signed-in account; otherwise the user sees a message, a broadcast
                    // asks for sign-in, and the video is not added.
                    case R.id.menu_add_account_playlist:
                        if (settings.isConnected()) {
                            PlaylistDialogs.showAddToAccountPlaylistDialog(activity, video);
                        } else {
                            Toast.makeText(activity, activity.getResources().getString(R.string.message_login), Toast.LENGTH_SHORT).show();
                            activity.sendBroadcast(new Intent("action.welvabex.playings.INTENT_SIGNIN_ACCOUNT"));
                        }
                        return true;

                    case R.id.menu_share:
                        // A stored float status above 0 is broadcast in the showFloat extra before
                        // the share starts; 0 or below skips the broadcast.
                        if (settings.getFloatStatus() > 0) {
                            Intent intent = new Intent("action.welvabex.playings.INTENT_FLOAT_SHOW");
                            intent.putExtra("showFloat", settings.getFloatStatus());
                            activity.sendBroadcast(intent);

                        }
                        AppUtils.shareVideo(activity, video);
                        return true;
                }
                // Any other item id is left unhandled.
                return false;
            }
        });
        pop.show();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are loading rows: for [a, null], position 0 is a video and position 1 shows
        // the spinner.
        return getVideos().get(position) == null ? TYPE_LOADING : TYPE_VIDEO;
    }

    public class VideoHolder extends RecyclerView.ViewHolder {

        ImageView thumbView, dotView;
        TextView nameView, authorView, durationView, dateView, viewsView;
        View optionView;

        public VideoHolder(View itemView) {
            super(itemView);

            thumbView = itemView.findViewById(R.id.img_thumb);
            nameView = itemView.findViewById(R.id.txt_name);
            authorView = itemView.findViewById(R.id.txt_author);
            viewsView = itemView.findViewById(R.id.txt_view);
            durationView = itemView.findViewById(R.id.txt_duration);
            dateView = itemView.findViewById(R.id.txt_date);
            optionView = itemView.findViewById(R.id.btn_option);

            dotView = itemView.findViewById(R.id.img_dot);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time so rows shifted by addVideos report their current index,
                    // and a NO_POSITION (-1) during a pending layout drops the tap.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null) listener.onItemClick(v, position);
                }
            });
        }
    }

    public class LoadingHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
