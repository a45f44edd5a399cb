/*
 * Backs a reorderable, swipe-dismissable RecyclerView list of videos whose order is saved as a
 * history-order number through VideoRepository. A null entry is shown as a loading row with an
 * indeterminate progress bar. Every other entry is shown as a video row with title, author, age,
 * views, duration or a live marker, and a thumbnail. As an ItemCallback it receives drags and
 * dismissals. onItemMove swaps list entries and shiftItems rewrites and saves their order numbers,
 * while onItemDismiss removes an entry, zeroes its order, saves it and broadcasts a history
 * refresh. Each row's popup offers adding to playlists or favourites, removing from history and
 * sharing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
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

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemCallback {
    private Activity activity;
    /**
     * Null until setItems is called. Null entries stand for loading rows.
     */
    private ArrayList<VideoObject> items;
    /**
     * Persists each video's history order. prefs supplies the sign-in state and float status that
     * the popup reads.
     */
    private VideoRepository dbHelper;
    private AppPreferences prefs;
    private final int viewTypeItem = 0;
    private final int viewTypeLoading = 1;

    public class VideoHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView nameView, authorView, viewsView, durationView, dateView;
        View optionButton;
        ImageView dotView;

        public VideoHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.img_thumb);
            nameView = itemView.findViewById(R.id.txt_name);
            authorView = itemView.findViewById(R.id.txt_author);
            viewsView = itemView.findViewById(R.id.txt_view);
            durationView = itemView.findViewById(R.id.txt_duration);
            dateView = itemView.findViewById(R.id.txt_date);
            optionButton = itemView.findViewById(R.id.btn_option);
            dotView = itemView.findViewById(R.id.img_dot);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    public class LoadingHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingHolder(View view) {
            super(view);
            this.progressBar = view.findViewById(R.id.progressBar1);
        }
    }

    public VideoListAdapter(Activity activity) {
        this.activity = activity;
        this.dbHelper = new VideoRepository(activity);
        this.prefs = new AppPreferences(activity);
    }

    public ArrayList<VideoObject> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<VideoObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return getItems() == null ? 0 : getItems().size();
    }

    /**
     * For example, [v1, v2, null] gives item, item and loading for positions 0, 1 and 2.
     */
    public int getItemViewType(int position) {
        return getItems().get(position) == null ? viewTypeLoading : viewTypeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeItem) {
            // Video rows use the drag layout, matching the move and dismiss handling below.
            return new VideoHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_video_adapter_drag, parent, false));
        }
        if (viewType == viewTypeLoading) {
            return new LoadingHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_loading_adapter, parent, false));
        }
        return null;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoHolder) {
            VideoHolder viewHolder = (VideoHolder) holder;
            final VideoObject item = getItems().get(position);
            viewHolder.nameView.setText(item.getTitle());
            viewHolder.authorView.setText(item.getAuthor());

            viewHolder.dateView.setText(AppUtils.getTimeAgo(item.getPublishedAt()));

            String view = "view";
            // Only counts above one read "views": 0 and 1 give "0 view" and "1 view".
            if (item.getViewCount() > 1L) {
                view = "views";
            }
            viewHolder.viewsView.setText(AppUtils.formatCount(item.getViewCount()) + " " + view);
            // Live items show the dot and the LIVE label in place of a length; getLiveBroadcastContent must not
            // be null here.
            if (item.getLiveBroadcastContent().contains("live")) {
                viewHolder.dotView.setVisibility(View.VISIBLE);
                viewHolder.durationView.setText("LIVE");
            } else {
                viewHolder.dotView.setVisibility(View.GONE);
                viewHolder.durationView.setText(TimeFormatter.formatSeconds(item.getDuration()));
            }
            // Picasso shows the placeholder while loading and on failure.
            if (!TextUtils.isEmpty(item.getThumbnail())) {
                Picasso.with(this.activity)
                        .load(item.getThumbnail())
                        .placeholder(R.drawable.thumb_no_fill_image)
                        .error(R.drawable.thumb_no_fill_image)
                        .into(viewHolder.thumbView);
            } else {
                // Without a thumbnail a recycled row drops the earlier item's image, also one
                // still loading, and shows the background.
                Picasso.with(this.activity).cancelRequest(viewHolder.thumbView);
                viewHolder.thumbView.setImageDrawable(null);
                viewHolder.thumbView.setBackgroundResource(R.drawable.thumb_no_fill_image);
            }
            // Rebound on each bind so the popup acts on the video this recycled row now shows.
            viewHolder.optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v, item);
                }
            });
        } else if (holder instanceof LoadingHolder) {
            ((LoadingHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Every handled entry returns true, and unknown ids return false as unhandled.
     */
    protected void showPopupMenu(View view, final VideoObject video) {
        PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(this.activity, R.style.AppTheme_PopupOverlay), view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_item_video_local, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_add_account_playlist:
                        // Without a connected account, the user sees the login message and a
                        // sign-in broadcast is sent. The entry still counts as handled.
                        if (prefs.isConnected()) {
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
                        // Zeroes the order, saves it and broadcasts the history refresh, like
                        // onItemDismiss, but leaves this adapter's list unchanged.
                        video.setHistoryOrder(0);
                        dbHelper.updateHistory(video);
                        activity.sendBroadcast(new Intent("action.welvabex.playings.ACTION_REFRESH_HISTORY"));
                        return true;
                    case R.id.menu_share:
                        // When the float status is above zero, a broadcast carrying that status is
                        // sent before the share starts.
                        if (prefs.getFloatStatus() > 0) {
                            Intent i = new Intent("action.welvabex.playings.INTENT_FLOAT_SHOW");
                            i.putExtra("showFloat", prefs.getFloatStatus());
                            activity.sendBroadcast(i);
                        }
                        AppUtils.shareVideo(activity, video);
                        return true;
                    default:
                        return false;
                }
            }
        });
        popupMenu.show();
    }

    @Override
    public void onItemDismiss(int position) {
        // The item is read before removal so it can still be saved after it has left the list.
        VideoObject item = this.getItems().get(position);
        this.getItems().remove(position);
        // Removing from the list before notifyItemRemoved keeps the adapter's count in step with
        // what RecyclerView expects.
        notifyItemRemoved(position);
        item.setHistoryOrder(0);
        this.dbHelper.updateHistory(item);
        activity.sendBroadcast(new Intent("action.welvabex.playings.ACTION_REFRESH_HISTORY"));
    }

    @Override
    public boolean onItemMove(int from, int to) {
        // The list entries are swapped before shiftItems runs, so shiftItems finds at index from
        // the item that used to be at to.
        Collections.swap(this.getItems(), from, to);
        notifyItemMoved(from, to);
        this.shiftItems(from, to);
        return true;
    }

    // Swaps the stored order values along the moved range and saves each changed item.
    public void shiftItems(int from, int to) {
        // Does nothing for a null or empty list. from and to must be valid indices.
        if (this.getItems() != null && this.getItems().size() > 0) {
            VideoObject fromItem = this.getItems().get(from);
            int i;
            // Each step trades fromItem's order value with the next item toward to, so the values
            // rotate along the range. For example, with A (order 7) at 3 and B (order 8) at 2,
            // onItemMove(3, 2) swaps them to B at 3 and A at 2. The loop then runs once with
            // fromItem B and toItem A, leaving A at 8 and B at 7.
            if (from > to) {
                for (i = from - 1; i >= to; --i) {
                    int temp = fromItem.getHistoryOrder();
                    VideoObject toItem = this.getItems().get(i);
                    fromItem.setHistoryOrder(toItem.getHistoryOrder());
                    toItem.setHistoryOrder(temp);
                    this.dbHelper.updateHistory(toItem);
                }
            } else {
                for (i = from + 1; i <= to; ++i) {
                    int temp = fromItem.getHistoryOrder();
                    VideoObject toItem = this.getItems().get(i);
                    fromItem.setHistoryOrder(toItem.getHistoryOrder());
                    toItem.setHistoryOrder(temp);
                    this.dbHelper.updateHistory(toItem);
                }
            }
            // fromItem is saved once, after the loop, holding the last value it took.
            this.dbHelper.updateHistory(fromItem);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int i);
    }

    ItemClickListener listener;

    /**
     * Passing null clears the listener, after which row taps do nothing.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
