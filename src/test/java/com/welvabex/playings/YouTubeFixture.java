package com.welvabex.playings;

import java.io.IOException;
import java.util.Arrays;

import standin.Data;
import standin.YouTubeStandIn;
import unnamed.YouTubeConfig;

/**
 * Data that a test makes for the YouTube stand-in, and the stand-in started with it, with the app's setting
 * pointed at it.
 */
public final class YouTubeFixture {
    public final Data data = new Data();
    public YouTubeStandIn server;

    public YouTubeFixture channel(String id, String title, long subscribers) {
        Data.Channel c = new Data.Channel();
        c.id = id;
        c.title = title;
        c.subscribers = subscribers;
        data.channels.add(c);
        return this;
    }

    /** count videos "title 1".."title count" of the channel, ids prefix-1.., fewer views and older as i grows. */
    public YouTubeFixture videos(String prefix, String channelId, String categoryId, String title, int count) {
        for (int i = 1; i <= count; i++) {
            Data.Video v = new Data.Video();
            v.id = prefix + "-" + i;
            v.channelId = channelId;
            v.categoryId = categoryId;
            v.title = title + " " + i;
            v.description = "About " + title + " " + i;
            v.views = 1000 * (100 - i);
            v.likes = 100 - i;
            v.dislikes = i;
            v.publishedAt = String.format("2023-01-01T%02d:%02d:00Z", 23 - i / 60, 59 - i % 60);
            data.videos.add(v);
        }
        return this;
    }

    public YouTubeFixture playlist(String id, String channelId, String title, String... videoIds) {
        Data.Playlist p = new Data.Playlist();
        p.id = id;
        p.channelId = channelId;
        p.title = title;
        p.items.addAll(Arrays.asList(videoIds));
        data.playlists.add(p);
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

    /** Starts the stand-in on a free port and points the app at it. */
    public YouTubeFixture start() throws IOException {
        server = new YouTubeStandIn(data, 0);
        YouTubeConfig.rootUrl = server.rootUrl();
        YouTubeConfig.suggestUrl = server.suggestUrl();
        return this;
    }
}
