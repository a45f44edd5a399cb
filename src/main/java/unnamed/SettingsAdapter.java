/*
 * Shows a fixed settings menu of three rows. Each row pairs an icon and a title taken by position
 * from two parallel arrays. A tap on a row passes its view and adapter position to the listener
 * given through setListener, and does nothing when none is set.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * icons and titles are matched by index, so both must keep the same length and order. The row
     * count comes from titles alone.
     */
    private int[] icons = {R.drawable.ic_theme, R.drawable.ic_floating_size, R.drawable.ic_sleep_times};
    private String[] titles = {"Themes", "Small Player Size", "Sleep Times"};

    public SettingsAdapter(Activity activity) {
        this.activity = activity;
    }

    public int getItemCount() {
        // titles is set only by its initializer, so this returns 3.
        return this.titles != null ? this.titles.length : 0;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingsHolder settingsHolder = (SettingsHolder) holder;
        settingsHolder.iconView.setImageResource(this.icons[position]);
        settingsHolder.titleView.setText(this.titles[position]);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single row type, and onBindViewHolder relies on every holder being a
        // SettingsHolder.
        return new SettingsHolder(LayoutInflater.from(this.activity).inflate(R.layout.row_about_adapter, parent, false));
    }

    public class SettingsHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;

        public SettingsHolder(View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.image);
            this.titleView = itemView.findViewById(R.id.txt_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (listener != null) {
                        listener.onItemClick(v, position);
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
