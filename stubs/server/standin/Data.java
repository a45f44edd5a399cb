/*
 * The data of the YouTube Data API stand-in (YouTubeStandIn), written for this project: what a JSON data file
 * holds (see stubs/youtube-data.json), and what the stand-in's writes change while it runs.
 */
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Data {
    public List<Category> categories = new ArrayList<>();
    public List<Channel> channels = new ArrayList<>();
    public List<Video> videos = new ArrayList<>();
    public List<Playlist> playlists = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<User> users = new ArrayList<>();

    public static Data load(String file) throws IOException {
        return new Gson().fromJson(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), Data.class);
    }

    public static class Category {
        public String id, title;
    }

    /** A channel id starts with "UC"; its uploads playlist is "UU" and its likes playlist "LL" + the rest. */
    public static class Channel {
        public String id, title, description = "", publishedAt = "2015-01-01T00:00:00Z";
        public long subscribers;
    }

    /** duration is ISO 8601 ("PT3M20S"); live is liveBroadcastContent ("none", "live", "upcoming"). */
    public static class Video {
        public String id, channelId, title, description = "", categoryId = "10", duration = "PT3M", live = "none";
        public String publishedAt = "2020-01-01T00:00:00Z";
        public long views, likes, dislikes;
    }

    /** items: the video ids in order; privacy "public" or "private". */
    public static class Playlist {
        public String id, channelId, title, description = "", privacy = "public", publishedAt = "2020-01-01T00:00:00Z";
        public List<String> items = new ArrayList<>();
    }

    public static class Comment {
        public String id, videoId, author, authorPicture = "", text, publishedAt = "2020-01-01T00:00:00Z";
    }

    /** A signed-in user: channelId is their own channel; ratings map video ids to "like" or "dislike". */
    public static class User {
        public String id, name, email, picture = "", channelId;
        public List<String> subscriptions = new ArrayList<>();
        public Map<String, String> ratings = new LinkedHashMap<>();
    }
}
