/*
 * Shows a list of StringHolder suggestions, one text row each, and reports row taps to a listener
 * by position. The list is null until setSuggestions is called, and getItemCount counts that as 0
 * rows, so nothing is bound before then.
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

import java.util.List;

@SuppressWarnings("ALL")
public class SearchSuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<StringHolder> suggestions;
    private Activity activity;

    OnItemClickListener listener;

    public List<StringHolder> getSuggestions() {
        return suggestions;
    }

    /**
     * Replaces the list and redraws every row; passing null empties the view.
     */
    public void setSuggestions(List<StringHolder> suggestions) {
        this.suggestions = suggestions;
        notifyDataSetChanged();
    }

    public SearchSuggestionAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.search_suggestion_item, parent, false);
        return new SuggestionHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only SuggestionHolder rows.
        SuggestionHolder suggestionHolder = (SuggestionHolder) holder;
        StringHolder s = getSuggestions().get(position);
        // Only the text is set on bind; the icon keeps whatever the layout gives it.
        suggestionHolder.bodyView.setText(s.getValue());
    }

    @Override
    public int getItemCount() {
        return getSuggestions() != null ? getSuggestions().size() : 0;
    }

    public class SuggestionHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView bodyView;

        public SuggestionHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.left_icon);
            bodyView = itemView.findViewById(R.id.body);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Can be NO_POSITION (-1) during a pending layout pass; such a tap is dropped.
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
