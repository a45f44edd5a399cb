/*
 * Feeds a RecyclerView with a fixed account menu whose rows depend on whether AppPreferences
 * reports a connected session. When connected it reads signedInTitles and signedInIcons; otherwise
 * it reads titles and icons. The count, the bound row and getItem each call isConnected again, so
 * a change of session shows up on the next count or bind. Each holder sends its taps to the one
 * ItemClickListener, which receives the adapter position.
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

public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Index-aligned with icons. Only its last entry differs from signedInTitles.
     */
    public String[] titles = new String[]{
            "What To Watch",
            "Uploaded",
            "Liked Videos",
            "My Playlists",
            "Subscriptions",
            "Sign in with Youtube"
    };

    /**
     * Index-aligned with signedInIcons and must have the same length, because the count comes from
     * this array and binding also indexes the icons. The last label is compared literally in
     * onBindViewHolder, so renaming it changes which row shows the account name.
     */
    public String[] signedInTitles = new String[]{
            "What To Watch",
            "Uploaded",
            "Liked Videos",
            "My Playlists",
            "Subscriptions",
            "Sign out"
    };

    public Integer[] icons = new Integer[]{
            R.drawable.b_ic_what_to_watch,
            R.drawable.b_ic_uploads,
            R.drawable.b_ic_likes,
            R.drawable.b_ic_playlists,
            R.drawable.b_ic_subscriptions,
            R.drawable.b_ic_signin
    };

    public Integer[] signedInIcons = new Integer[]{
            R.drawable.b_ic_what_to_watch,
            R.drawable.b_ic_uploads,
            R.drawable.b_ic_likes,
            R.drawable.b_ic_playlists,
            R.drawable.b_ic_subscriptions,
            R.drawable.b_ic_signout
    };

    /**
     * The single listener for every row. It is null until setOnItemClickListener is called, and
     * taps are ignored while it is null.
     */
    ItemClickListener listener;

    AppPreferences sessionManager;

    public AccountAdapter(Activity activity) {
        this.activity = activity;
        sessionManager = new AppPreferences(activity);
    }

    @Override
    public int getItemCount() {
        // Example: connected gives 6 rows from signedInTitles, and not connected gives 6 rows from
        // titles. Both arrays hold six entries, so the count is the same either way and only the
        // labels differ.
        if(sessionManager!=null && sessionManager.isConnected()){
            return signedInTitles.length;
        }else{
            return titles.length;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final AccountHolder itemHolder = (AccountHolder) holder;

        // Chooses the label and icon set with the same check that getItemCount uses.
        if(sessionManager.isConnected()){
            itemHolder.titleView.setText(signedInTitles[position]);
            itemHolder.iconView.setImageResource(signedInIcons[position]);
        }else{
            itemHolder.titleView.setText(titles[position]);
            itemHolder.iconView.setImageResource(icons[position]);
        }

        // This second check also sets the trailing views. Only the connected "Sign out" row hides
        // the arrow and shows the stored name; every other row shows the arrow and hides the email
        // text. Both visibilities are set on every bind because holders are recycled between rows.
        if(sessionManager.isConnected()){
            itemHolder.titleView.setText(signedInTitles[position]);
            itemHolder.iconView.setImageResource(signedInIcons[position]);
            if(signedInTitles[position].equals("Sign out")){
                itemHolder.arrowView.setVisibility(View.GONE);
                itemHolder.emailView.setVisibility(View.VISIBLE);
                // Concatenating with an empty string turns a null name into the text "null"
                // instead of passing null to setText.
                itemHolder.emailView.setText(""+sessionManager.getName());
            }else{
                itemHolder.arrowView.setVisibility(View.VISIBLE);
                itemHolder.emailView.setVisibility(View.GONE);
                // Cleared so that text from a holder that last showed the "Sign out" row is not
                // kept.
                itemHolder.emailView.setText("");
            }
        }else{
            // When signed out, no row shows the email view.
            itemHolder.arrowView.setVisibility(View.VISIBLE);
            itemHolder.emailView.setVisibility(View.GONE);
            itemHolder.titleView.setText(titles[position]);
            itemHolder.iconView.setImageResource(icons[position]);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.item_account_adapter, parent, false);
        return new AccountHolder(rootView);
    }

    /**
     * Holds the views of one row. It is an inner, non-static class so that its click handler can
     * read the adapter's listener field.
     */
    public class AccountHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        ImageView optionView;
        TextView emailView;
        View arrowView;

        public AccountHolder(final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_title);
            iconView = itemView.findViewById(R.id.img_thumb);
            optionView = itemView.findViewById(R.id.btn_option);
            emailView = itemView.findViewById(R.id.txt_email);
            arrowView = itemView.findViewById(R.id.view_arrow);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position can be RecyclerView.NO_POSITION (-1) if the row is being
                    // removed or the list reloaded; such a tap is dropped.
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

    /**
     * Returns the label for the row under the current session state. For example, position 5 gives
     * "Sign out" when connected and "Sign in with Youtube" otherwise.
     */
    public Object getItem(int position) {
        if(sessionManager!=null && sessionManager.isConnected()){
            return signedInTitles[position];
        }else{
            return titles[position];
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops click delivery.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

}
