/*
 * Shows a list of VideoObject entries as rows with a thumbnail, title, author and either a
 * formatted duration or a LIVE marker, plus a per-row options menu. The list starts empty and is
 * replaced whole through setVideos, which redraws every row. Row taps go from the holder to the
 * listener set with setListener. The options button opens a popup whose actions pass the video to
 * PlaylistDialogs or AppUtils or send broadcast intents, and the account-playlist action depends
 * on the sign-in state read from AppPreferences.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.VideoObject;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class HorizontalVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Serves as the context for inflating rows, loading images, building the popup and sending
     * broadcasts.
     */
    private Activity activity;
    private ArrayList<VideoObject> videos;
    /**
     * Read only when a menu item is chosen, so the sign-in and float state are taken at tap time,
     * not at bind time.
     */
    private AppPreferences settings;

    /**
     * Null until setListener is called; until then row taps do nothing.
     */
    OnItemClickListener listener;

    public ArrayList<VideoObject> getVideos() {
        return videos;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to it
     * appear only after another notify call.
     */
    public void setVideos(ArrayList<VideoObject> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    public HorizontalVideoAdapter(Activity activity) {
        this.activity = activity;
        // Starts empty so getItemCount returns 0 before setVideos is called.
        videos = new ArrayList<VideoObject>();
        settings = new AppPreferences(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing false with the parent gives the row the parent's layout params without attaching
        // it, since RecyclerView attaches rows itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.row_video_horizontal_adapter, parent, false);
        return new HorizontalVideoHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HorizontalVideoHolder) {
            HorizontalVideoHolder videoHolder = (HorizontalVideoHolder) holder;
            // The position comes from RecyclerView and lies in 0..getItemCount()-1, so the list
            // must not shrink without a notify call.
            final VideoObject video = getVideos().get(position);

            videoHolder.nameView.setText(video.getTitle());
            videoHolder.authorView.setText(video.getAuthor());

            // Any liveBroadcastContent containing "live" shows LIVE with the dot; a null one
            // throws.
            if (video.getLiveBroadcastContent().contains("live")) {
                videoHolder.dotView.setVisibility(View.VISIBLE);
                videoHolder.durationView.setText("LIVE");
            } else {
                videoHolder.dotView.setVisibility(View.GONE);
                videoHolder.durationView.setText(TimeFormatter.formatSeconds(video.getDuration()));
            }

            // Without a URL the loader is not called; an earlier image is dropped and the
            // placeholder background shows.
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

            // Set again on every bind so a recycled row opens the menu for the video it shows now,
            // not the one it was first bound to.
            videoHolder.optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v, video);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give 0; a list of 5 gives 5.
        return getVideos() != null && getVideos().size() > 0 ? getVideos().size() : 0;
    }

    /**
     * Builds a new popup anchored to the tapped option button on each tap; the theme wrapper
     * applies the popup overlay style to the menu.
     */
    protected void showPopupMenu(View view, final VideoObject video) {
        Context wrapper = new ContextThemeWrapper(activity, R.style.AppTheme_PopupOverlay);
        PopupMenu pop = new PopupMenu(wrapper, view);
        MenuInflater inflater = pop.getMenuInflater();
        inflater.inflate(R.menu.menu_item_video, pop.getMenu());

        pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning true marks the item as handled; an id not listed here falls through to
                // false.
                switch (item.getItemId()) {
                    case R.id.menu_add_favorite:
                        PlaylistDialogs.addToFavorites(activity, video);
                        return true;

                    case R.id.menu_add_playlist:
                        PlaylistDialogs.showAddToPlaylistDialog(activity, video);
                        return true;

                    case R.id.menu_add_account_playlist:
                        // Without a signed-in account the user sees a message and a broadcast asks
                        // for sign-in, and the video is not added.
                        if (settings.isConnected()) {
                            PlaylistDialogs.showAddToAccountPlaylistDialog(activity, video);
                        } else {
                            Toast.makeText(activity, activity.getResources().getString(R.string.message_login), Toast.LENGTH_SHORT).show();
                            activity.sendBroadcast(new Intent("action.welvabex.playings.INTENT_SIGNIN_ACCOUNT"));
                        }
                        return true;

                    case R.id.menu_share:
                        // A stored float status above 0 is sent in a broadcast before the share
                        // starts, so a value of 2 goes out as showFloat=2; 0 or below sends
                        // nothing.
                        if (settings.getFloatStatus() > 0) {
                            Intent intent = new Intent("action.welvabex.playings.INTENT_FLOAT_SHOW");
                            intent.putExtra("showFloat", settings.getFloatStatus());
                            activity.sendBroadcast(intent);
                        }
                        AppUtils.shareVideo(activity, video);
                        return true;
                }
                return false;
            }
        });
        pop.show();
    }

    /**
     * Looks up each child view once when the row is created, so binds only set content.
     */
    public class HorizontalVideoHolder extends RecyclerView.ViewHolder {

        ImageView thumbView, optionView, dotView;
        TextView nameView, authorView, durationView;

        public HorizontalVideoHolder(View itemView) {
            super(itemView);

            thumbView = itemView.findViewById(R.id.img_thumb);
            dotView = itemView.findViewById(R.id.img_dot);
            nameView = itemView.findViewById(R.id.txt_name);
            authorView = itemView.findViewById(R.id.txt_author);
            durationView = itemView.findViewById(R.id.txt_duration);
            optionView = itemView.findViewById(R.id.btn_option);

            // The position is read at tap time rather than captured at bind time, so rows shifted
            // by later changes report where they are now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Can be NO_POSITION (-1) while layout is pending; such a tap is dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null) listener.onItemClick(v, position);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
