/*
 * Binds a list of videos to a RecyclerView. A null entry in the list becomes a loading row with a
 * spinner, and every other entry becomes a video card with title, author, age, view count,
 * duration or live label, and thumbnail. Each card's option button opens a popup menu that hands
 * the video to playlist dialogs, removal, favorites or sharing. Taps on a card go to the listener
 * set through setOnItemClickListener.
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

public class LocalVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Assigned by reference in setVideos. Null counts as zero items, and null entries mark loading
     * rows.
     */
    private ArrayList<VideoObject> videos;
    /**
     * Package-visible so the view holders can read it. It may stay null, in which case taps are
     * ignored.
     */
    OnItemClickListener listener;

    /**
     * getItemViewType returns one of these two values and onCreateViewHolder switches on them. Any
     * other type gets a null holder.
     */
    private final int videoViewType = 0;
    private final int loadingViewType = 1;

    private Activity activity;

    private VideoRepository videoRepository;
    /**
     * Supplies the login state and the float status that the popup menu reads.
     */
    private AppPreferences session;

    public LocalVideoAdapter(Activity activity) {
        this.activity = activity;
        this.videoRepository = new VideoRepository(activity);
        this.session = new AppPreferences(activity);
    }

    public ArrayList<VideoObject> getVideos() {
        return videos;
    }

    /**
     * Replaces the whole list and rebinds every row. A null entry anywhere in the new list shows
     * as a loading row at that position.
     */
    public void setVideos(ArrayList<VideoObject> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return getVideos() == null ? 0 : getVideos().size();
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView only asks for positions below getItemCount, so videos is non-null here. For
        // example, the list [v1, v2, null] gives types 0, 0, 1, so the third row is a spinner.
        return getVideos().get(position) == null ? loadingViewType : videoViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the holder class, which matches the holder that onCreateViewHolder built
        // for each view type.
        if (holder instanceof VideoViewHolder) {
            final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            final VideoObject video = getVideos().get(position);

            videoViewHolder.nameText.setText(video.getTitle());
            videoViewHolder.authorText.setText(video.getAuthor());
            videoViewHolder.dateText.setText(AppUtils.getTimeAgo(video.getPublishedAt()));
            // A count of 2 or more takes the suffix " views", while 1 or 0 takes " view". The
            // number text itself comes from formatCount.
            String viewCount = video.getViewCount() > 1
                    ? AppUtils.formatCount(video.getViewCount()) + " views"
                    : AppUtils.formatCount(video.getViewCount()) + " view";
            videoViewHolder.viewsText.setText(viewCount);

            // getLiveBroadcastContent must not return null, or binding throws; any value containing "live"
            // shows the LIVE label in place of a duration.
            if (video.getLiveBroadcastContent().contains("live")) {
                videoViewHolder.dotImage.setVisibility(View.VISIBLE);
                videoViewHolder.durationText.setText("LIVE");
            } else {
                videoViewHolder.dotImage.setVisibility(View.GONE);
                videoViewHolder.durationText.setText(TimeFormatter.formatSeconds(video.getDuration()));
            }

            // With a null or empty thumbnail, any pending Picasso load into this recycled view is
            // cancelled first so an earlier video's image cannot arrive later. Then the image is
            // cleared and the placeholder is set as the background.
            if (!TextUtils.isEmpty(video.getThumbnail())) {
                Picasso.with(activity)
                        .load(video.getThumbnail())
                        .placeholder(R.drawable.thumb_no_fill_image)
                        .error(R.drawable.thumb_no_fill_image)
                        .into(videoViewHolder.thumbnail);
            } else {
                Picasso.with(activity).cancelRequest(videoViewHolder.thumbnail);
                videoViewHolder.thumbnail.setImageDrawable(null);
                videoViewHolder.thumbnail.setBackgroundResource(R.drawable.thumb_no_fill_image);
            }

            // The listener is replaced on every bind, so a recycled holder always opens the menu
            // for the video it now shows. The position is captured at bind time.
            videoViewHolder.optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(view, video, position);
                }
            });
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Builds the popup in a context wrapped with the popup overlay theme, then routes each menu
     * item id to an action. Handled ids return true; any other id falls through to false.
     */
    protected void showPopupMenu(View view, final VideoObject video, int position) {
        Context wrapper = new ContextThemeWrapper(activity, R.style.AppTheme_PopupOverlay);
        PopupMenu popup = new PopupMenu(wrapper, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_item_video_local, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_add_playlist:
                        PlaylistDialogs.showAddToPlaylistDialog(activity, video);
                        return true;
                    case R.id.menu_add_account_playlist:
                        // When not connected, shows the login message and broadcasts a sign-in
                        // intent instead of opening the dialog.
                        if(session.isConnected()){
                            PlaylistDialogs.showAddToAccountPlaylistDialog(activity, video);
                        }else {
                            Toast.makeText(activity, activity.getResources().getString(R.string.message_login), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent("action.welvabex.playings.INTENT_SIGNIN_ACCOUNT");
                            activity.sendBroadcast(intent);
                        }
                        return true;
                    case R.id.menu_delete_video:
                        // Removal goes through PlaylistDialogs. This adapter neither changes its
                        // own list nor notifies here.
                        PlaylistDialogs.removeVideoFromPlaylists(activity, video);
                        return true;
                    case R.id.menu_add_favorite:
                        PlaylistDialogs.addToFavorites(activity, video);
                        return true;
                    case R.id.menu_share:
                        // A positive float status is broadcast, carried in the showFloat extra,
                        // before the share is started.
                        if (session.getFloatStatus() > 0){
                            Intent intent = new Intent("action.welvabex.playings.INTENT_FLOAT_SHOW");
                            intent.putExtra("showFloat",session.getFloatStatus());
                            activity.sendBroadcast(intent);
                        }
                        AppUtils.shareVideo(activity, video);
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        popup.show();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Layouts are inflated with attachToRoot false so that RecyclerView attaches them itself.
        if (viewType == videoViewType) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_video_adapter, viewGroup, false);
            return new VideoViewHolder(itemView);
        } else if (viewType == loadingViewType) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_loading_adapter, viewGroup, false);
            return new LoadingViewHolder(itemView);
        }
        // Reached only for a view type other than the two above.
        return null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Looks up its child views once at creation, so each bind only sets their content.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameText, authorText, viewsText, durationText, dateText;
        View optionButton;
        ImageView dotImage;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_thumb);
            nameText = itemView.findViewById(R.id.txt_name);
            authorText = itemView.findViewById(R.id.txt_author);
            viewsText = itemView.findViewById(R.id.txt_view);
            durationText = itemView.findViewById(R.id.txt_duration);
            dateText = itemView.findViewById(R.id.txt_date);
            optionButton = itemView.findViewById(R.id.btn_option);
            dotImage = itemView.findViewById(R.id.img_dot);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be NO_POSITION while a layout update is pending; such
                    // a tap is dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    /**
     * Holds the spinner shown for a null list entry.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

}
