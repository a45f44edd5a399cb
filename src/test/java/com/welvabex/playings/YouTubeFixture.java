package com.welvabex.playings;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.VideoObject;
import com.welvabex.playings.ui.VideoInfoActivity;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import standin.Data;
import standin.YouTubeStandIn;
import unnamed.VideoRepository;
import unnamed.YouTubeConfig;

import static org.robolectric.Shadows.shadowOf;

/**
 * Data that a test makes for the YouTube stand-in, the stand-in started with it (the app's setting pointed at
 * it), and the steps a test takes through the screens.
 */
public final class YouTubeFixture {
    public final Data data = new Data();
    public YouTubeStandIn server;
    private static int played;

    /** count channels "title 1".. with ids prefix-1.. (prefix starts with "UC"), those made first with more subscribers. */
    public YouTubeFixture channels(String prefix, String title, int count) {
        for (int i = 1; i <= count; i++) {
            Data.Channel c = new Data.Channel();
            c.id = prefix + "-" + i;
            c.title = title + " " + i;
            c.subscribers = 1000L * (1000 - data.channels.size());
            data.channels.add(c);
        }
        return this;
    }

    /** count videos "title 1".. of the channel with ids prefix-1..; those made first have more views and are newer. */
    public YouTubeFixture videos(String prefix, String channelId, String categoryId, String title, int count) {
        for (int i = 1; i <= count; i++) {
            Data.Video v = new Data.Video();
            v.id = prefix + "-" + i;
            v.channelId = channelId;
            v.categoryId = categoryId;
            v.title = title + " " + i;
            v.description = "About " + title + " " + i;
            v.views = 1000L * (1000 - data.videos.size());
            v.likes = 100 - i;
            v.dislikes = i;
            v.publishedAt = String.format("2023-01-01T%02d:%02d:00Z", 23 - data.videos.size() / 60, 59 - data.videos.size() % 60);
            data.videos.add(v);
        }
        return this;
    }

    /** count playlists "title 1".. of the channel with ids prefix-1.., each holding the videos. */
    public YouTubeFixture playlists(String prefix, String channelId, String title, int count, String... videoIds) {
        for (int i = 1; i <= count; i++) {
            Data.Playlist p = new Data.Playlist();
            p.id = prefix + "-" + i;
            p.channelId = channelId;
            p.title = title + " " + i;
            p.items.addAll(Arrays.asList(videoIds));
            data.playlists.add(p);
        }
        return this;
    }

    /** count comments "comment 1".., newest first. */
    public YouTubeFixture comments(String videoId, int count) {
        for (int i = 1; i <= count; i++) {
            Data.Comment c = new Data.Comment();
            c.id = videoId + "c" + i;
            c.videoId = videoId;
            c.author = "author " + i;
            c.text = "comment " + i;
            c.publishedAt = String.format("2023-02-01T10:%02d:00Z", 59 - i);
            data.comments.add(c);
        }
        return this;
    }

    public YouTubeFixture category(String id, String title) {
        Data.Category c = new Data.Category();
        c.id = id;
        c.title = title;
        data.categories.add(c);
        return this;
    }

    /** A user (email id@example.com) with a channel of their own, subscribed to the channels. */
    public YouTubeFixture user(String id, String name, String channelId, String... subscriptions) {
        Data.User u = new Data.User();
        u.id = id;
        u.name = name;
        u.email = id + "@example.com";
        u.picture = "https://example.com/" + id + ".png";
        u.channelId = channelId;
        u.subscriptions.addAll(Arrays.asList(subscriptions));
        data.users.add(u);
        return this;
    }

    /** Starts the stand-in on a free port and points the app at it. */
    public YouTubeFixture start() throws IOException {
        server = new YouTubeStandIn(data, 0);
        YouTubeConfig.rootUrl = server.rootUrl();
        YouTubeConfig.suggestUrl = server.suggestUrl();
        return this;
    }

    /** Stops the stand-in; the app's requests then fail (and tests run later meet no stand-in). */
    public void stop() {
        server.stop();
    }

    // ---- what the user does and sees ----

    public static MainActivity openMain() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> true);
        return main;
    }

    /** Opens "Video information" from MainActivity's menu, for a video (as a list gave it) that the player played last. */
    public static VideoInfoActivity openVideoInfo(MainActivity main, String id, String title, long views) {
        VideoObject video = new VideoObject();
        video.setId(id);
        video.setTitle(title);
        video.setViewCount(views);
        video.setPublishedAt("2023-01-01T10:00:00.000Z");
        video.setHistoryOrder(++played);
        new VideoRepository(main).saveVideo(video);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_video_info));
        return follow(main, VideoInfoActivity.class);
    }

    /** Opens the activity of class type that from started last. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = null;
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) intent = next;
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.waitFor(() -> true);
        return activity;
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    public static RecyclerView list(Fragment fragment, int id) {
        return (RecyclerView) fragment.getView().findViewById(id);
    }

    /** Waits until the list holds count rows, the last of them no loading row. */
    public static void waitForRows(RecyclerView list, int count) {
        RecyclerView.Adapter<?> a = list.getAdapter();
        Host.waitFor(() -> a.getItemCount() == count && a.getItemViewType(count - 1) == a.getItemViewType(0));
    }

    /** The texts of the row at position (scrolled into view). */
    public static List<String> row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return Host.texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    public static void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, 100000);
        Host.waitFor(() -> true);
    }
}
