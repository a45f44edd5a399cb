/*
 * Shows a list of videos in a RecyclerView. replaceVideos swaps in a new list and appendVideos
 * adds another batch to it. A null entry renders as a loading spinner row and other entries render
 * as video cards. Each card's option button opens a popup menu that routes the video to playlist
 * dialogs, favorites or sharing. A tap on a card goes to the listener set through
 * setOnItemClickListener.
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

public class VideoAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, and appendVideos adds into this same list, so the list last passed to
     * replaceVideos is modified as well.
     */
    private ArrayList<VideoObject> videos;
    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored until then.
     */
    OnItemClickListener listener;

    /**
     * getItemViewType returns one of these two values and onCreateViewHolder matches on them. Any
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

    public VideoAdapter3(Activity activity) {
        this.activity = activity;
        this.videoRepository = new VideoRepository(activity);
        this.session = new AppPreferences(activity);
    }

    public ArrayList<VideoObject> getVideos() {
        return videos;
    }

    /**
     * Swaps in the list and rebinds every row.
     */
    public void replaceVideos(ArrayList<VideoObject> videos, String from) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * Requires a non-null list from replaceVideos first. For example, 20 shown items plus a batch
     * of 10 gives 30 items, and every row is rebound, not only the new ones.
     */
    public void appendVideos(ArrayList<VideoObject> videos) {
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so the other methods are never asked for a position.
        return getVideos() == null ? 0 : getVideos().size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, [v1, null] gives types 0 and 1, so the second row is a spinner.
        return getVideos().get(position) == null ? loadingViewType : videoViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the holder class that onCreateViewHolder built for each view type.
        if (holder instanceof VideoViewHolder) {
            final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            final VideoObject video = getVideos().get(position);

            videoViewHolder.nameText.setText(video.getTitle());
            videoViewHolder.authorText.setText(video.getAuthor());
            videoViewHolder.dateText.setText(AppUtils.getTimeAgo(video.getPublishedAt()));
            // 2 or more gives the suffix " views", while 0 or 1 gives " view". The number text
            // comes from formatCount.
            String viewCount = video.getViewCount() > 1
                    ? AppUtils.formatCount(video.getViewCount()) + " views"
                    : AppUtils.formatCount(video.getViewCount()) + " view";
            videoViewHolder.viewsText.setText(viewCount);

            // getLiveBroadcastContent must not be null; any value containing "live" shows LIVE and the dot
            // instead of a duration.
            if (video.getLiveBroadcastContent().contains("live")) {
                videoViewHolder.dotImage.setVisibility(View.VISIBLE);
                videoViewHolder.durationText.setText("LIVE");
            } else {
                videoViewHolder.dotImage.setVisibility(View.GONE);
                videoViewHolder.durationText.setText(TimeFormatter.formatSeconds(video.getDuration()));
            }

            // When there is no thumbnail, the recycled view's pending Picasso load is cancelled so
            // an earlier video's image cannot land on this row. The image is then cleared and the
            // placeholder is set as the background.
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

            // Re-registered on every bind, so a recycled holder always acts on its current video.
            // The position is fixed at bind time.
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
     * Wraps the activity in the popup overlay theme, inflates the video menu and routes item ids
     * to actions. This menu handles no delete action. Handled ids return true; others return
     * false.
     */
    protected void showPopupMenu(View view, final VideoObject video, int position) {
        Context wrapper = new ContextThemeWrapper(activity, R.style.AppTheme_PopupOverlay);
        PopupMenu popup = new PopupMenu(wrapper, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_item_video, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_add_playlist:
                        PlaylistDialogs.showAddToPlaylistDialog(activity, video);
                        return true;
                    case R.id.menu_add_account_playlist:
                        // Without a connected session, shows the login message and broadcasts a
                        // sign-in intent instead of opening the account dialog.
                        if(session.isConnected()){
                            PlaylistDialogs.showAddToAccountPlaylistDialog(activity, video);
                        }else {
                            Toast.makeText(activity, activity.getResources().getString(R.string.message_login), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent("action.welvabex.playings.INTENT_SIGNIN_ACCOUNT");
                            activity.sendBroadcast(intent);
                        }
                        return true;
                    case R.id.menu_add_favorite:
                        PlaylistDialogs.addToFavorites(activity, video);
                        return true;
                    case R.id.menu_share:
                        // A positive float status is broadcast, carried in the showFloat extra,
                        // before the share starts.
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
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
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
     * Finds its child views once at creation, so binding only fills them in.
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
                    // Can be NO_POSITION during a pending layout change; such a tap is dropped.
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
