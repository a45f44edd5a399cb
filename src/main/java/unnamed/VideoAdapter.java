/*
 * Binds saved videos to a RecyclerView and keeps their stored order in VideoRepository in step
 * with the drag and swipe gestures delivered through the ItemCallback methods. A null entry in the
 * list is shown as a loading row. Each video row's option button opens a popup menu whose actions
 * add the video to playlists or favorites, mark it removed, or share it, several of them by
 * sending broadcasts. onItemMove swaps list entries and then calls updateOrder to exchange order
 * values, and onItemDismiss removes the row and saves order 0. Both write through the same
 * repository object.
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
import java.util.Collections;

/**
 * Adapter for the saved-video list with drag-to-reorder and swipe-to-remove; the favorite order acts as the
 * stored order value and 0 as removed.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemCallback {

    private Activity activity;
    /**
     * Holds the caller's list reference, so swaps and removals from gestures change that same list
     * object.
     */
    private ArrayList<VideoObject> videos;

    private final int viewTypeItem = 0;
    private final int viewTypeLoading = 1;

    /**
     * Every order change, whether from the menu, a drag or a swipe, is written through this
     * repository.
     */
    private VideoRepository bookmarks;
    ItemClickListener listener;
    /**
     * The connected state and the float status are read when a menu item is chosen, not when the
     * menu opens.
     */
    private AppPreferences sessionManager;

    public VideoAdapter(Activity activity) {
        this.activity = activity;
        bookmarks = new VideoRepository(activity);
        sessionManager = new AppPreferences(activity);
    }

    public ArrayList<VideoObject> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoObject> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows, so nothing indexes the list before setVideos is called.
        return getVideos()==null ? 0 : getVideos().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries become loading rows; every other entry becomes a video row.
        return getVideos().get(position) == null ? viewTypeLoading : viewTypeItem;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof VideoHolder) {
            final VideoHolder itemHolder = (VideoHolder) holder;
            final VideoObject video = getVideos().get(position);

            itemHolder.titleView.setText(video.getTitle());
            itemHolder.authorView.setText(video.getAuthor());
            itemHolder.dateView.setText(AppUtils.getTimeAgo(video.getPublishedAt()));

            String viewText = "";
            // Counts of 0 and 1 take the singular "view", and 2 and above take "views".
            if (video.getViewCount() > 1) {
                viewText = AppUtils.formatCount(video.getViewCount()) + " views";
            } else {
                viewText = AppUtils.formatCount(video.getViewCount()) + " view";
            }

            itemHolder.viewsView.setText(viewText);

            // Throws if liveBroadcastContent is null; any such string containing "live" shows the badge
            // instead of a running time.
            if(video.getLiveBroadcastContent().contains("live")){
                itemHolder.dotView.setVisibility(View.VISIBLE);
                itemHolder.durationView.setText("LIVE");
            }else{
                itemHolder.dotView.setVisibility(View.GONE);
                itemHolder.durationView.setText(TimeFormatter.formatSeconds(video.getDuration()));
            }

            // A non-empty thumbnail URL goes to Picasso, with the same drawable shown while
            // loading and on error.
            if (!TextUtils.isEmpty(video.getThumbnail())) {
                Picasso.with(activity).load(video.getThumbnail())
                        .placeholder(R.drawable.thumb_no_fill_image)
                        .error(R.drawable.thumb_no_fill_image)
                        .into(itemHolder.thumbView);
            } else {
                // A recycled row drops the image of an earlier video, also one still loading.
                Picasso.with(activity).cancelRequest(itemHolder.thumbView);
                itemHolder.thumbView.setImageDrawable(null);
                itemHolder.thumbView.setBackgroundResource(R.drawable.thumb_no_fill_image);
            }

            // Set on every bind because the listener captures this row's video. Without this, a
            // recycled holder would open the menu for the video it showed before.
            itemHolder.optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v, video);
                }
            });

        } else if (holder instanceof LoadingHolder) {
            LoadingHolder itemHolder = (LoadingHolder) holder;
            itemHolder.progressBar.setIndeterminate(true);
        }
    }

    protected void showPopupMenu(View view, final VideoObject video) {
        // The theme wrapper gives the popup the AppTheme_PopupOverlay style instead of the
        // activity's own theme.
        Context wrapper = new ContextThemeWrapper(activity, R.style.AppTheme_PopupOverlay);
        PopupMenu popup = new PopupMenu(wrapper, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_item_video_local, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_add_account_playlist:
                        // Only a connected session opens the account playlist dialog. Otherwise
                        // the user sees the login message and a sign-in broadcast is sent.
                        if (sessionManager.isConnected()) {
                            PlaylistDialogs.showAddToAccountPlaylistDialog(activity, video);
                        } else {
                            Toast.makeText(activity, activity.getResources().getString(R.string.message_login), Toast.LENGTH_SHORT).show();
                            activity.sendBroadcast(new Intent("action.welvabex.playings.INTENT_SIGNIN_ACCOUNT"));
                        }
                        return true;
                    case R.id.menu_add_favorite:
                        PlaylistDialogs.addToFavorites(activity, video);
                        return true;
                    case R.id.menu_add_playlist:
                        PlaylistDialogs.showAddToPlaylistDialog(activity, video);
                        return true;
                    case R.id.menu_delete_video:
                        // Order 0 marks the video as removed. Unlike onItemDismiss, this branch
                        // leaves the row in the adapter's list; only the save and the refresh
                        // broadcast follow.
                        video.setFavoriteOrder(0);
                        bookmarks.updateFavorite(video);
                        activity.sendBroadcast(new Intent("action.welvabex.playings.ACTION_REFESH_BOOKMARKS"));
                        return true;
                    case R.id.menu_share:
                        // When the float status is above 0, a broadcast carrying that status is
                        // sent before sharing starts. At 0 or below, only the share runs.
                        if(sessionManager.getFloatStatus()>0){
                            Intent intent = new Intent("action.welvabex.playings.INTENT_FLOAT_SHOW");
                            intent.putExtra("showFloat", sessionManager.getFloatStatus());
                            activity.sendBroadcast(intent);
                        }
                        AppUtils.shareVideo(activity, video);
                        return true;
                    default:
                        // Returning false leaves unhandled menu ids to other handlers.
                        return false;
                }
            }
        });
        popup.show();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeItem) {
            View rootView = LayoutInflater.from(activity).inflate(R.layout.item_video_adapter_drag, parent, false);
            return new VideoHolder(rootView);
        } else if (viewType == viewTypeLoading) {
            View rootView = LayoutInflater.from(activity).inflate(R.layout.item_loading_adapter, parent, false);
            return new VideoAdapter.LoadingHolder(rootView);
        } else {
            // Not reached while getItemViewType returns only the two constants.
            return null;
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // The item is taken before removal so it can still be saved afterwards with favorite order 0.
        VideoObject video = getVideos().get(position);
        // The removal shifts later items up by one, and notifyItemRemoved animates that shift
        // without a full rebind.
        getVideos().remove(position);
        notifyItemRemoved(position);

        video.setFavoriteOrder(0);
        bookmarks.updateFavorite(video);
        // This is the same refresh broadcast that the menu delete action sends.
        activity.sendBroadcast(new Intent("action.welvabex.playings.ACTION_REFESH_BOOKMARKS"));
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The list swap and notifyItemMoved happen first, so updateOrder reads the positions as
        // they are after the swap.
        Collections.swap(getVideos(), fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Example: moving from 2 to 3, with A (order 30) at 2 and B (order 40) at 3. The swap
        // leaves B at 2 and A at 3, and updateOrder then gives B 30 and A 40. Order values still
        // follow positions, and both items are saved.
        updateOrder(fromPosition, toPosition);
        return true;
    }

    // Swaps the stored order value of the moved item with each item it passed and saves them.
    public void updateOrder(int fromPosition, int toPosition){
        // Nothing is written for a null or empty list. Otherwise both positions must be in range.
        if(getVideos()!=null && getVideos().size()>0) {
            // Because this runs after the swap in onItemMove, this is the entry now at
            // fromPosition, which was previously at toPosition.
            VideoObject fromItem = getVideos().get(fromPosition);
            if (fromPosition > toPosition) {
                // Each step gives the item at i fromItem's current order and gives fromItem that
                // item's old order. The values therefore rotate along the range, and fromItem ends
                // with the value of the last item visited.
                for (int i = fromPosition - 1; i >= toPosition; --i) {
                    int fromWidth = fromItem.getFavoriteOrder();
                    VideoObject item = getVideos().get(i);
                    fromItem.setFavoriteOrder(item.getFavoriteOrder());
                    item.setFavoriteOrder(fromWidth);
                    // Each item passed is saved inside the loop; fromItem is saved once, after the
                    // loop.
                    bookmarks.updateFavorite(item);
                }
            } else {
                for (int i = fromPosition + 1; i <= toPosition; i++) {
                    int fromWidth = fromItem.getFavoriteOrder();
                    VideoObject item = getVideos().get(i);
                    fromItem.setFavoriteOrder(item.getFavoriteOrder());
                    item.setFavoriteOrder(fromWidth);
                    bookmarks.updateFavorite(item);
                }
            }
            // Saved last, once it holds its final order value.
            bookmarks.updateFavorite(fromItem);
        }
    }


    public class VideoHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView titleView;
        TextView authorView;
        TextView viewsView;
        TextView durationView;
        TextView dateView;
        View optionView;
        ImageView dotView;

        public VideoHolder(final View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.img_thumb);
            titleView = itemView.findViewById(R.id.txt_name);
            authorView = itemView.findViewById(R.id.txt_author);
            viewsView = itemView.findViewById(R.id.txt_view);
            durationView = itemView.findViewById(R.id.txt_duration);
            dateView = itemView.findViewById(R.id.txt_date);
            optionView = itemView.findViewById(R.id.btn_option);
            dotView = itemView.findViewById(R.id.img_dot);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null)
                        listener.onItemClick(v, position);
                }
            });
        }
    }

    public class LoadingHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingHolder(final View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Replaces any earlier listener. Passing null stops click delivery.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

}
