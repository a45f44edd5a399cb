/*
 * Shows one video's title, counts, channel, description, category and publish date, and lets a
 * signed-in user subscribe to the channel, unsubscribe, like or dislike. The video arrives in the
 * arguments under "object". onCreateView binds the views, and binding starts loadVideoDetails,
 * which replaces the video with a filled-in copy on a background task and, when signed in, also
 * loads the subscription state and rating. Each action runs as a UiThreadTask whose onFinished
 * updates the views. Three busy flags block repeat taps. A tap made while signed out leaves its
 * flag set, so the next load that finds the session connected replays that action.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.VideoObject;
import com.welvabex.playings.ui.PlaylistByChannelIdActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoInfoFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private ScrollView scrollView;
    private VideoObject video;

    private TextView nameText;
    private TextView viewCountText;
    private TextView likesText;
    private TextView dislikesText;
    private TextView channelText;
    private TextView subscribersText;

    private TextView categoryNameText;
    private TextView addedText;
    private TextView informationText;
    private TextView categoryText;
    private TextView dateAddedText;
    private ImageView thumbImage;

    private ImageView likeButton;
    private ImageView dislikeButton;

    private Button subscribeButton;
    private ImageView channelImage;
    private ProgressBar subscribeProgress;
    private ProgressBar loadingProgress;

    private LinearLayout likesView;
    private LinearLayout dislikesView;

    /**
     * Each flag is set by a tap and cleared when its action's task finishes or the action turns
     * out to be unneeded. While a flag is set, further taps on that control are ignored, and
     * loadVideoDetails reads it to replay an action tapped before sign-in.
     */
    private boolean subscribeBusy = false;
    private boolean likeBusy = false;
    private boolean dislikeBusy=false;
    /**
     * The channel's subscription state as last loaded or changed. updateSubscribeButton writes it,
     * and onSubscribeClicked chooses between subscribing and the unsubscribe dialog from it.
     */
    private boolean subscribed = false;

    /**
     * parse reads only the leading yyyy-MM-dd and ignores the rest. For example,
     * "2017-03-05T10:00:00Z" becomes 5 March 2017, which the display format shows as 05/03/2017.
     */
    private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyy");

    private YouTubeHelper videoService;
    private YouTubeClient youtubeClient;
    private AppPreferences session;

    /**
     * The video goes into the arguments bundle so it survives re-creation of the fragment.
     * onCreateView reads it back under the same key.
     */
    public static VideoInfoFragment newInstance(VideoObject videoItem) {
        Bundle args = new Bundle();
        args.putParcelable("object", videoItem);
        VideoInfoFragment fragment = new VideoInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_info_video, container, false);
        activity = getActivity();

        Bundle args = getArguments();
        // Without arguments the video stays null, loadVideoDetails returns at once, and the
        // details view stays hidden.
        if (args != null) this.video = args.getParcelable("object");

        // The helpers must exist before bindViews, because bindViews ends by calling
        // loadVideoDetails, which uses all three.
        session = new AppPreferences(activity);
        youtubeClient = new YouTubeClient(activity);
        videoService = new YouTubeHelper(activity);

        bindViews(v);
        return v;
    }

    private void bindViews(View v) {

        scrollView = v.findViewById(R.id.scrollView);
        // The details stay hidden until showVideoDetails makes them visible, so a half-filled
        // screen is never seen.
        scrollView.setVisibility(View.GONE);
        likesView = v.findViewById(R.id.view_likes);
        dislikesView = v.findViewById(R.id.view_dislikes);
        nameText = v.findViewById(R.id.txt_name);
        viewCountText = v.findViewById(R.id.txt_view);
        likesText = v.findViewById(R.id.txt_likes);
        dislikesText = v.findViewById(R.id.txt_dislikes);
        channelText = v.findViewById(R.id.txt_channel);
        channelText.setOnClickListener(this);
        subscribersText = v.findViewById(R.id.txt_subscribed);
        categoryNameText = v.findViewById(R.id.txt_category_name);
        addedText = v.findViewById(R.id.txt_added);
        informationText = v.findViewById(R.id.txt_information);
        categoryText = v.findViewById(R.id.txt_category);
        dateAddedText = v.findViewById(R.id.txt_date_added);
        likeButton = v.findViewById(R.id.btn_likes);
        dislikeButton = v.findViewById(R.id.btn_dislikes);
        thumbImage = v.findViewById(R.id.img_thumb);

        channelImage = v.findViewById(R.id.circularImageView);
        subscribeProgress = v.findViewById(R.id.progressBarBtnSubscriber);
        subscribeProgress.setVisibility(View.GONE);

        subscribeButton = v.findViewById(R.id.btn_subscribe);
        subscribeButton.setOnClickListener(this);
        dislikesView.setOnClickListener(this);
        likesView.setOnClickListener(this);

        loadingProgress = v.findViewById(R.id.progressbar_info);
        loadingProgress.setVisibility(View.GONE);

        // Loading starts here, so every view field must be assigned before this call.
        loadVideoDetails();
    }

    public void loadVideoDetails() {
        // Skips a missing video or an ID of three characters or fewer. For example, "abc" has
        // length 3 and returns, leaving both views as they were.
        if (video == null || video.getId().length() <= 3) return;

        loadingProgress.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

        new UiThreadTask(activity) {

            @Override
            protected void doWork() {
                // The fetched object replaces the field, so the rating and counts read later come
                // from this result.
                video = videoService.fillVideoInfo(activity, video);

                // The subscription and rating are queried only when signed in. loadRating gets the
                // freshly filled object, and the branches below read the rating from that object.
                // Signed out, subscribed is forced to false.
                if (session.isConnected()) {
                    subscribed = youtubeClient.isSubscribedToChannel(video);
                    youtubeClient.loadRating(video);
                } else {
                    subscribed = false;
                }
            }

            @Override
            protected void onFinished() {
                super.onFinished();

                // If fillVideoInfo returned null, nothing below runs and the spinner stays
                // visible.
                if (video != null) {
                    loadingProgress.setVisibility(View.GONE);
                    showVideoDetails(video);
                    updateSubscribeButton(subscribed);

                    // retry after signed in
                    if (subscribeBusy && session.isConnected()) {
                        // If the loaded state shows the channel already subscribed, the pending
                        // tap is dropped instead of opening the unsubscribe dialog.
                        if (!subscribed) {
                            onSubscribeClicked();
                        } else {
                            updateSubscribeButton(subscribed);
                            subscribeBusy = false;
                        }
                    }

                    if (likeBusy && session.isConnected()) {
                        // A pending like is only sent when the rating is not already "like".
                        // Otherwise the flag is cleared so the button works again.
                        if (!video.getRating().equals("like")) {
                            likeVideo(video);
                        } else {
                            updateLikeState(video.getRating());
                            likeBusy = false;
                        }
                    }
                    // This mirrors the like branch: a pending dislike is sent unless the loaded
                    // rating is already "dislike".
                    if (dislikeBusy && session.isConnected()) {
                        if (!video.getRating().equals("dislike")) {
                            dislikeVideo(video);
                        } else {
                            updateLikeState(video.getRating());
                            dislikeBusy = false;
                        }
                    }
                }
            }

        }.start();
    }

    /**
     * Returns early on an empty ID. The thumbnail comes from the field this.video and every other
     * value from the parameter; both callers pass the field, so the two match.
     */
    private void showVideoDetails(VideoObject video) {
        if (TextUtils.isEmpty(video.getId())) return;

        String thumbUrl = this.video.getThumbnail();
        loadingProgress.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);

        // Picasso loads images asynchronously. An empty URL keeps the view's current image, and a
        // failed load shows the placeholder drawable.
        if (!TextUtils.isEmpty(thumbUrl)) {
            Picasso.with(activity).load(thumbUrl).placeholder(R.drawable.thumb_no_fill_image).error(R.drawable.thumb_no_fill_image).into(thumbImage);
        }
        if (!TextUtils.isEmpty(video.getChannelThumbnail())) {
            Picasso.with(activity).load(video.getChannelThumbnail()).placeholder(R.drawable.thumb_no_fill_image).error(R.drawable.thumb_no_fill_image).into(channelImage);
        }

        nameText.setText(video.getTitle());
        viewCountText.setText("Views : " + TimeFormatter.formatCount(video.getViewCount()));
        likesText.setText(TimeFormatter.formatCount(video.getLikeCount()));
        dislikesText.setText(TimeFormatter.formatCount(video.getDislikeCount()));

        channelText.setText(video.getChannelName());
        subscribersText.setText(TimeFormatter.formatCount(video.getSubscriberCount()) + " subscribers");
        updateLikeState(video.getRating());

        informationText.setText(video.getDescription());
        categoryText.setText(video.getCategory());

        // If the date fails to parse, the stack trace is printed and date stays null, so the date
        // view is set to empty text.
        String date = null;
        try {
            Date parsedDate =isoDateFormat.parse(video.getPublishedAt());
            date = displayDateFormat.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateAddedText.setText(date);

    }

    /**
     * Maps the ratings "none", "like" and "dislike" onto the two buttons' selected state; any
     * other value leaves both buttons as they were. state must not be null, because equals is
     * called on it.
     */
    private void updateLikeState(String state) {
        if (state.equals("none")) {
            likeButton.setSelected(false);
            dislikeButton.setSelected(false);
        } else if (state.equals("like")) {
            likeButton.setSelected(true);
            dislikeButton.setSelected(false);
        } else if (state.equals("dislike")) {
            likeButton.setSelected(false);
            dislikeButton.setSelected(true);
        }
    }

    /**
     * Does nothing when signed out. A subscribed channel gets a confirmation dialog before
     * unsubscribing, while an unsubscribed one is subscribed at once.
     */
    private void onSubscribeClicked() {
        if (!session.isConnected()) return;
        if (!subscribed) {
            subscribe(video);
        } else {
            showUnsubscribeDialog(this.video);
        }
    }

    /**
     * Stores the state as well as drawing it, so the field always matches the last state drawn.
     * When signed out, the normal icon is drawn whatever the state.
     */
    private void updateSubscribeButton(boolean subscribed) {
        this.subscribed = subscribed;
        if (subscribed) {
            subscribeButton.setBackgroundResource(R.drawable.selector_ic_subscribe_ok);
        } else {
            subscribeButton.setBackgroundResource(R.drawable.selector_ic_subscribe_normal);
        }
        if (!session.isConnected()) {
            subscribeButton.setBackgroundResource(R.drawable.selector_ic_subscribe_normal);
        }
    }

    /**
     * Shows the small spinner, then subscribes on a background thread. A one-second pause follows
     * before onFinished runs.
     */
    private void subscribe(final VideoObject video) {
        subscribeProgress.setVisibility(View.VISIBLE);

        new UiThreadTask(activity) {
            boolean result = false;

            @Override
            protected void doWork() {

                result = youtubeClient.subscribeToChannel(video);
                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFinished() {
                super.onFinished();

                if (result) {
                    AppUtils.showToast(activity, "Subscribed");
                    updateSubscribeButton(result);

                    // On success a broadcast with this action is sent, carrying true under
                    // "isSubscribeKey".
                    Intent broadcast = new Intent("action.welvabex.playings.INTENT_RELOAD_SUBSCRIPTION");
                    broadcast.putExtra("isSubscribeKey", result);
                    activity.sendBroadcast(broadcast);
                } else {
                    AppUtils.showToast(activity, "Subscribe failed");
                }

                // subscribeBusy is cleared on both outcomes so the button accepts taps again.
                subscribeBusy = false;
                subscribeProgress.setVisibility(View.GONE);
            }

        }.start();
    }

    /**
     * The dialog cannot be cancelled, so subscribeBusy is cleared only by "No" or by the
     * unsubscribe task that "Yes" starts. The window type is set before show, but the button
     * colours are set after it, since getButton returns the buttons only once the dialog has been
     * shown.
     */
    public void showUnsubscribeDialog(final VideoObject video) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppCompatAlertDialogStyle));
        ThemeColors colors = session.getColorStore();

        alertDialogBuilder.setTitle("Notification")
                .setMessage("You want Unsubscribe this channel?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        unsubscribe(video);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        subscribeBusy = false;
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setType(AppUtils.getWindowType());
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colors.getAccent());
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colors.getAccent());
    }

    /**
     * Deletes the subscription by the ID stored on the video. On success the button flips to not
     * subscribed, and the broadcast carries false, which is the negation of result.
     */
    private void unsubscribe(final VideoObject video) {

        subscribeProgress.setVisibility(View.VISIBLE);

        new UiThreadTask(activity) {
            boolean result = false;

            @Override
            protected void doWork() {

                result = youtubeClient.deleteSubscription(video.getSubscriptionId());

            }

            @Override
            protected void onFinished() {
                super.onFinished();

                if (result) {
                    AppUtils.showToast(activity, "Unsubscribe");
                    updateSubscribeButton(!result);
                    Intent broadcast = new Intent("action.welvabex.playings.INTENT_RELOAD_SUBSCRIPTION");
                    broadcast.putExtra("isSubscribeKey", !result);

                    activity.sendBroadcast(broadcast);
                } else {
                    AppUtils.showToast(activity, "Fail. Please try again!");
                }
                subscribeBusy = false;
                subscribeProgress.setVisibility(View.GONE);
            }

        }.start();
    }

    /**
     * Sends the like on a background thread and clears likeBusy whatever the outcome, so a failed
     * request changes no view but re-enables the control.
     */
    private void likeVideo(final VideoObject video) {

        new UiThreadTask(activity) {
            boolean result = false;

            @Override
            protected void doWork() {
                result = youtubeClient.likeVideo(video);
            }

            @Override
            protected void onFinished() {
                super.onFinished();

                if (result) {
                    // Redraws from the fields of the same video object, so any new counts must
                    // already be written into it by the client.
                    refreshCounts();
                }
                likeBusy = false;
            }

        }.start();
    }


    /**
     * Works the same as likeVideo but for a dislike, clearing dislikeBusy when done.
     */
    private void dislikeVideo(final VideoObject video) {

        new UiThreadTask(activity) {
            boolean result = false;

            @Override
            protected void doWork() {
                result = youtubeClient.dislikeVideo(video);
            }

            @Override
            protected void onFinished() {
                super.onFinished();

                if (result) {
                    refreshCounts();
                }
                dislikeBusy = false;
            }

        }.start();
    }

    /**
     * Redraws from the field, not from a task's parameter. The two are the same object unless
     * loadVideoDetails replaced the field in the meantime.
     */
    private void refreshCounts() {
        likesText.setText(TimeFormatter.formatCount(video.getLikeCount()));
        dislikesText.setText(TimeFormatter.formatCount(video.getDislikeCount()));
        updateLikeState(video.getRating());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_channel:
                // the channel's playlists
                Intent intent = new Intent(activity, PlaylistByChannelIdActivity.class);
                intent.putExtra("channelName", video.getChannelName());
                intent.putExtra("channelId", video.getChannelId());
                activity.startActivity(intent);
                break;
            case R.id.btn_subscribe:
                // The flag is set before the sign-in check, so a tap made while signed out stays
                // pending until a later load replays it.
                if (!subscribeBusy) {
                    subscribeBusy = true;
                    if (session.isConnected()) {
                        onSubscribeClicked();
                    } else {
                        AppUtils.showLoginDialog(activity);
                    }
                }
                break;
            case R.id.view_likes:
                // Like the subscribe case, a like tapped while signed out stays pending.
                if (!likeBusy) {
                    likeBusy = true;
                    if (session.isConnected()) {
                        likeVideo(video);
                    } else {
                        AppUtils.showLoginDialog(activity);
                    }
                }
                break;
            case R.id.view_dislikes:
                // A dislike tapped while signed out stays pending in the same way.
                if (!dislikeBusy) {
                    dislikeBusy = true;
                    if (session.isConnected()) {
                        dislikeVideo(video);
                    } else {
                        AppUtils.showLoginDialog(activity);
                    }
                }
                break;
        }
    }

    /**
     * Must be called after onCreateView, because loading uses the views and helpers created there.
     */
    public void setVideo(VideoObject video) {
        this.video = video;
        loadVideoDetails();
    }

}
