/*
 * Wraps the YouTube Data API client for the user's actions: posting a comment, checking, adding
 * and removing channel subscriptions, reading a video's rating, and toggling likes and dislikes.
 * Every public operation first calls buildService, which rebuilds the client from stored
 * preferences, so connecting, disconnecting or a new access token takes effect on the next call.
 * Each request blocks the calling thread, and results come back as booleans or are written into
 * the passed VideoObject, with exceptions printed rather than thrown.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Comment;
import com.google.api.services.youtube.model.CommentSnippet;
import com.google.api.services.youtube.model.CommentThread;
import com.google.api.services.youtube.model.CommentThreadSnippet;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.SubscriptionListResponse;
import com.google.api.services.youtube.model.SubscriptionSnippet;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoGetRatingResponse;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoRating;
import com.welvabex.playings.model.VideoObject;

import java.io.IOException;

public class YouTubeHelper2 {

    private YouTube youTube;
    /**
     * The transport and JSON factory are created once per helper and reused by every rebuilt
     * client.
     */
    final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    final JsonFactory jsonFactory = new GsonFactory();

    public int count = 0;
    private String versionText = "";
    private Context context;

    private int errorCount = 0;

    /**
     * Read by buildService on each call for the connected flag and the access token.
     */
    AppPreferences prefs;

    public YouTubeHelper2(Context context) {
        this.context = context;
        prefs = new AppPreferences(context);
        buildService();


    }

    /**
     * When connected, requests carry the stored access token in a bearer Authorization header;
     * otherwise the initializer adds nothing, so calls go out unauthenticated. Both branches point
     * the client at YouTubeConfig.rootUrl but set different application names.
     */
    public void buildService() {

        if (prefs.isConnected()) {

            Credential credential = new Credential(BearerToken.authorizationHeaderAccessMethod()).setAccessToken(prefs.getAccessToken());
            youTube = new YouTube.Builder(transport, jsonFactory, credential).setApplicationName(
                    "MusicWelvaBex").setRootUrl(YouTubeConfig.rootUrl).build();
        } else {


            youTube = new YouTube.Builder(transport, jsonFactory, new HttpRequestInitializer() {
                public void initialize(HttpRequest request) throws IOException {
                }
            }).setApplicationName("MusicTube").setRootUrl(YouTubeConfig.rootUrl).build();


        }


    }



    /**
     * Inserts a new top-level comment thread on the video, then checks that the returned top-level
     * text equals the input after trimming both, so input " great " against returned "great" gives
     * true. A null response or any exception gives false.
     */
    public boolean postComment(String videoId, String commentText) {

        buildService();
        try {

            CommentSnippet newSnippet = new CommentSnippet();
            newSnippet.setTextOriginal(commentText);


            Comment comment = new Comment();
            comment.setSnippet(newSnippet);

            CommentThreadSnippet commentThreadSnippet = new CommentThreadSnippet();
            commentThreadSnippet.setTopLevelComment(comment);
            commentThreadSnippet.setVideoId(videoId);

            CommentThread commentThread = new CommentThread();
            commentThread.setSnippet(commentThreadSnippet);
            CommentThread commentInserted = youTube.commentThreads()
                    .insert("snippet", commentThread).execute();
            if (commentInserted != null) {
                CommentSnippet insertedSnippet = commentInserted.getSnippet().getTopLevelComment()
                        .getSnippet();
                try {
                    // Waits four seconds on the calling thread before comparing, whatever the
                    // response holds.
                    Thread.sleep(4000);
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
              boolean  isInserted = insertedSnippet.getTextOriginal().trim()
                        .equals(commentText.trim());
                if (isInserted) {
                    return true;
                } else {
                    return false;

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Lists the user's own subscriptions filtered to the video's channel; any returned item means
     * subscribed. Each item's id is written to the video in turn, so the last one wins. An empty
     * list, a null item list or any exception yields false.
     */
    public boolean isSubscribedToChannel(VideoObject video) {

        buildService();

        try {
            SubscriptionListResponse response = youTube.subscriptions().list("snippet").setForChannelId(video.getChannelId()).setMine(true)
                    .execute();
            if (response != null) {
                if (response.getItems().size()>0) {
                    for (Subscription data : response.getItems()) {


                        try {
                            video.setSubscriptionId(data.getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;

                }
            }


        } catch (Exception ex) {

            ex.printStackTrace();


        }
        return false;

    }
    /**
     * Subscribes to the video's channel and stores the new subscription id on the video. It
     * returns true when the response names the same channel, or when the API rejects the request
     * with a message containing subscriptionDuplicate, in which case the stored subscription id is
     * left as it was.
     */
    public boolean subscribe(VideoObject video) {

        buildService();
        // Logs the channel id at error level on every call.
        Log.e("LightHelperGetaContext", "addSubsciptions----> : " + video.getChannelId());

        try {

            ResourceId resourceId = new ResourceId();
            resourceId.setChannelId(video.getChannelId());
            resourceId.setKind("youtube#channel");

            SubscriptionSnippet subscriptionSnippet = new SubscriptionSnippet();
            subscriptionSnippet.setResourceId(resourceId);


            Subscription subscription = new Subscription();
            subscription.setSnippet(subscriptionSnippet);

            // Both the snippet and contentDetails parts are requested, but only the snippet's
            // channel id is checked below.
            Subscription subscriptionReturn = youTube.subscriptions()
                    .insert("snippet,contentDetails", subscription)
                    .execute();

            if (subscriptionReturn != null) {


                try {
                    video.setSubscriptionId(subscriptionReturn.getId());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (subscriptionReturn.getSnippet().getResourceId().getChannelId().equals(video.getChannelId())) {
                    return true;
                }

            }

        } catch (GoogleJsonResponseException se) {
            se.printStackTrace();
            if (("" + se.getMessage()).contains("subscriptionDuplicate")) {
                return true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Takes a subscription id, such as the one stored by isSubscribedToChannel or subscribe, not a
     * channel id. Returns true only if the delete request completes without throwing.
     */
    public boolean unsubscribe(String id) {

        boolean isUnsubscribed = false;
        buildService();
        try {
            youTube.subscriptions().delete(id).execute();
            isUnsubscribed = true;

        } catch (GoogleJsonResponseException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return isUnsubscribed;
    }

    /**
     * Replaces the video's rating with the last item's rating from the getRating response; an
     * empty response or any failure leaves the current rating in place.
     */
    public void loadRating(VideoObject video) {
        buildService();
        try {
            VideoGetRatingResponse response = youTube.videos().getRating(video.getId()).execute();
            if (response != null) {
                if (response.getItems().size() > 0) {
                    for (VideoRating data : response.getItems()) {
                        video.setRating(data.getRating());
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true once both the rate request and the statistics list request succeed, and false
     * if either throws, in which case the video's fields are left unchanged.
     */
    public boolean likeVideo(VideoObject video) {

        buildService();
            /* toggles the like depending on the current rating
             * and adjusts the local counts accordingly
			 */
        String rating = "";
        // Counts are adjusted locally from the current rating. For example, a disliked video at 10
        // likes and 3 dislikes sends like and ends at 11 and 2, while a liked one at 10 likes
        // sends none and ends at 9.
        long likeCount = video.getLikeCount();
        long dislikeCount = video.getDislikeCount();
        // A rating other than none, like or dislike leaves the new rating empty and the counts
        // unchanged; a null rating throws here, outside the try.
        if (video.getRating().equals("none")) {
            rating = "like";
            likeCount += Long.valueOf(1);
        } else if (video.getRating().equals("dislike")) {
            rating = "like";
            likeCount = likeCount + Long.valueOf(1);
            dislikeCount = dislikeCount - Long.valueOf(1);
        } else if (video.getRating().equals("like")) {
            rating = "none";
            likeCount = likeCount - Long.valueOf(1);
        }
        try {
            youTube.videos().rate(video.getId(), rating).execute();

            YouTube.Videos.List list = youTube.videos().list("statistics");
            list.setId(video.getId());

            VideoListResponse listResponse = list.execute();
            // The fetched statistics are not read. The loop writes the locally computed rating and
            // counts once per returned item, so an empty item list leaves the video untouched
            // while the method still returns true.
            for (Video data : listResponse.getItems()) {

                video.setRating(rating);

                video.setLikeCount(likeCount);
                video.setDislikeCount(dislikeCount);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Works like likeVideo for dislikes, with the same return rule and the same write-back through
     * the statistics list loop.
     */
    public boolean dislikeVideo(VideoObject video) {
        buildService();
            /* toggles the dislike depending on the current rating
             * and adjusts the local counts accordingly
			 */
        String rating = "";
        long likeCount = video.getLikeCount();
        long dislikeCount = video.getDislikeCount();
        // A rating of none becomes dislike with one more dislike, dislike becomes none with one
        // fewer, and like becomes dislike, moving one count from likes to dislikes. Any other
        // rating sends an empty rating with unchanged counts, and a null rating throws before the
        // try.
        if (video.getRating().equals("none")) {
            rating = "dislike";
            dislikeCount += Long.valueOf(1);
        } else if (video.getRating().equals("dislike")) {
            rating = "none";
            dislikeCount = dislikeCount - Long.valueOf(1);
        } else if (video.getRating().equals("like")) {
            rating = "dislike";
            likeCount = likeCount - Long.valueOf(1);
            dislikeCount = dislikeCount + Long.valueOf(1);
        }

        try {
            youTube.videos().rate(video.getId(), rating).execute();
            YouTube.Videos.List list = youTube.videos().list("statistics");
            list.setId(video.getId());

            VideoListResponse listResponse = list.execute();
            for (Video data : listResponse.getItems()) {
                video.setRating(rating);

                video.setLikeCount(likeCount);
                video.setDislikeCount(dislikeCount);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


}
