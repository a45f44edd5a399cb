/*
 * Shows one channel passed in the launching intent: a header with banner, cover, name and
 * subscriber count, a two-tab pager of the channel's videos and playlists, and a subscribe button.
 * The subscription state lives in the subscribed and subscribeRequested fields. These fields are
 * shared by the button handler, three UiThreadTask jobs, a confirmation dialog and a broadcast
 * receiver. A tap marks a request as pending. If the user is signed out, the request waits for a
 * sign-in broadcast, which reloads the state and then continues the subscribe. Every path that
 * ends a request clears the pending flag so the button works again.
 */
package com.welvabex.playings.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.ChannelObject;
import com.welvabex.playings.model.VideoObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.ChannelPlaylistsFragment;
import unnamed.ChannelVideosFragment;
import unnamed.FragmentListPagerAdapter;
import unnamed.TimeFormatter;
import unnamed.ThemeColors;
import unnamed.UiThreadTask;
import unnamed.YouTubeClient;

public class DetailChannelActivity extends BaseAppCompatActivity implements View.OnClickListener {
    Context context;
    private TextView channelNameView;
    private TextView subscribedView;
    private Toolbar toolbar;
    private Button subscribeButton;
    private ProgressBar progressBar;
    private ChannelObject channel;
    private TabLayout tabLayout;
    private View rootView;
    /**
     * Holds the channel id in its category, set in onCreate, for the subscribe call and the state
     * query. Its subscription id is the value unsubscribeChannel passes to deleteSubscription, and the
     * sign-out broadcast blanks it.
     */
    private VideoObject channelVideo;
    private YouTubeClient subscriptionManager;
    /**
     * subscribeRequested stays true from a button tap until a task finishes, the dialog's No
     * button is pressed or a broadcast ends the request; further taps are ignored meanwhile.
     * subscribed is the last known state and decides between subscribing and unsubscribing.
     */
    private boolean subscribeRequested = false, subscribed = false;
    private AppPreferences userSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.channel_details_activity);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
        context = this;
        userSession = new AppPreferences(this);
        channel = new ChannelObject();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // channelVideo is created only in this branch, with its channel id set to the id that
            // AppUtils.convertToUcId derives from the channel URL.
            channel = extras.getParcelable("channelObject");
            channelVideo = new VideoObject();
            String idChannel = AppUtils.convertToUcId(channel.getId());
            channelVideo.setChannelId(idChannel);
        }
        if (channel != null) {
            setTitle(channel.getTitle());
        }
        // The client must exist before setupHeader runs, because that starts
        // loadSubscriptionState, whose worker calls it.
        if (subscriptionManager == null) {
            subscriptionManager = new YouTubeClient(this);
        }
        // Order matters: setupHeader assigns tabLayout through setupPager, and
        // applyThemeColors then tints its indicator, so swapping these two calls would reach
        // tabLayout while it is still null.
        setupHeader();
        applyThemeColors();
        // Registered for the whole lifetime of the activity; onDestroy unregisters it.
        registerActionReceiver();
    }

    private void applyThemeColors() {
        ThemeColors colorStore = userSession.getColorStore();
        toolbar.setBackgroundColor(colorStore.getPrimaryColor());
        applyStatusBar(colorStore);
        tabLayout.setSelectedTabIndicatorColor(colorStore.getPrimaryColor());
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void applyStatusBar(ThemeColors colorStore) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(colorStore.getPrimaryDarkColor());
        }
    }

    /**
     * Binds the header views, fills them from channel, builds the pager, then starts the
     * subscription query. progressBar and subscribeButton are bound before loadSubscriptionState
     * because its task shows the spinner and sets the button background.
     */
    protected void setupHeader() {
        userSession = new AppPreferences(context);
        rootView = findViewById(R.id.view_root);
        ImageView channelBanner = findViewById(R.id.img_channel_banner);
        ImageView channelCover = findViewById(R.id.img_channel_cover);
        channelNameView = findViewById(R.id.txt_channel_name);
        subscribedView = findViewById(R.id.txt_subscribed);
        // An exception while building the image request falls back to the default banner at once;
        // a failed fetch later uses the error drawable instead.
        try {
            Picasso.with(context).load(channel.getBanner()).placeholder(R.drawable.thumb_banner_channel_default).error(R.drawable.thumb_banner_channel_default).into(channelBanner);
        } catch (Exception e) {
            channelBanner.setImageResource(R.drawable.thumb_banner_channel_default);
        }
        try {
            // The cover image is loaded from the channel's description string, used as the URL.
            String url = channel.getAvatar();
            Picasso.with(context).load(url).placeholder(R.drawable.default_user_avatar).error(R.drawable.default_user_avatar).into(channelCover);
        } catch (Exception e) {
            channelCover.setImageResource(R.drawable.default_user_avatar);
        }
        channelNameView.setText(channel.getTitle());
        subscribedView.setText("Subscribers : " + TimeFormatter.formatCount(channel.getSubscriberCount()));
        progressBar = findViewById(R.id.progressbar);
        subscribeButton = findViewById(R.id.btn_subscribe);
        subscribeButton.setOnClickListener(this);
        setupPager();
        loadSubscriptionState();
    }

    /**
     * Builds a two-page pager, videos first and playlists second, each fragment built from the
     * same channel, with tab titles taken from the parallel titles list.
     */
    private void setupPager() {
        ViewPager viewPager = findViewById(R.id.viewpager);
        FragmentListPagerAdapter pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        List<Fragment> fragments = new ArrayList<>();
        Fragment channelVideosFragment = ChannelVideosFragment.newInstance(channel);
        Fragment playlistsFragment = ChannelPlaylistsFragment.newInstance(channel);
        fragments.add(channelVideosFragment);
        fragments.add(playlistsFragment);
        List<String> titles = new ArrayList<String>();
        titles.add("Video");
        titles.add("Playlist");
        pagerAdapter.setPages(fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The limit equals the page count, 2, so both fragments stay alive when switching tabs.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        tabLayout = findViewById(R.id.tab_layout);
        // The false argument turns off auto-refresh, so the tabs are built once from the adapter's
        // titles.
        tabLayout.setupWithViewPager(viewPager, false);
    }

    /**
     * Register all intent filter
     */
    private void registerActionReceiver() {
        IntentFilter actionIntentFilter = new IntentFilter();
        actionIntentFilter.addAction("action.welvabex.playings.ACTION_NOTIFICATION_CLOSE");
        actionIntentFilter.addAction("action.welvabex.playings.INTENT_HIDDEN_ADS_WHEN_PLAYING");
        actionIntentFilter.addAction("action.welvabex.playings.INTENT_RELOAD_SUBSCRIPTION");
        actionIntentFilter.addAction("action.welvabex.playings.INTENT_SIGNIN_SUCCESS");
        actionIntentFilter.addAction("action.welvabex.playings.INTENT_CANCEL_SIGNIN_ACCOUNT");
        actionIntentFilter.addAction("action.welvabex.playings.INTENT_SIGNOUT_ACCOUNT_SUCCESS");
        this.registerReceiver(channelReceiver, actionIntentFilter);
    }

    /**
     * Handles close, subscription reload, sign-out, sign-in cancel and sign-in success broadcasts.
     * Each handler updates the shared subscription fields.
     */
    private BroadcastReceiver channelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.welvabex.playings.ACTION_NOTIFICATION_CLOSE".equals(action)) {
                finish();
            } else if (action.equals("action.welvabex.playings.INTENT_RELOAD_SUBSCRIPTION")) {
                // A missing extra counts as not subscribed. This activity also receives the
                // broadcast it sends after unsubscribing, which reapplies the same state.
                subscribed = intent.getBooleanExtra(
                        "isSubscribeKey", false);
                subscribeRequested = false;
                updateSubscribeButton(subscribed);
            } else if (action.equals("action.welvabex.playings.INTENT_SIGNOUT_ACCOUNT_SUCCESS")) {
                // Blanks the value deleteSubscription would use. While signed out, the query in
                // loadSubscriptionState is skipped, so subscribed stays false and the button shows
                // the normal icon.
                channelVideo.setSubscriptionId("");
                subscribed = false;
                loadSubscriptionState();
            } else if (action.equals("action.welvabex.playings.INTENT_CANCEL_SIGNIN_ACCOUNT")) {
                // The sign-in started from onClick was abandoned; clearing the flag lets the next
                // tap start over.
                subscribeRequested = false;
            } else if (action.equals("action.welvabex.playings.INTENT_SIGNIN_SUCCESS") && userSession.isConnected()) {
                // Re-queries the state and, if a tap is still pending, carries on with the
                // subscribe.
                loadSubscriptionState();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(channelReceiver);
    }

    @Override
    public void onBackPressed() {
        // While the floating player status is positive, back asks it to show through a broadcast
        // carrying that status instead of closing the activity.
        if (userSession.getFloatStatus() > 0) {
            Intent nextIntent = new Intent("action.welvabex.playings.INTENT_FLOAT_SHOW");
            nextIntent.putExtra("showFloat", userSession.getFloatStatus());
            sendBroadcast(nextIntent);
        } else {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_subscribe:
                // Ignores taps while a request is in flight, so two quick taps never start two
                // subscribe tasks.
                if (subscribeRequested) return;
                subscribeRequested = true;
                if (userSession.isConnected()) {
                    toggleSubscription();
                } else {
                    // The request stays pending. A sign-in success broadcast resumes it through
                    // loadSubscriptionState, and a cancel broadcast clears it.
                    AppUtils.showLoginDialog(context);
                }
                break;
        }
    }

    private void toggleSubscription() {
        if (!subscribed) {
            // Not subscribed leads straight to the subscribe task; subscribed leads to a
            // confirmation dialog first.
            subscribeChannel(channelVideo);
        } else {
            confirmUnsubscribe(channelVideo);
        }
    }

    /**
     * Handle response subscribe request
     */

    private void subscribeChannel(final VideoObject video) {
        progressBar.setVisibility(View.VISIBLE);
        new UiThreadTask(this) {
            boolean result = false;

            @Override
            public void doWork() {
                // The channel id travels in video's channelId.
                result = subscriptionManager.subscribeToChannel(video);
                try {
                    // Waits one second off the UI thread, so the spinner stays up that much
                    // longer before it hides.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                progressBar.setVisibility(View.GONE);
                if (result) {
                    AppUtils.showToast(context, "Subscribed");
                    // Only success changes the state; on failure subscribed keeps its old value.
                    updateSubscribeButton(result);
                } else {
                    AppUtils.showToast(context, "Subscribe failed");
                }
                // Cleared on both outcomes so the button accepts taps again.
                subscribeRequested = false;
            }
        }.start();
    }

    public void confirmUnsubscribe(final VideoObject video) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final ThemeColors colorStore = userSession.getColorStore();
        // Not cancelable, so the dialog ends only through Yes or No. No clears the pending flag
        // itself; Yes hands it to unsubscribeChannel, which clears it when done.
        builder.setTitle("Notification")
                .setMessage("You want Unsubscribe this channel?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                unsubscribeChannel(video);
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                subscribeRequested = false;
                                dialog.cancel();
                            }
                        });
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setType(AppUtils.getWindowType());
        // Dialog buttons exist only once the dialog is shown, so their text is tinted in the show
        // listener rather than after create().
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colorStore.getPrimaryColor());
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colorStore.getPrimaryColor());
            }
        });
        dialog.show();
    }

    private void unsubscribeChannel(final VideoObject video) {
        progressBar.setVisibility(View.VISIBLE);
        new UiThreadTask(this) {
            boolean result = false;

            @Override
            public void doWork() {
                // Uses video's subscription id, which is blank after a sign-out broadcast.
                result = subscriptionManager.deleteSubscription(video.getSubscriptionId());
            }

            @Override
            public void onFinished() {
                super.onFinished();
                progressBar.setVisibility(View.GONE);
                if (result) {
                    AppUtils.showToast(context, "Unsubscribe");
                    // result is true here, so !result passes false: subscribed becomes false and
                    // the button resets. The broadcast carries false to other receivers and to
                    // this activity's own receiver.
                    updateSubscribeButton(!result);
                    Intent localIntent = new Intent("action.welvabex.playings.INTENT_RELOAD_SUBSCRIPTION");
                    localIntent.putExtra("isSubscribeKey", !result);
                    context.sendBroadcast(localIntent);
                } else {
                    AppUtils.showToast(context, "Fail. Please try again!");
                }
                subscribeRequested = false;
            }
        }.start();
    }

    /**
     * Updates the subscribe button to reflect the subscription state
     */

    private void updateSubscribeButton(boolean isSubscribed) {
        // The field is updated even when signed out; only the background is forced below.
        subscribed = isSubscribed;
        if (subscribed) {
            subscribeButton.setBackgroundResource(R.drawable.selector_ic_subscribe_ok);
        } else {
            subscribeButton.setBackgroundResource(R.drawable.selector_ic_subscribe_normal);
        }
        // Signed out always shows the normal icon, even if subscribed is true; the field keeps its
        // value.
        if (!userSession.isConnected()) {
            subscribeButton.setBackgroundResource(R.drawable.selector_ic_subscribe_normal);
        }
    }

    /**
     * Queries the subscription state of this channel and continues a pending subscribe request
     */
    public void loadSubscriptionState() {
        // With no channel id, nothing runs: no spinner and no state change.
        if (channelVideo.getChannelId() != null) {
            progressBar.setVisibility(View.VISIBLE);
            new UiThreadTask(this) {
                @Override
                public void doWork() {
                    // When signed out, the query is skipped and subscribed keeps its previous
                    // value.
                    if (userSession.isConnected()) {
                        subscribed = subscriptionManager.isSubscribedToChannel(channelVideo);
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    progressBar.setVisibility(View.GONE);
                    updateSubscribeButton(subscribed);
                    // Continues a tap made while signed out. If the channel is not subscribed, the
                    // subscribe task starts and the flag stays true until it finishes. If it is
                    // already subscribed, the request is dropped rather than turned into an
                    // unsubscribe.
                    if (subscribeRequested) {
                        if (!subscribed) {
                            toggleSubscription();
                        } else {
                            updateSubscribeButton(subscribed);
                            subscribeRequested = false;
                        }
                    }
                }
            }.start();
        }
    }
}
