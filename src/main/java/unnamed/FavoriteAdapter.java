/*
 * Shows a short list of playlist entries in a RecyclerView, each row with an icon, a name and a
 * video count. Every bind overwrites the count stored on the item with a fresh query to
 * VideoRepository. The shown number is therefore the database value at bind time, not whatever the
 * caller set. A row tap passes the view and its adapter position to the listener given through
 * setListener, and is ignored while no listener is set.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;

import java.util.ArrayList;

public class FavoriteAdapter extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * Null until setItems is called. getItemCount reports 0 meanwhile, so nothing is bound.
     */
    private ArrayList<PlayListObject> items;
    private VideoRepository dbHelper;

    public FavoriteAdapter(Activity activity) {
        this.activity = activity;
        this.dbHelper = new VideoRepository(activity);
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
    public void bindItem(FavoriteHolder holder, int position) {
        PlayListObject list = getItems().get(position);
        // The entry whose id is 5000 takes the history icon and the history count. Every other
        // entry takes the favourites icon and the favourites count.
        if (list.getPlaylistId() == 5000) {
            holder.thumbView.setImageResource(R.drawable.ic_history_black_24dp);
            // setCount changes the PlayListObject itself, so the caller's list sees the new count
            // too.
            list.setCount(this.dbHelper.countHistory());
        } else {
            holder.thumbView.setImageResource(R.drawable.ic_favorite_border_black_24dp);
            list.setCount(this.dbHelper.countFavorites());
        }
        holder.nameView.setText(list.getName());
        // The plural appears only above one. For example, 0 gives "0 video", 1 gives "1 video" and
        // 12 gives "12 videos".
        if (list.getCount() > 1) {
            holder.countView.setText(TimeFormatter.formatCount(list.getCount()) + " videos");
        } else {
            holder.countView.setText(TimeFormatter.formatCount(list.getCount()) + " video");
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FavoriteHolder createHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies its layout params and leaves
        // attaching to RecyclerView.
        return new FavoriteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hfplaylist_adapter, parent, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FavoriteHolder) holder, position);
    }

    public class FavoriteHolder extends RecyclerView.ViewHolder {
        public TextView countView;
        public TextView nameView;
        public ImageView thumbView;

        public FavoriteHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.txt_name);
            this.countView = view.findViewById(R.id.txt_number_video);
            this.thumbView = view.findViewById(R.id.img_thumb);
            // Registered once per holder. It reads the adapter position at tap time, so it stays
            // correct after the holder is rebound to another row.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int position = FavoriteHolder.this.getAdapterPosition();
                    if (FavoriteAdapter.this.listener != null) {
                        FavoriteAdapter.this.listener.onItemClick(view, position);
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
