/*
 * Displays YoutubeComment rows in a RecyclerView and uses a null entry in the list as a loading
 * row with a spinner. The list is null until setComments is called, so the item count is 0 before
 * that; addComments then appends pages to the same list. Each comment row shows the text, the user
 * name and an avatar fetched by Picasso, and row taps go to the one ItemClickListener.
 */
package unnamed;

import android.content.Context;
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

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Stays null after construction. setComments stores the caller's list itself rather than a
     * copy.
     */
    private ArrayList<YoutubeComment> comments;

    private final int viewTypeItem = 0;
    private final int viewTypeLoading = 1;
    ItemClickListener listener;

    public CommentAdapter(Context context) {
        this.context = context;
    }

    public ArrayList<YoutubeComment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<YoutubeComment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    /**
     * setComments must first have been called with a non-null list, because this method appends to
     * the stored list.
     */
    public void addComments(ArrayList<YoutubeComment> comments) {
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Before setComments the list is null and the count is 0, so getItemViewType is not
        // called.
        return getComments()==null ? 0 : getComments().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries mark loading rows. For example, a list [c1, c2, null] binds two comments
        // and one spinner.
        return getComments().get(position) == null ? viewTypeLoading : viewTypeItem;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CommentHolder) {
            final CommentHolder itemHolder = (CommentHolder) holder;

            final YoutubeComment comment = getComments().get(position);

            // The text is set before the avatar block, so the row shows its content even if image
            // loading throws.
            itemHolder.commentView.setText(comment.getComment());
            itemHolder.nameView.setText(comment.getUserName());
            ImageView avatarView = itemHolder.avatarView;
            try {
                // With an empty avatar URL nothing is loaded, and a
                // recycled row drops the previous avatar.
                if (!TextUtils.isEmpty(comment.getAvatarUrl())) {
                    // The default avatar shows while the image loads and stays if the load fails.
                    Picasso.with(context).load(comment.getAvatarUrl())
                            .placeholder(R.drawable.default_user_avatar)
                            .error(R.drawable.default_user_avatar)
                            .into(avatarView);
                } else {
                    Picasso.with(context).cancelRequest(avatarView);
                    avatarView.setImageDrawable(null);
                }
            } catch (Exception e) {
                // Any exception from image loading is only printed. The row keeps its text and
                // whatever image the view already held.
                e.printStackTrace();
            }

        } else if (holder instanceof LoadingHolder) {
            LoadingHolder itemHolder = (LoadingHolder) holder;
            // Set on every bind, so the spinner is indeterminate whatever the layout declares.
            itemHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeItem) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.row_comment, parent, false);
            return new CommentHolder(rootView);
        } else if (viewType == viewTypeLoading) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.item_loading_adapter, parent, false);
            return new CommentAdapter.LoadingHolder(rootView);
        } else {
            // Not reached while getItemViewType returns only the two constants.
            return null;
        }
    }

    public class CommentHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView commentView;
        TextView nameView;

        public CommentHolder(final View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.img_icon);
            commentView = itemView.findViewById(R.id.txt_comment);
            nameView = itemView.findViewById(R.id.txt_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (listener != null)
                        listener.onItemClick(v, position);
                }
            });
        }
    }

    public class LoadingHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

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
