/*
 * Shows PlaylistObject entries as rows with a thumbnail, title and video count, and treats a null
 * entry in the list as a loading row with a spinner. getItemViewType picks the row type by whether
 * the entry is null, onCreateViewHolder inflates the matching layout and onBindViewHolder fills
 * it. The list starts empty; setPlaylists replaces it and addPlaylists appends further entries,
 * and both redraw every row. Taps on playlist rows reach the listener with their current position.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.PlaylistObject;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class PlaylistAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<PlaylistObject> playlists;

    /**
     * View-type ids returned by getItemViewType; onCreateViewHolder builds a holder for these two
     * only.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_LOADING = 1;

    OnItemClickListener listener;

    public ArrayList<PlaylistObject> getPlaylists() {
        return playlists;
    }

    /**
     * Keeps the caller's list rather than a copy, so later addPlaylists calls append to that same
     * list.
     */
    public void setPlaylists(ArrayList<PlaylistObject> playlists) {
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    public void addPlaylists(ArrayList<PlaylistObject> ps) {
        // Appends to the list the adapter holds; a null ps throws.
        playlists.addAll(ps);
        notifyDataSetChanged();
    }

    public PlaylistAdapter2(Activity activity) {
        this.activity = activity;
        playlists = new ArrayList<PlaylistObject>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_playlist_adapter, parent, false);
            return new PlaylistHolder(view);
        } else if (viewType == TYPE_LOADING) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_loading_adapter, parent, false);
            return new LoadingHolder(view);
        }
        // Reached only for a view type other than the two above, and getItemViewType returns
        // neither other value.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PlaylistHolder) {
            PlaylistHolder playlistHolder = (PlaylistHolder) holder;
            final PlaylistObject playlist = getPlaylists().get(position);

            playlistHolder.nameView.setText(playlist.getTitle());

            String number;
            // Only counts above 1 take the plural: 3 gives "3 videos", while 1 and 0 both end in
            // the singular " video".
            if (playlist.getCount() > 1) {
                number = TimeFormatter.formatCount(playlist.getCount()) + " videos";
            } else {
                number = TimeFormatter.formatCount(playlist.getCount()) + " video";
            }
            playlistHolder.countView.setText(number);

            // With no thumbnail URL the image loader is skipped, any image a recycled view holds
            // or still loads is dropped, and the placeholder is set as background.
            if (!TextUtils.isEmpty(playlist.getThumbnail())) {
                Picasso.with(activity)
                        .load(playlist.getThumbnail())
                        .placeholder(R.drawable.thumb_no_fill_image)
                        .error(R.drawable.thumb_no_fill_image)
                        .into(playlistHolder.thumbView);
            } else {
                Picasso.with(activity).cancelRequest(playlistHolder.thumbView);
                playlistHolder.thumbView.setImageDrawable(null);
                playlistHolder.thumbView.setBackgroundResource(R.drawable.thumb_no_fill_image);
            }
        } else if (holder instanceof LoadingHolder) {
            LoadingHolder loadingHolder = (LoadingHolder) holder;
            // Set on every bind so the spinner keeps animating without a progress value.
            loadingHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row; for [a, b, null], positions 0 and 1 are playlist
        // rows and position 2 shows the spinner.
        return getPlaylists().get(position) == null ? TYPE_LOADING : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list passed to setPlaylists counts as 0 rows.
        return playlists != null ? playlists.size() : 0;
    }

    public class PlaylistHolder extends RecyclerView.ViewHolder {

        ImageView thumbView;
        TextView nameView, countView;

        public PlaylistHolder(View itemView) {
            super(itemView);

            thumbView = itemView.findViewById(R.id.img_thumb);
            nameView = itemView.findViewById(R.id.txt_name);
            countView = itemView.findViewById(R.id.txt_number_video);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // May be NO_POSITION (-1) while a layout change is pending; such a tap is
                    // dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null) listener.onItemClick(v, position);
                }
            });
        }
    }

    /**
     * Holds only the spinner from the loading layout; it takes no taps.
     */
    public class LoadingHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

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
