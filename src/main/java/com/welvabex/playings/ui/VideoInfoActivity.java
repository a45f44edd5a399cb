/*
 * Shows a video under three tabs, related videos, information and comments, for the VideoObject
 * passed as the "videoObject" extra. onCreate builds the pager and its fragments first, because
 * applyTheme reads the tab layout found there. Only after that does it register a receiver that
 * pushes each newly played video into all three fragments. The stored activity-running flag is set
 * to true on creation and back to false on destroy, and also when back closes the screen.
 */
package com.welvabex.playings.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.VideoObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.CommentFragment;
import unnamed.FragmentListPagerAdapter;
import unnamed.RelatedVideosFragment;
import unnamed.ThemeColors;
import unnamed.VideoInfoFragment;

public class VideoInfoActivity extends BaseAppCompatActivity {
    private Toolbar toolbar;
    private Activity activity;
    private TabLayout tabLayout;
    private VideoObject video;
    private AppPreferences preferences;
    private RelatedVideosFragment relatedFragment;
    private VideoInfoFragment informationFragment;
    private CommentFragment commentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_info);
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
        activity = this;
        setTitle("Video information");
        preferences = new AppPreferences(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras the video stays null, and null is what each fragment's newInstance
            // receives.
            video = extras.getParcelable("videoObject");
        }
        preferences.setActivityRunning(true);
        setupViewPager();
        // Must follow setupViewPager, which assigns tabLayout used inside applyTheme.
        applyTheme();
        // Runs last so the three fragment fields are set before a broadcast can reach
        // playReceiver.
        registerPlayReceiver();
    }

    private void applyTheme() {
        ThemeColors theme = preferences.getColorStore();
        toolbar.setBackgroundColor(theme.getPrimaryColor());
        applyStatusBarColor(theme);
        tabLayout.setSelectedTabIndicatorColor(theme.getPrimaryColor());
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void applyStatusBarColor(ThemeColors theme) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }
    }

    /**
     * Creates the three fragments from the current video, keeps them in fields for the receiver,
     * and gives them to the pager adapter with matching titles in the same order: Related,
     * Information, Comment.
     */
    private void setupViewPager() {
        ViewPager pager = findViewById(R.id.viewpager);
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        List<Fragment> fragments = new ArrayList<>();
        relatedFragment = RelatedVideosFragment.newInstance(this.video);
        informationFragment = VideoInfoFragment.newInstance(this.video);
        commentFragment = CommentFragment.newInstance(this.video);
        fragments.add(this.relatedFragment);
        fragments.add(this.informationFragment);
        fragments.add(this.commentFragment);
        List<String> titles = new ArrayList<>();
        titles.add("Related");
        titles.add("Information");
        titles.add("Comment");
        adapter.setPages(fragments, titles);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        // With the limit equal to the page count (3), all three fragments are kept alive while off
        // screen, so setVideo calls reach pages the user is not viewing.
        pager.setOffscreenPageLimit(adapter.getCount());
        tabLayout = findViewById(R.id.tab_layout);
        // Builds the tabs from the pager adapter's page titles. The false argument stops the tabs
        // from rebuilding when the adapter changes.
        tabLayout.setupWithViewPager(pager, false);
    }

    @Override
    public void onBackPressed() {
        // When the float status is positive, only the INTENT_FLOAT_SHOW broadcast is sent and the
        // activity stays open. Otherwise it finishes and clears the running flag.
        int showFloat = preferences.getFloatStatus();
        if (showFloat > 0) {
            Intent intent = new Intent("action.welvabex.playings.INTENT_FLOAT_SHOW");
            intent.putExtra("showFloat", preferences.getFloatStatus());
            sendBroadcast(intent);
        } else {
            finish();
            preferences.setActivityRunning(false);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    private void registerPlayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.welvabex.playings.INTENT_PLAY_NEW_VIDEO");
        registerReceiver(this.playReceiver, filter);
    }

    /**
     * On INTENT_PLAY_NEW_VIDEO, reads the new VideoObject from the "videoObject" extra and passes
     * it to all three tab fragments, so the screen follows the video now playing.
     */
    private BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.welvabex.playings.INTENT_PLAY_NEW_VIDEO")) {
                VideoObject newVideo = intent.getParcelableExtra("videoObject");
                relatedFragment.setVideo(newVideo);
                informationFragment.setVideo(newVideo);
                commentFragment.setVideo(newVideo);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the running flag even when the activity closes another way than back, then drops
        // the receiver registered in onCreate.
        preferences.setActivityRunning(false);
        unregisterReceiver(this.playReceiver);
    }
}
