/*
 * Lists account playlists in a RecyclerView that can grow in pages and mixes playlist rows with a
 * loading row. A null entry in the items list marks a loading row. getItemViewType maps it to the
 * loading type, onCreateViewHolder inflates a progress-bar layout for it, and onBindViewHolder
 * fills only PlaylistHolder rows. Callers first supply a list with setItems and may then append
 * with addItems. Each playlist row's options button opens a popup whose delete and rename entries
 * go to the account-playlist dialogs, and row taps reach the listener from setListener.
 */
package unnamed;

import android.app.Activity;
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

import com.squareup.picasso.Picasso;
import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.PlaylistObject;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * May hold null entries standing for loading rows. The list object passed to setItems is kept
     * as given.
     */
    private ArrayList<PlaylistObject> items;
    /**
     * The two view-type values returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int viewTypeItem = 0;
    private final int viewTypeLoading = 1;

    public class PlaylistHolder extends RecyclerView.ViewHolder {
        public TextView countView;
        public TextView nameView;
        public View optionButton;
        public ImageView thumbView;

        public PlaylistHolder(View view) {
            super(view);
            this.optionButton = view.findViewById(R.id.btn_option);
            this.nameView = view.findViewById(R.id.txt_name);
            this.countView = view.findViewById(R.id.txt_number_video);
            this.thumbView = view.findViewById(R.id.img_thumb);
            this.optionButton.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int position = PlaylistHolder.this.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && PlaylistAdapter.this.listener != null) {
                        PlaylistAdapter.this.listener.onItemClick(view, position);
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

    public PlaylistAdapter(Activity activity) {
        this.activity = activity;
    }

    public ArrayList<PlaylistObject> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<PlaylistObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Appends into the list stored by setItems, so setItems must have supplied a non-null list
     * first. The whole list is then rebound rather than only the new range.
     */
    public void addItems(ArrayList<PlaylistObject> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return getItems() == null ? 0 : getItems().size();
    }

    /**
     * For example, items [a, b, null] give item, item and loading for positions 0, 1 and 2.
     */
    public int getItemViewType(int position) {
        return getItems().get(position) == null ? viewTypeLoading : viewTypeItem;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeItem) {
            // Inflates through the activity rather than the parent's context, with attachToRoot
            // false so RecyclerView attaches the row.
            return new PlaylistHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_playlist_adapter, parent, false));
        }
        if (viewType == viewTypeLoading) {
            return new LoadingHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_loading_adapter, parent, false));
        }
        return null;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows are left as inflated; only playlist rows get data.
        if (holder instanceof PlaylistHolder) {
            PlaylistHolder playlistHolder = (PlaylistHolder) holder;
            final PlaylistObject playlistObject = getItems().get(position);
            playlistHolder.nameView.setText(playlistObject.getTitle());
            // Counts of 1 or less read "video", for example "1 video", and larger counts read
            // "videos".
            if (playlistObject.getCount() > 1) {
                playlistHolder.countView.setText(TimeFormatter.formatCount(playlistObject.getCount()) + " videos");
            } else {
                playlistHolder.countView.setText(TimeFormatter.formatCount(playlistObject.getCount()) + " video");
            }
            if (!TextUtils.isEmpty(playlistObject.getThumbnail())) {
                // Exceptions from building the Picasso request are logged, and the row keeps its
                // current image.
                try {
                    Picasso.with(this.activity).load(playlistObject.getThumbnail())
                            .placeholder(R.drawable.thumb_no_fill_image)
                            .error(R.drawable.thumb_no_fill_image).into(playlistHolder.thumbView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Rows without a thumbnail get the placeholder so a recycled row does not show
                // another playlist's image, nor one still loading.
                Picasso.with(this.activity).cancelRequest(playlistHolder.thumbView);
                playlistHolder.thumbView.setImageResource(R.drawable.thumb_no_fill_image);
            }
            // Rebound on each bind so the popup always gets the playlist this recycled row now
            // shows.
            playlistHolder.optionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showPopupMenu(v, playlistObject);
                }
            });
        }
    }

    /**
     * Passing null clears the listener, after which row taps do nothing.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the local-playlist popup, delete and rename here open the account-playlist dialogs.
     * Other entries return false as unhandled.
     */
    protected void showPopupMenu(View view, PlaylistObject playlist) {
        PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(this.activity, R.style.AppTheme_PopupOverlay), view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_item_playlist, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                if (id == R.id.menu_delete) {
                    PlaylistDialogs.showDeleteAccountPlaylistDialog(activity, playlist);
                    return true;
                } else if (id != R.id.menu_rename) {
                    return false;
                } else {
                    PlaylistDialogs.showRenameAccountPlaylistDialog(activity, playlist);
                    return true;
                }
            }
        });
        popupMenu.show();
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    ItemClickListener listener;
}
