/*
 * Shows a fixed list of artist names as text rows tinted with the stored theme color, and reports
 * taps by position. A listener can turn a position into its name through getArtist, since both use
 * the same array.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;

@SuppressWarnings("ALL")
public class TopSearchAdapter extends RecyclerView.Adapter {

    /**
     * A fixed list of 22 names whose length is the row count and whose order is the row order.
     */
    private String[] artistNames = {"Jonas Brothers",
            "Lady Gaga & Bradley Cooper",
            "Post Malone & Swae Lee",
            "Lady Gaga",
            "Thomas Rhett",
            "Lauren Daigle",
            "Ava Max",
            "Sam Smith & Normani",
            "Queen",
            "Billie Eilish",
            "Trey Songz",
            "Sam Smith",
            "5 Seconds of Summer",
            "Tom Petty & The Heartbreakers",
            "Ariana Grande",
            "Taylor Swift",
            "Meghan Trainor",
            "Chris Brown",
            "Maroon 5",
            "Florida Georgia Line",
            "Drake",
            "Jason Aldean"};

    private Activity activity;
    private AppPreferences settings;

    OnItemClickListener listener;

    public TopSearchAdapter(Activity activity) {
        this.activity = activity;
        // Preferences are read on every bind for the text color.
        settings = new AppPreferences(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_top_search_adapter, parent, false);
        return new TopSearchHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopSearchHolder topSearchHolder = (TopSearchHolder) holder;
        // The color is read from preferences on each bind, so a theme change shows on rows as they
        // are rebound.
        ThemeColors colors = settings.getColorStore();
        topSearchHolder.nameView.setText(artistNames[position]);
        topSearchHolder.nameView.setTextColor(colors.getColor());
    }

    @Override
    public int getItemCount() {
        return artistNames.length;
    }

    public String getArtist(int pos) {
        // Any index outside 0..21 throws an ArrayIndexOutOfBoundsException.
        return artistNames[pos];
    }

    public class TopSearchHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public TopSearchHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.txt_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time so the reported index matches the row's current position.
                    int position = getAdapterPosition();
                    if (listener != null) listener.onItemClick(v, position);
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
