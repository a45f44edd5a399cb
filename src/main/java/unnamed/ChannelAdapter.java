/*
 * Binds a growing list of ChannelObject rows in which a null entry stands for a loading row.
 * getItemViewType maps null to a progress holder and any other entry to a channel holder. Callers
 * replace the list with setChannels or append pages with addChannels, and each is followed by a
 * full refresh. A channel row shows the title, a subscriber label and an avatar loaded by Picasso,
 * and taps reach the single ItemClickListener with the adapter position.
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
import com.welvabex.playings.model.ChannelObject;

import java.util.ArrayList;

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Starts as an empty list. setChannels stores the caller's list reference, so later appends
     * change that same list object.
     */
    private ArrayList<ChannelObject> channels;

    /**
     * The two view-type values must differ because onCreateViewHolder chooses the layout by
     * comparing against them.
     */
    private final int viewTypeItem = 0;
    private final int viewTypeLoading = 1;

    ItemClickListener listener;

    public ChannelAdapter(Activity activity) {
        this.activity = activity;
        channels = new ArrayList<>();
    }

    public ArrayList<ChannelObject> getChannels() {
        return channels;
    }

    public void setChannels(ArrayList<ChannelObject> channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    /**
     * Adds the new entries at the end, after any null loading entry already in the list. A null
     * placed earlier stays where it is.
     */
    public void addChannels(ArrayList<ChannelObject> channels) {
        this.channels.addAll(channels);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == viewTypeItem){
            View rootView = LayoutInflater.from(activity).inflate(R.layout.item_channel_adapter, parent, false);
            return new ChannelHolder(rootView);
        }else if(viewType == viewTypeLoading){
            View rootView = LayoutInflater.from(activity).inflate(R.layout.item_loading_adapter, parent, false);
            return new ChannelAdapter.LoadingHolder(rootView);
        }else{
            // Not reached while getItemViewType returns only the two constants.
            return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ChannelHolder) {
            final ChannelHolder itemHolder = (ChannelHolder) holder;

            // This entry is non-null, because a null entry would have produced a LoadingHolder.
            final ChannelObject object = getChannels().get(position);

            itemHolder.nameView.setText(object.getTitle());

            String subText = "";
            // Counts of 0 and 1 take the singular word. For example, 1 gives the formatted count
            // plus " Subscriber", while 2 gives " Subscribers".
            if (object.getSubscriberCount() > 1) {
                subText = TimeFormatter.formatCount(object.getSubscriberCount()) + " Subscribers";
            } else {
                subText = TimeFormatter.formatCount(object.getSubscriberCount()) + " Subscriber";
            }
            itemHolder.subscribeView.setText(subText);

            if (!TextUtils.isEmpty(object.getAvatar())) {
                // The same drawable stands in while the image loads and if loading fails.
                Picasso.with(activity).load(object.getAvatar())
                        .placeholder(R.drawable.thumb_no_fill_image)
                        .error(R.drawable.thumb_no_fill_image)
                        .into(itemHolder.thumbView);
            } else {
                // A recycled view drops any image drawn or still loading for an earlier channel.
                Picasso.with(activity).cancelRequest(itemHolder.thumbView);
                itemHolder.thumbView.setImageDrawable(null);
                itemHolder.thumbView.setBackgroundResource(R.drawable.thumb_no_fill_image);
            }

        } else if (holder instanceof LoadingHolder) {
            LoadingHolder itemHolder = (LoadingHolder) holder;
            // Set on every bind, so the spinner is indeterminate whatever the layout declares.
            itemHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry at this position selects the loading type. The position must lie within
        // channels.
        return getChannels().get(position) == null ? viewTypeLoading : viewTypeItem;
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows.
        return channels!=null ? channels.size() : 0;
    }

    public class ChannelHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView nameView;
        TextView subscribeView;

        public ChannelHolder(final View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.img_thumb);
            nameView = itemView.findViewById(R.id.txt_name);
            subscribeView = itemView.findViewById(R.id.txt_subscribe);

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
        ProgressBar progressBar;

        public LoadingHolder(final View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
