/*
 * Lists local playlists in a RecyclerView, each row with a name, a video count, a thumbnail and an
 * options button. bindItem picks the thumbnail source. A value containing "http" is loaded by
 * Picasso as a URL, any other non-empty value is looked up as a drawable name in the app package,
 * and an empty one gets the placeholder. The options button opens a popup whose delete and rename
 * entries hand the playlist to PlaylistDialogs. Row taps reach the listener from setListener,
 * except when the position is NO_POSITION or no listener is set.
 */
package unnamed;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.welvabex.musciplaying.floating.miniplayer.R;

import java.util.ArrayList;

public class MyPlaylistAdapter extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * Null until setItems is called, and getItemCount gives 0 meanwhile. The caller's list object
     * is kept as given, not copied.
     */
    private ArrayList<PlayListObject> items;

    public MyPlaylistAdapter(Activity activity) {
        this.activity = activity;
    }

    public ArrayList<PlayListObject> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<PlayListObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return getItems() == null ? 0 : getItems().size();
    }

    @SuppressLint({"SetTextI18n"})
    public void bindItem(PlaylistHolder holder, int position) {
        // Declared final so the options-button listener created below can capture it.
        final PlayListObject list = getItems().get(position);
        holder.nameView.setText(list.getName());
        // Counts of 1 or less use the singular: 2 gives "2 videos", 1 gives "1 video" and 0 gives
        // "0 video".
        if (list.getCount() > 1) {
            holder.countView.setText(TimeFormatter.formatCount(list.getCount()) + " videos");
        } else {
            holder.countView.setText(TimeFormatter.formatCount(list.getCount()) + " video");
        }
        if (!TextUtils.isEmpty(list.getImage())) {
            // The match is on "http" anywhere in the string, so both http and https URLs take this
            // branch.
            if (list.getImage().contains("http")) {
                try {
                    Picasso.with(this.activity).load(list.getImage()).placeholder(R.drawable.thumb_no_fill_image)
                            .error(R.drawable.thumb_no_fill_image).into(holder.thumbView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Names without a URL refer to a bundled drawable resource
                Picasso.with(this.activity).load(this.activity.getResources().getIdentifier("drawable/" + list.getImage(), null, this.activity.getPackageName())).into(holder.thumbView);
            }
        } else {
            // Rows without an image get the placeholder so a recycled row does not keep another
            // playlist's picture, nor one still loading.
            Picasso.with(this.activity).cancelRequest(holder.thumbView);
            holder.thumbView.setImageResource(R.drawable.thumb_no_fill_image);
        }
        // The listener is replaced on every bind so a recycled row's popup acts on the playlist
        // bound now, not an earlier one.
        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPopupMenu(v, list);
            }
        });
    }

    protected void showPopupMenu(View view, final PlayListObject playlist) {
        // The popup context is wrapped with the overlay style so the menu takes that theme rather
        // than the activity's.
        PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(this.activity, R.style.AppTheme_PopupOverlay), view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_item_playlist, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                if (id == R.id.menu_delete) {
                    PlaylistDialogs.showDeletePlaylistDialog(activity, playlist);
                    return true;
                } else if (id != R.id.menu_rename) {
                    return false;
                } else {
                    PlaylistDialogs.showRenamePlaylistDialog(activity, playlist);
                    return true;
                }
            }
        });
        popupMenu.show();
    }

    public PlaylistHolder createHolder(ViewGroup parent, int viewType) {
        return new PlaylistHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myplaylist_adapter, parent, false));
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PlaylistHolder) holder, position);
    }

    /**
     * Views are looked up once per holder. Binding only fills them in.
     */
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
            // The options button is made visible for every row.
            this.optionButton.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int position = PlaylistHolder.this.getAdapterPosition();
                    // A tap on a row that is being removed reports NO_POSITION and is dropped
                    // here.
                    if (position != RecyclerView.NO_POSITION && MyPlaylistAdapter.this.listener != null) {
                        MyPlaylistAdapter.this.listener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    ItemClickListener listener;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
