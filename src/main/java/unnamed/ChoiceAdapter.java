/*
 * Backs a single-choice list of strings. Each row is a CheckedTextView whose check mark is tinted
 * with the stored theme colour when checked and grey otherwise. The adapter holds one selected
 * index. setSelected updates it and forces a redraw, and getView marks only the row whose position
 * equals it. Row views are recycled through a holder kept in the view's tag, so inflation and tint
 * setup happen once per new row view.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.welvabex.musciplaying.floating.miniplayer.R;

public class ChoiceAdapter extends BaseAdapter {
    private Context context;
    String[] items;
    /**
     * Read in getView only when a row view is first inflated, so rows built earlier keep the
     * colour they were created with until they are inflated again.
     */
    private AppPreferences prefs;
    /**
     * -1 means no selection; setSelected stores it and redraws, and getView checks that row.
     */
    int selected = -1;

    public ChoiceAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
        this.prefs = new AppPreferences(context);
    }

    public int getCount() {
        return this.items.length;
    }

    public Object getItem(int position) {
        return this.items[position];
    }

    /**
     * The position doubles as the id, so an id names the same string only while the array is
     * unchanged.
     */
    public long getItemId(int position) {
        return position;
    }

    public int getSelected() {
        return this.selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        ChoiceHolder holder;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            // Inflated with a null parent, so the row root's layout_* attributes from the XML are
            // not resolved against the list.
            view = inflater.inflate(R.layout.item_choice_adapter, null);
            holder = new ChoiceHolder();
            holder.checkedText =  view.findViewById(android.R.id.text1);
            view.setTag(holder);
            // Checked rows use the theme colour, all others grey.
            ColorStateList stateList = new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[0]}, new int[]{this.prefs.getColorStore().getColor(), Color.GRAY});
            // Lollipop and later tint the layout's own check mark. Older versions replace it with
            // a wrapped radio drawable tinted through DrawableCompat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.checkedText.setCheckMarkTintList(stateList);
            } else {
                Drawable checkMarkDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(holder.checkedText.getContext(), R.drawable.abc_btn_radio_material));
                DrawableCompat.setTintList(checkMarkDrawable, stateList);
                holder.checkedText.setCheckMarkDrawable(checkMarkDrawable);
            }
        } else {
            holder = (ChoiceHolder) view.getTag();
        }
        // Text and checked state are set on every call, because a recycled view still carries the
        // previous row's values.
        holder.checkedText.setText(this.items[position]);
        if (position == this.selected) {
            holder.checkedText.setChecked(true);
        } else {
            holder.checkedText.setChecked(false);
        }
        return view;
    }

    /**
     * Caches the text view found once per inflated row, so recycled rows skip findViewById.
     */
    class ChoiceHolder {
        public CheckedTextView checkedText;

        private ChoiceHolder() {}
    }
}
