package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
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

/**
 * List adapter for a single-choice dialog; the checked row comes from the saved preference, not
 * from the selected field.
 */
public class ChoiceAdapter extends BaseAdapter {
    private Context context;
    String[] items;
    private AppPreferences prefs;
    /**
     * -1 means no selection; setSelected stores it and redraws, and getView checks that row.
     */
    int selected = -1;

    public ChoiceAdapter(Context context2, String[] items2) {
        this.context = context2;
        this.items = items2;
        this.prefs = new AppPreferences(context2);
    }

    public int getCount() {
        return this.items.length;
    }

    public Object getItem(int i) {
        return this.items[i];
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public int getSelected() {
        return this.selected;
    }

    public void setSelected(int selected2) {
        this.selected = selected2;
        notifyDataSetChanged();
    }

    public View getView(final int i, View view, ViewGroup viewGroup) {
        ChoiceHolder finVideoHolder;
        // A new row is built only when there is no view to reuse; the tint is set once per new
        // row.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        if (view == null) {
            view = inflater.inflate(R.layout.item_choice_adapter, null);
            finVideoHolder = new ChoiceHolder();
            // 16908308 is the framework id android.R.id.text1.
            finVideoHolder.checkedText =  view.findViewById(16908308);
            view.setTag(finVideoHolder);
            // 16842912 is android.R.attr.state_checked: checked rows use the theme colour, all
            // others -7829368, which is Color.GRAY.
            ColorStateList stateList = new ColorStateList(new int[][]{new int[]{16842912}, new int[0]}, new int[]{this.prefs.getColorStore().getColor(), -7829368});
            // From API 21 the check mark can be tinted directly; older versions get a wrapped,
            // tinted radio drawable.
            if (Build.VERSION.SDK_INT >= 21) {
                finVideoHolder.checkedText.setCheckMarkTintList(stateList);
            } else {
                Drawable checkMarkDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(finVideoHolder.checkedText.getContext(), R.drawable.abc_btn_radio_material));
                DrawableCompat.setTintList(checkMarkDrawable, stateList);
                finVideoHolder.checkedText.setCheckMarkDrawable(checkMarkDrawable);
            }
        } else {
            finVideoHolder = (ChoiceHolder) view.getTag();
        }
        finVideoHolder.checkedText.setText(this.items[i]);
        // The check state is set on every bind so reused rows do not keep an old checked state.
        if (i == this.selected) {
            finVideoHolder.checkedText.setChecked(true);
        } else {
            finVideoHolder.checkedText.setChecked(false);
        }
        return view;
    }

    class ChoiceHolder {
        public CheckedTextView checkedText;

        private ChoiceHolder() {}
    }
}
