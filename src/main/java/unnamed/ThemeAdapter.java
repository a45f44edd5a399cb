/*
 * Shows a fixed list of ThemeColors as colored rows of a given height, with a check mark on the
 * selected one. The selected index starts at 0 and changes through setSelectedPosition, which
 * redraws every row so that only the matching row shows the check. Taps report the row position to
 * the listener.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvabex.musciplaying.floating.miniplayer.R;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<ThemeColors> themes;

    OnItemClickListener listener;

    private int spacing = 0;
    /**
     * Height in pixels given to each row's root view when its holder is built.
     */
    private int itemHeight = 0;

    public ThemeAdapter(Activity activity, int itemHeight, ArrayList<ThemeColors> themes) {
        this.activity = activity;
        this.itemHeight = itemHeight;
        this.themes = themes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_choose_theme, parent, false);
        return new ThemeHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThemeHolder themeHolder = (ThemeHolder) holder;

        // The list comes from the constructor and is not copied or replaced here.
        ThemeColors color = themes.get(position);

        // Only the row equal to selectedPosition shows the check, so a value outside the list
        // leaves every row unchecked.
        if (position == selectedPosition) {
            themeHolder.checkedView.setVisibility(View.VISIBLE);
        } else {
            themeHolder.checkedView.setVisibility(View.GONE);
        }

        themeHolder.rootView.setBackgroundColor(color.getColor());
    }

    public class ThemeHolder extends RecyclerView.ViewHolder {

        View rootView;
        ImageView checkedView;

        public ThemeHolder(View itemView) {
            super(itemView);
            checkedView = itemView.findViewById(R.id.image_checked);

            rootView = itemView.findViewById(R.id.root);
            // The height is set once, when the holder is created, so the constructor's value
            // applies to every row.
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    itemHeight);
            rootView.setLayoutParams(params);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null) listener.onItemClick(v, position);
                }
            });
        }
    }

    /**
     * Defaults to 0, so the first theme shows as selected until setSelectedPosition is called.
     */
    int selectedPosition = 0;

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return themes != null ? themes.size() : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
