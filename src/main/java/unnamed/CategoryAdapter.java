/*
 * Shows a fixed list of categories built from three index-aligned arrays (names, ids, icons) and
 * highlights one row as selected. Callers pass the position from their ItemClickListener to
 * getCategoryId and getCategoryName. They call setSelectedPosition to move the highlight, which
 * rebinds every row. Each bind also paints the card with the primary color read from
 * AppPreferences.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Index-aligned with ids and icons. All three hold 15 entries and must be changed together.
     */
    public String[] names = new String[]{
            "All",
            "Autos & Vehicles",
            "Comedy",
            "Entertainment",
            "Film & Animation",
            "Music" ,
            "Gaming",
            "Howto & Style",
            "News & Politics",
            "People & Blogs",
            "Pets & Animals",
            "Science & Technology",
            "Sports" ,
            "Travel & Events",
            "Education"
    };

    /**
     * The row count comes from this array, so it must not be longer than names or icons, or
     * binding would index past their ends.
     */
    public String[] ids = new String[]{
            "",
            "2",
            "23",
            "24" ,
            "1",
            "10",
            "20",
            "26",
            "25",
            "22",
            "15",
            "28",
            "17",
            "19",
            "27"
    };

    public Integer[] icons = new Integer[]{
            R.drawable.mainmenu_hot_normal,
            R.drawable.mainmenu_car_normal,
            R.drawable.mainmenu_comedy_normal,
            R.drawable.mainmenu_entertainment_normal,
            R.drawable.mainmenu_film_normal,
            R.drawable.mainmenu_music_normal,
            R.drawable.mainmenu_game_normal,
            R.drawable.mainmenu_hot_normal,
            R.drawable.mainmenu_news_normal,
            R.drawable.mainmenu_people_normal,
            R.drawable.mainmenu_pet_normal,
            R.drawable.mainmenu_science_normal,
            R.drawable.mainmenu_sport_normal,
            R.drawable.mainmenu_travel_normal,
            R.drawable.mainmenu_education_normal
    };


    ItemClickListener listener;

    AppPreferences sessionManager;
    /**
     * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public CategoryAdapter(Activity activity) {
        this.activity = activity;
        sessionManager = new AppPreferences(activity);
    }

    /**
     * Has no bounds check, so the position must belong to a current row, such as the one passed to
     * the click listener.
     */
    public String getCategoryId(int position) {
        return ids[position];
    }

    public String getCategoryName(int position) {
        return names[position];
    }

    @Override
    public int getItemCount() {
        return ids!=null ? ids.length : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final CategoryHolder itemHolder = (CategoryHolder) holder;
        itemHolder.imageView.setImageResource(icons[position]);
        itemHolder.nameView.setText(names[position]);

        // The theme color is read on every bind, so a changed color appears on the next rebind.
        ThemeColors colorStore = sessionManager.getColorStore();
        itemHolder.cardView.setCardBackgroundColor(colorStore.getPrimaryColor());
        // Both branches set a color because a recycled holder keeps the background of the row it
        // showed before. For example, after setSelectedPosition(3) only row 3 gets 0xffefefef and
        // every other row gets 0xffffffff.
        if (selectedPosition == position){
            itemHolder.rootView.setBackgroundColor(0xffefefef);
        } else {
            itemHolder.rootView.setBackgroundColor(0xffffffff);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.row_category_adapter, parent, false);
        return new CategoryHolder(rootView);
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;
        CardView cardView;
        View rootView;

        public CategoryHolder(final View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            nameView = itemView.findViewById(R.id.txt_name);
            cardView = itemView.findViewById(R.id.cardview);
            // This is the view whose background marks the selection in onBindViewHolder.
            rootView =  itemView.findViewById(R.id.root);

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

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged rebinds every row, so both the old and the new selection repaint. There
     * is no range check, so a value outside the list highlights nothing.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

}
