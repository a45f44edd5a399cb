/*
 * Adapts a list of YoutubeComment objects for an ArrayAdapter-backed list view and keeps its own
 * list field instead of the base class's storage. getCount and getView read that field, and
 * setComments and addComments change it and then notify. getView reuses the row view handed back
 * through convertView with a holder stored in its tag, so inflation and view lookups happen once
 * per row view.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.welvabex.musciplaying.floating.miniplayer.R;

import java.util.List;

public class CommentArrayAdapter extends ArrayAdapter<YoutubeComment> {
    private List<YoutubeComment> comments;
    private Context context;

    public CommentArrayAdapter(Context context, List<YoutubeComment> comments) {
        // No objects are passed to the base class; the row count comes from the overridden
        // getCount.
        super(context, R.layout.row_comment);
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        // Needs a non-null list, supplied by the constructor or by setComments.
        return getComments().size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change whenever entries shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CommentViewHolder holder = null;
        View row = convertView;

        // Only a fresh row is inflated and has its child views looked up. A recycled row gets its
        // holder back from the tag set below.
        if (row == null) {

            holder = new CommentViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_comment, null);

            holder.avatarView = row
                    .findViewById(R.id.img_icon);
            holder.commentView = row.findViewById(R.id.txt_comment);
            holder.nameView = row
                    .findViewById(R.id.txt_name);
            // The tag links this row view to its holder for the else branch on later calls.
            row.setTag(holder);
        } else {
            holder = (CommentViewHolder) row.getTag();
        }

        final YoutubeComment comment = getComments().get(position);
        ImageView avatarView = holder.avatarView;
        try {
            if (!TextUtils.isEmpty(comment.getAvatarUrl())) {
                Picasso.with(context).load(comment.getAvatarUrl())
                        .placeholder(R.drawable.default_user_avatar)
                        .error(R.drawable.default_user_avatar)
                        .into(avatarView);

            } else {
                // The else branch resets recycled rows to the default avatar so another user's
                // picture does not stay behind or arrive late.
                Picasso.with(context).cancelRequest(avatarView);
                // An empty URL shows the default avatar, the same drawable used as placeholder and
                // error image in the branch above.
                avatarView.setImageResource(R.drawable.default_user_avatar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The text is set after the try block, so an exception during image loading still replaces
        // text left over from a recycled row.
        holder.commentView.setText(comment.getComment());
        holder.nameView.setText(comment.getUserName());
        return row;
    }

    class CommentViewHolder {
        TextView nameView, commentView;
        ImageView avatarView;
    }

    public List<YoutubeComment> getComments() {
        return comments;
    }

    public void setComments(List<YoutubeComment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    public void addComments(List<YoutubeComment> comments) {
        // Appends one item at a time to the stored list, which is the same list object the caller
        // passed in.
        for (YoutubeComment comment : comments) {
            this.comments.add(comment);
        }
        notifyDataSetChanged();
    }
}
