/*
 * Wraps the YouTube Data API client to search videos, channels and playlists, to list playlist and
 * channel contents, to read comments and to fetch suggestion strings, turning each response into
 * the app's model objects. Most list calls run in two stages. A first request collects ids and
 * titles, then fillVideoDetails, fillChannelDetails or fillPlaylistDetails sends one batched
 * request for those ids and builds or updates the objects with full details. Each first-page
 * method stores its request object and the returned page token in instance fields, and the
 * matching loadMore method reuses both, so a loadMore call must follow its own first-page call
 * with no other paging call in between. Errors are mostly caught and printed, so callers usually
 * get an empty or partial list rather than an exception.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.CommentSnippet;
import com.google.api.services.youtube.model.CommentThread;
import com.google.api.services.youtube.model.CommentThreadListResponse;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoCategoryListResponse;
import com.google.api.services.youtube.model.VideoListResponse;
import com.welvabex.playings.model.ChannelObject;
import com.welvabex.playings.model.PlaylistObject;
import com.welvabex.playings.model.VideoObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps mutable request and page-token fields per instance, so concurrent calls on one instance
 * overwrite each other's paging state. Every execute() call blocks the calling thread while the
 * network request runs.
 */
public class YouTubeHelper {
    /**
     * Static, so every instance shares one HTTP transport and one JSON factory for the client
     * built in initYouTubeService.
     */
    private static final HttpTransport httpTransport = new NetHttpTransport();
    private static final JsonFactory jsonFactory = new JacksonFactory();
    public final long maxResults = 25;
    public Context context;
    /**
     * Size of the last filled video list. Only searchVideos, loadMoreSearchVideos,
     * searchRelatedVideos, loadMoreRelatedVideos and the two Counted playlist methods update it.
     * Channel, playlist and category searches leave it unchanged.
     */
    public int resultCount = 0;
    /**
     * Built lazily by initYouTubeService. The constructor already calls it, so later calls to
     * initYouTubeService only perform the null check.
     */
    private YouTube youtube;
    /**
     * Last search request. Every search method (videos, channels, playlists, related, category)
     * replaces it, and loadMoreSearchVideos, loadMoreChannels, loadMorePlaylists,
     * loadMoreRelatedVideos and loadMoreVideos reuse it, so they continue whichever search ran
     * last.
     */
    private YouTube.Search.List searchList;
    /**
     * Set by searchPlaylistsOfChannel and reused by loadMorePlaylistsOfChannel.
     */
    private YouTube.Playlists.List playlistsList;
    /**
     * Set by getPlaylistVideos and getPlaylistVideosCounted. Both loadMore playlist-video methods
     * page through whichever of the two ran last.
     */
    private YouTube.PlaylistItems.List playlistItemsList;
    /**
     * One token shared by search, playlist-item and channel-playlist paging. Any first-page call
     * overwrites it, and it holds whatever the last response returned, null when that response
     * carries no next page.
     */
    private String nextPageToken = "";
    /**
     * Total reported by the last first-page response, and also by loadMorePlaylistsOfChannel. The
     * other loadMore calls leave it unchanged.
     */
    private int totalResults = 0;
    /**
     * Comment paging has its own token, so video or playlist paging does not disturb it.
     */
    private String commentNextPageToken = "";
    private YouTube.CommentThreads.List commentThreadsList;

    /**
     * Keeps the context for reading the request key through SettingsReader and builds the client
     * immediately, so methods that never call initYouTubeService still find it set.
     */
    public YouTubeHelper(Context context) {
        this.context = context;
        initYouTubeService();
    }

    public String getCommentNextPageToken() {
        return commentNextPageToken;
    }

    /**
     * Turns an ISO 8601 duration such as PT1H2M3S into an hh:mm:ss or mm:ss string and hands it to
     * TimeFormatter.parseDuration for the int result. Only the H, M and S markers are read. Each
     * number is taken between the preceding marker (T, H or M) and its own letter, then padded to
     * two digits. Examples: PT1H2M3S gives 01:02:03, PT4M5S gives 04:05 with no hour part, and
     * PT45S gives 00:45.
     */
    public static int formatDuration(String duration) {
        String h = "";
        String m = "";
        String s = "";
        boolean isHourExist = false;
        boolean isMinuteExist = false;
        boolean isSecondExist = false;

        // These presence flags decide which marker bounds each substring below. A component absent
        // from the string is never sliced out.
        if (duration.contains("H")) {
            isHourExist = true;
        }

        if (duration.contains("M")) {
            isMinuteExist = true;
        }

        if (duration.contains("S")) {
            isSecondExist = true;
        }

        if (isHourExist) {
            // The hour sits between T and H. A one-digit hour is padded, so PT3H yields 03: as the
            // hour part.
            h = duration.substring(duration.indexOf("T") + 1, duration.indexOf("H"));
            if (h.length() == 1) {
                h = "0" + h;
            }
            h += ":";
        }

        if (isMinuteExist) {
            // Minutes start after H when an hour is present, otherwise after T. A missing minute
            // part still yields 00:, so the result always contains at least mm:ss.
            if (isHourExist) {
                m = duration.substring(duration.indexOf("H") + 1, duration.indexOf("M"));
            } else {
                m = duration.substring(duration.indexOf("T") + 1, duration.indexOf("M"));
            }
            if (m.length() == 1) {
                m = "0" + m;
            }
            m += ":";
        } else {
            m = "00:";
        }

        if (isSecondExist) {
            // Seconds start after the last marker before S: M if minutes exist, else H, else T.
            // For PT1H5S this picks H and gives 05, so the full string is 01:00:05.
            if (isHourExist) {
                if (isMinuteExist) {
                    s = duration.substring(duration.indexOf("M") + 1, duration.indexOf("S"));
                } else {
                    s = duration.substring(duration.indexOf("H") + 1, duration.indexOf("S"));
                }
            } else {
                if (isMinuteExist) {
                    s = duration.substring(duration.indexOf("M") + 1, duration.indexOf("S"));
                } else {
                    s = duration.substring(duration.indexOf("T") + 1, duration.indexOf("S"));
                }
            }
            if (s.length() == 1) {
                s = "0" + s;
            }
        } else {
            // Missing seconds become 00, so PT2M gives 02:00.
            s = "00";
        }

        // The hour part is empty when no H was found, so the string has two or three
        // colon-separated fields depending on the input.
        duration = h + m + s;
        return TimeFormatter.parseDuration(duration);
    }

    /**
     * Reformats the first ten characters of a timestamp through two SimpleDateFormat patterns.
     * Input that is empty or at most four characters long yields the literal Unkown. A parse
     * failure is printed and the result is the empty string. The annotation silences the lint
     * check for SimpleDateFormat built without an explicit locale.
     */
    @SuppressLint("SimpleDateFormat")
    private static final String formatDate(String inp) {
        String date = "";
        if (!TextUtils.isEmpty(inp) && inp.length() > 4) {
            // Keeps the leading ten characters, which for the RFC 3339 string of a DateTime is its
            // year-month-day part.
            String dayPart = inp.substring(0, 10);
            SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-mm-dd");
            SimpleDateFormat formatOut = new SimpleDateFormat("mm-dd-yyyy");
            Date dateParsed = null;
            try {
                dateParsed = formatIn.parse(dayPart);
                date = formatOut.format(dateParsed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            date = "Unkown";
        }
        return date;
    }

    /**
     * Fetches query suggestions with a blocking OkHttp call to the configured suggestion URL and
     * wraps each one in a StringHolder. A failure before the list is created returns null. A
     * failure while reading entries returns the entries read so far, so callers must handle null
     * as well as a short list. It is static and touches no instance state.
     */
    public static List<StringHolder> getSuggestions(String query) {
        Log.e("HelperSearchingVideo", "getSuggestion()--->keyword : " + query);
        List<StringHolder> suggestions = null;
        try {
            // The query is URL-encoded as UTF-8 before being placed in the q parameter, so spaces
            // and symbols in the keyword cannot break the URL.
            String url = String.format(YouTubeConfig.suggestUrl + "?hl=en&ds=yt&client=youtube&hjson=t&cp=1&q=%s&format=5&alt=json", URLEncoder.encode(query, "UTF-8"));
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            Response response = client.newCall(request).execute();
            // The body is read fully into a string, and reading it this way also closes the
            // response body.
            String json = response.body().string();
            Log.e("HelperSearchingVideo", "getSuggestion()--->response : " + json);
            suggestions = new ArrayList<>();
            // The response is a JSON array whose second element is an array of entries. The first
            // element of each entry is the suggestion text, which goes through Html.fromHtml to
            // turn markup and entities into plain text.
            org.json.JSONArray node = new org.json.JSONArray(json);
            org.json.JSONArray jsonSuggestions = node.getJSONArray(1);
            for (int i = 0; i < jsonSuggestions.length(); i++) {
                String tmp = jsonSuggestions.getJSONArray(i).getString(0);
                String suggestion = Html.fromHtml(tmp).toString();
                StringHolder s = new StringHolder();
                s.setValue(suggestion);
                suggestions.add(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return suggestions;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setResultCount(int resCount) {
        this.resultCount = resCount;
    }

    /**
     * Builds the client only once. The request initializer adds nothing, so authentication comes
     * only from the key each method sets on its request. The root URL comes from YouTubeConfig
     * rather than the library default.
     */
    private void initYouTubeService() {
        if (youtube == null) {
            youtube = new YouTube.Builder(httpTransport,
                    jsonFactory,
                    new HttpRequestInitializer() {
                        @Override
                        public void initialize(HttpRequest request) throws IOException {
                        }
                    }).setApplicationName("MusicTube").setRootUrl(YouTubeConfig.rootUrl).build();
        }
    }

    /**
     * Runs the first page of a video search, limited to one fixed category id and 20 results, then
     * replaces the list with full details from fillVideoDetails. An orderType of 0 sorts by
     * relevance, 1 by view count, and any other value sends no order. The request and token are
     * kept for loadMoreSearchVideos. resultCount is set even after a failure, and it is 0 if the
     * search request itself failed.
     */
    public ArrayList<VideoObject> searchVideos(String query, int orderType) {
        ArrayList<VideoObject> list = new ArrayList<VideoObject>();
        initYouTubeService();
        AppPreferences app = new AppPreferences(context);

        try {
            searchList = youtube.search().list("id,snippet");
            searchList.setQ(query);
            searchList.setKey(SettingsReader.readSetting(context));

            if (orderType == 0) {
                searchList.setOrder("relevance");
            } else if (orderType == 1) {
                searchList.setOrder("viewCount");
            }

            searchList.setType("video");
            searchList.setVideoCategoryId("10");
            // The field mask limits the response to paging info, the next token, and each item's
            // id and snippet.
            searchList.setFields("pageInfo,nextPageToken,items(id,snippet)");
            searchList.setMaxResults(20L);

            SearchListResponse searchListResponse = searchList.execute();
            nextPageToken = searchListResponse.getNextPageToken();
            totalResults = searchListResponse.getPageInfo().getTotalResults();

            List<SearchResult> searchResultList = searchListResponse.getItems();
            if (searchResultList != null) {
                for (SearchResult searchResult : searchResultList) {

                    ResourceId resourceId = searchResult.getId();
                    // Only results of kind youtube#video are kept; any other kind is skipped.
                    if (resourceId.getKind().equals("youtube#video")) {
                        VideoObject v = new VideoObject();
                        v.setId(resourceId.getVideoId());
                        v.setTitle(searchResult.getSnippet().getTitle());
                        list.add(v);
                    }
                }
            }

            // The search snippets supply only ids and titles. fillVideoDetails returns new objects
            // in the order of the videos.list response and drops any id that response omits.
            list = fillVideoDetails(list);
        } catch (GoogleJsonResponseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        setResultCount(list.size());

        return list;
    }

    /**
     * Fetches the next page of the stored searchList with the stored token. It must follow
     * searchVideos or another search that set searchList: setPageToken runs outside the try, so a
     * null searchList throws to the caller. totalResults is left unchanged, and resultCount
     * becomes the size of this page alone.
     */
    public ArrayList<VideoObject> loadMoreSearchVideos() {
        ArrayList<VideoObject> list = new ArrayList<VideoObject>();

        searchList.setPageToken(nextPageToken);

        try {
            SearchListResponse nextSearchListResponse = searchList.execute();
            nextPageToken = nextSearchListResponse.getNextPageToken();
            List<SearchResult> searchResultList = nextSearchListResponse.getItems();
            if (searchResultList != null) {
                for (SearchResult searchResult : searchResultList) {

                    ResourceId resourceId = searchResult.getId();
                    if (resourceId.getKind().equals("youtube#video")) {
                        VideoObject v = new VideoObject();
                        v.setId(resourceId.getVideoId());
                        v.setTitle(searchResult.getSnippet().getTitle());
                        list.add(v);
                    }
                }
            }

            list = fillVideoDetails(list);
        } catch (IOException e) {
            // API error responses arrive as GoogleJsonResponseException, a subclass of
            // IOException, so they are caught here too. Runtime exceptions from reading the items
            // propagate to the caller.
            e.printStackTrace();
        }

        setResultCount(list.size());

        return list;
    }

    /**
     * Searches channels by relevance, up to 20 per page, and builds the channel objects through
     * fillChannelDetails. Its batched request replaces the search objects entirely. Paging state
     * is stored for loadMoreChannels, and resultCount is not touched.
     */
    public ArrayList<ChannelObject> searchChannels(String query) {
        ArrayList<ChannelObject> list = new ArrayList<ChannelObject>();

        try {
            searchList = youtube.search().list("id,snippet");
            searchList.setQ(query);
            searchList.setKey(SettingsReader.readSetting(context));
            searchList.setOrder("relevance");
            searchList.setType("channel");
            searchList.setMaxResults(20L);

            SearchListResponse searchListResponse = searchList.execute();

            nextPageToken = searchListResponse.getNextPageToken();
            totalResults = searchListResponse.getPageInfo().getTotalResults();

            List<SearchResult> searchResultList = searchListResponse.getItems();
            if (searchResultList != null) {
                for (SearchResult searchResult : searchResultList) {

                    ResourceId resourceId = searchResult.getId();
                    if (resourceId.getKind().equals("youtube#channel")) {
                        ChannelObject v = new ChannelObject();
                        // fillChannelDetails builds its id list from these channel ids.
                        v.setId(resourceId.getChannelId());

                        // The title is guarded separately, so a result whose snippet cannot be
                        // read still contributes its id to the details request.
                        try {
                            v.setTitle(searchResult.getSnippet().getTitle());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        list.add(v);
                    }
                }
                // Called only when the search returned items, so an empty search skips the second
                // request.
                list = fillChannelDetails(list);
            }

        } catch (GoogleJsonResponseException e) {
            // Service errors print the HTTP status code and message from the error details. The
            // method still returns the list, which is empty when the search request itself failed.
            System.err.println("There was a service error: " + e.getDetails().getCode() + " : " + e.getDetails().getMessage());
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return list;
    }

    /**
     * Continues the search stored in searchList and must follow searchChannels. After a different
     * kind of search, the continued results fail the youtube#channel check and are all dropped.
     */
    public ArrayList<ChannelObject> loadMoreChannels() {
        ArrayList<ChannelObject> list = new ArrayList<ChannelObject>();

        searchList.setPageToken(nextPageToken);
        try {
            SearchListResponse searchListResponse = searchList.execute();
            nextPageToken = searchListResponse.getNextPageToken();

            List<SearchResult> searchResultList = searchListResponse.getItems();
            if (searchResultList != null) {
                for (SearchResult searchResult : searchResultList) {

                    ResourceId resourceId = searchResult.getId();
                    if (resourceId.getKind().equals("youtube#channel")) {
                        ChannelObject v = new ChannelObject();
                        v.setId(resourceId.getChannelId());

                        try {
                            v.setTitle(searchResult.getSnippet().getTitle());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        list.add(v);
                    }
                }
                list = fillChannelDetails(list);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Searches playlists by relevance, up to 20 per page. The playlist id is stored,
     * and fillPlaylistDetails fills the remaining fields in place.
     */
    public ArrayList<PlaylistObject> searchPlaylists(String query) {
        ArrayList<PlaylistObject> list = new ArrayList<PlaylistObject>();

        try {
            searchList = youtube.search().list("id,snippet");
            searchList.setQ(query);
            searchList.setKey(SettingsReader.readSetting(context));
            searchList.setOrder("relevance");
            searchList.setType("playlist");
            searchList.setMaxResults(20L);

            SearchListResponse searchListResponse = searchList.execute();

            nextPageToken = searchListResponse.getNextPageToken();
            totalResults = searchListResponse.getPageInfo().getTotalResults();

            List<SearchResult> searchResultList = searchListResponse.getItems();

            if (searchResultList != null) {
                for (SearchResult searchResult : searchResultList) {

                    ResourceId resourceId = searchResult.getId();

                    if (resourceId.getKind().equals("youtube#playlist")) {
                        PlaylistObject v = new PlaylistObject();

                        try {
                            v.setTitle(searchResult.getSnippet().getTitle());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Id and title are read in separate guards, so a failure reading one still
                        // lets the other be set and the object be added.
                        try {
                            v.setId(resourceId.getPlaylistId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        list.add(v);
                    }
                }

                // fillPlaylistDetails updates these same objects and returns the same list.
                // Playlists missing from the details response therefore keep only their search
                // title and id, with no thumbnail or count.
                list = fillPlaylistDetails(list);
            }

        } catch (GoogleJsonResponseException e) {
            System.err.println("There was a service error: " + e.getDetails().getCode() + " : " + e.getDetails().getMessage());
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return list;
    }

    /**
     * Continues the playlist search stored in searchList and must follow searchPlaylists. Items
     * the details request does not return keep only their search title and id.
     */
    public ArrayList<PlaylistObject> loadMorePlaylists() {
        ArrayList<PlaylistObject> list = new ArrayList<PlaylistObject>();

        searchList.setPageToken(nextPageToken);
        try {
            SearchListResponse searchListResponse = searchList.execute();
            nextPageToken = searchListResponse.getNextPageToken();
            List<SearchResult> searchResultList = searchListResponse.getItems();
            if (searchResultList != null) {
                for (SearchResult searchResult : searchResultList) {

                    ResourceId resourceId = searchResult.getId();
                    if (resourceId.getKind().equals("youtube#playlist")) {
                        PlaylistObject v = new PlaylistObject();

                        try {
                            v.setTitle(searchResult.getSnippet().getTitle());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            v.setId(resourceId.getPlaylistId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        list.add(v);
                    }
                }
                list = fillPlaylistDetails(list);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Lists the first 20 items of a playlist, keeps entries whose resource is a video, and
     * replaces them with full details. The request and token are stored for
     * loadMorePlaylistVideos, overwriting any search token. Every Exception is caught, so failures
     * yield an empty or partial list.
     */
    public ArrayList<VideoObject> getPlaylistVideos(String playlistId) {
        initYouTubeService();
        ArrayList<VideoObject> list = new ArrayList<VideoObject>();

        try {
            playlistItemsList = youtube.playlistItems().list("snippet");
            playlistItemsList.setKey(SettingsReader.readSetting(context));
            playlistItemsList.setPlaylistId(playlistId);
            // The field mask trims each item to its title and resource id, which is all the loop
            // below reads.
            playlistItemsList.setFields("pageInfo,nextPageToken,items(id,snippet/title,snippet/resourceId)");
            playlistItemsList.setMaxResults(20L);

            PlaylistItemListResponse playlistItemListResponse = playlistItemsList.execute();

            nextPageToken = playlistItemListResponse.getNextPageToken();
            totalResults = playlistItemListResponse.getPageInfo().getTotalResults();
            List<PlaylistItem> playlistItems = playlistItemListResponse.getItems();

            if (playlistItems != null) {
                for (PlaylistItem playlistItem : playlistItems) {
                    // The video id comes from the snippet's resource id, not from the playlist
                    // item's own id.
                    ResourceId resourceId = playlistItem.getSnippet().getResourceId();

                    if (resourceId.getKind().equals("youtube#video")) {
                        VideoObject v = new VideoObject();
                        v.setId(resourceId.getVideoId());
                        v.setTitle(playlistItem.getSnippet().getTitle());
                        list.add(v);
                    }
                }

                // Runs only when items came back. The result order follows the videos.list
                // response rather than the playlist order.
                list = fillVideoDetails(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Fetches the next page of whichever playlist request getPlaylistVideos or
     * getPlaylistVideosCounted stored. With no earlier call, playlistItemsList is null and the
     * resulting exception is caught, giving an empty list. totalResults and resultCount stay
     * unchanged.
     */
    public ArrayList<VideoObject> loadMorePlaylistVideos() {
        ArrayList<VideoObject> list = new ArrayList<VideoObject>();

        try {
            playlistItemsList.setPageToken(nextPageToken);
            PlaylistItemListResponse playlistItemListResponse = playlistItemsList.execute();
            nextPageToken = playlistItemListResponse.getNextPageToken();
            List<PlaylistItem> playlistItems = playlistItemListResponse.getItems();

            if (playlistItems != null) {
                for (PlaylistItem playlistItem : playlistItems) {
                    ResourceId resourceId = playlistItem.getSnippet().getResourceId();

                    if (resourceId.getKind().equals("youtube#video")) {
                        VideoObject v = new VideoObject();
                        v.setId(resourceId.getVideoId());
                        v.setTitle(playlistItem.getSnippet().getTitle());
                        list.add(v);
                    }
                }

                list = fillVideoDetails(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Uses the same request and filtering as getPlaylistVideos and also records the filled list
     * size in resultCount. When the response has no items, resultCount keeps its previous value.
     */
    public ArrayList<VideoObject> getPlaylistVideosCounted(String playlistId) {
        initYouTubeService();
        ArrayList<VideoObject> list = new ArrayList<VideoObject>();
        try {
            playlistItemsList = youtube.playlistItems().list("snippet");
            playlistItemsList.setKey(SettingsReader.readSetting(context));
            playlistItemsList.setPlaylistId(playlistId);
            playlistItemsList.setFields("pageInfo,nextPageToken,items(id,snippet/title,snippet/resourceId)");
            playlistItemsList.setMaxResults(20L);

            PlaylistItemListResponse playlistItemListResponse = playlistItemsList.execute();

            nextPageToken = playlistItemListResponse.getNextPageToken();
            totalResults = playlistItemListResponse.getPageInfo().getTotalResults();
            List<PlaylistItem> playlistItems = playlistItemListResponse.getItems();

            if (playlistItems != null) {
                for (PlaylistItem playlistItem : playlistItems) {
                    ResourceId resourceId = playlistItem.getSnippet().getResourceId();

                    if (resourceId.getKind().equals("youtube#video")) {
                        VideoObject v = new VideoObject();
                        v.setId(resourceId.getVideoId());
                        v.setTitle(playlistItem.getSnippet().getTitle());
                        list.add(v);
                    }
                }

                list = fillVideoDetails(list);
                setResultCount(list.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Counted variant of loadMorePlaylistVideos. resultCount becomes the size of this page alone,
     * not a running total.
     */
    public ArrayList<VideoObject> loadMorePlaylistVideosCounted() {
        ArrayList<VideoObject> list = new ArrayList<VideoObject>();

        try {
            playlistItemsList.setPageToken(nextPageToken);
            PlaylistItemListResponse playlistItemListResponse = playlistItemsList.execute();
            nextPageToken = playlistItemListResponse.getNextPageToken();
            List<PlaylistItem> playlistItems = playlistItemListResponse.getItems();
            if (playlistItems != null) {
                for (PlaylistItem playlistItem : playlistItems) {
                    ResourceId resourceId = playlistItem.getSnippet().getResourceId();

                    if (resourceId.getKind().equals("youtube#video")) {
                        VideoObject v = new VideoObject();
                        v.setId(resourceId.getVideoId());
                        v.setTitle(playlistItem.getSnippet().getTitle());
                        list.add(v);
                    }
                }

                list = fillVideoDetails(list);
                setResultCount(list.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Fetches snippet, statistics and content details for every id in the list in one videos.list
     * request and builds new VideoObject instances from the response. The input list is read only
     * for its ids, so its titles and other fields are discarded. Each field is set in its own try,
     * so a missing part leaves just that field unset. A failed request is printed and yields an
     * empty list.
     */
    public ArrayList<VideoObject> fillVideoDetails(ArrayList<VideoObject> list) {
        ArrayList<VideoObject> res = new ArrayList<VideoObject>();

        try {
            initYouTubeService();
            List<Video> videoList;

            YouTube.Videos.List videoRequest = youtube.videos().list("id,snippet,statistics,contentDetails");
            videoRequest.setKey(SettingsReader.readSetting(context));

            // Ids are joined with a trailing comma: videos a, b and c give a,b,c, as the id
            // parameter. Callers pass pages of at most 20 results, matching the 20-item limit set
            // below.
            String ids = "";
            for (int i = 0; i < list.size(); i++) {
                ids += list.get(i).getId() + ",";
            }

            videoRequest.setId(ids);
            videoRequest.setFields("items(id,snippet,statistics,contentDetails)");
            videoRequest.setMaxResults(20L);

            VideoListResponse listResponse = videoRequest.execute();
            videoList = listResponse.getItems();

            if (videoList != null && videoList.size() > 0) {
                for (int i = 0; i < videoList.size(); i++) {
                    Video video = videoList.get(i);
                    VideoObject v = new VideoObject();

                    try {
                        v.setId(video.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        v.setAuthor(video.getSnippet().getChannelTitle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        v.setTitle(video.getSnippet().getTitle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        v.setThumbnail(video.getSnippet().getThumbnails().getMedium().getUrl().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Falls back to the medium thumbnail when no maxres image exists. The fallback
                    // runs inside the catch block, so if it also throws, the outer catch ends the
                    // loop and only the videos built before it are returned.
                    try {
                        v.setLargestThumbnail(video.getSnippet().getThumbnails().getMaxres().getUrl().toString());
                    } catch (Exception e) {
                        v.setLargestThumbnail(video.getSnippet().getThumbnails().getMedium().getUrl().toString());
                    }

                    try {
                        // Any exception from formatDuration leaves only the duration unset.
                        v.setDuration(formatDuration(video.getContentDetails().getDuration()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Statistics counts are BigInteger values narrowed with longValue(). A
                        // count the response omits is null, and the resulting exception leaves
                        // that field unset.
                        v.setViewCount(video.getStatistics().getViewCount().longValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        v.setLikeCount(video.getStatistics().getLikeCount().longValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        v.setDislikeCount(video.getStatistics().getDislikeCount().longValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Stored as the DateTime's string form, not passed through formatDate.
                        v.setPublishedAt(video.getSnippet().getPublishedAt().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        v.setChannelId(video.getSnippet().getChannelId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        v.setLiveBroadcastContent(video.getSnippet().getLiveBroadcastContent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    res.add(v);
                }
            }
        } catch (GoogleJsonResponseException e) {
            System.err.println("There was a service error: "
                    + e.getDetails().getCode() + " : "
                    + e.getDetails().getMessage());
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : "
                    + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return res;
    }

    /**
     * Unlike fillVideoDetails and fillChannelDetails, this updates the given PlaylistObject
     * instances in place and returns the same list. Entries missing from the playlists.list
     * response keep whatever the caller set. Each response playlist is matched to list entries by
     * id in a nested loop, so duplicate ids in the list are all updated.
     */
    private ArrayList<PlaylistObject> fillPlaylistDetails(ArrayList<PlaylistObject> list) {
        ArrayList<PlaylistObject> res = list;
        try {
            initYouTubeService();
            List<Playlist> playlistList;

            YouTube.Playlists.List playlistRequest = youtube.playlists().list("id,snippet,contentDetails");
            playlistRequest.setKey(SettingsReader.readSetting(context));

            // Ids are comma-joined with a trailing comma, giving one request for a whole page of
            // up to 20 playlists.
            String ids = "";
            for (int i = 0; i < list.size(); i++) {
                ids += list.get(i).getId() + ",";
            }

            playlistRequest.setId(ids);
            playlistRequest.setFields("items(id,snippet,contentDetails)");
            playlistRequest.setMaxResults(20L);

            PlaylistListResponse listResponse = playlistRequest.execute();
            playlistList = listResponse.getItems();

            if (playlistList != null && playlistList.size() > 0) {
                for (int i = 0; i < playlistList.size(); i++) {
                    Playlist playlist = playlistList.get(i);

                    for (int j = 0; j < list.size(); j++) {
                        // The list entry's id is the receiver of equals. An entry with a null id
                        // throws here, and the outer catch then stops all further matching.
                        if (list.get(j).getId().equals(playlist.getId())) {
                            try {
                                list.get(j).setChannelTitle(playlist.getSnippet().getChannelTitle());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // The item count arrives as a Long and is converted through its
                                // string form to int. A count that does not fit in an int leaves
                                // the count unset.
                                list.get(j).setCount(Integer.parseInt(playlist.getContentDetails().getItemCount().toString()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                list.get(j).setTitle(playlist.getSnippet().getTitle());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The medium thumbnail is preferred and the default thumbnail is the
                            // fallback. An exception inside the fallback reaches the outer catch
                            // and ends the update of every remaining playlist.
                            try {
                                list.get(j).setThumbnail(playlist.getSnippet().getThumbnails().getMedium().getUrl());
                            } catch (Exception e) {
                                list.get(j).setThumbnail(playlist.getSnippet().getThumbnails().getDefault().getUrl());
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (GoogleJsonResponseException e) {
            System.err.println("There was a service error: "
                    + e.getDetails().getCode() + " : "
                    + e.getDetails().getMessage());
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : "
                    + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return res;
    }

    /**
     * Builds new channel objects from a single channels.list call over the stored channel ids.
     * Channels absent from the response are dropped, and titles from the search are replaced. On a
     * request failure, it returns an empty list.
     */
    public ArrayList<ChannelObject> fillChannelDetails(ArrayList<ChannelObject> list) {
        ArrayList<ChannelObject> res = new ArrayList<ChannelObject>();

        try {
            initYouTubeService();
            List<Channel> channelList;
            YouTube.Channels.List channelRequest = youtube.channels().list("id,snippet,statistics,contentDetails,brandingSettings");
            channelRequest.setKey(SettingsReader.readSetting(context));

            // The ids of the whole page are joined into one comma-separated value with a trailing
            // comma.
            String ids = "";
            for (int i = 0; i < list.size(); i++) {
                ids += list.get(i).getId() + ",";
            }
            channelRequest.setId(ids);
            channelRequest.setFields("items(id,snippet,statistics,contentDetails,brandingSettings)");
            channelRequest.setMaxResults(20L);

            ChannelListResponse listResponse = channelRequest.execute();
            channelList = listResponse.getItems();

            if (channelList != null && channelList.size() > 0) {
                for (int i = 0; i < channelList.size(); i++) {
                    Channel channel = channelList.get(i);
                    ChannelObject v = new ChannelObject();

                    try {
                        // The medium avatar is tried first and the default as a fallback. The
                        // fallback runs in the catch block, so if it throws, the outer catch ends
                        // the loop and res keeps only the channels already built.
                        v.setAvatar(channel.getSnippet().getThumbnails().getMedium().getUrl());
                    } catch (Exception e) {
                        v.setAvatar(channel.getSnippet().getThumbnails().getDefault().getUrl());
                        e.printStackTrace();
                    }


                    try {
                        // The video count is parsed into an int, so counts above the int range
                        // leave the video count unset.
                        v.setVideoCount(Integer.parseInt(channel.getStatistics().getVideoCount().toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        v.setTitle(channel.getSnippet().getTitle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The subscriber count is narrowed to a long. A channel whose statistics
                        // lack it leaves this field unset.
                        v.setSubscriberCount(channel.getStatistics().getSubscriberCount().longValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        v.setId(channel.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The banner comes from the mobile image URL in the branding settings.
                        // Channels without branding settings get no banner.
                        v.setBanner(channel.getBrandingSettings().getImage().getBannerMobileImageUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    res.add(v);

                }
            }
        } catch (GoogleJsonResponseException e) {
            System.err.println("There was a service error: "
                    + e.getDetails().getCode() + " : "
                    + e.getDetails().getMessage());
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : "
                    + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return res;
    }

    /**
     * Lists a channel's own playlists through playlists.list rather than the search endpoint, up
     * to 20 per page. Playlists with an empty title or a thumbnail URL containing no_thumbnail are
     * dropped. Kept objects already carry title, id, thumbnail, channel title and a formatted
     * publish date before fillPlaylistDetails updates them in place. The request and token are
     * stored for loadMorePlaylistsOfChannel.
     */
    public ArrayList<PlaylistObject> searchPlaylistsOfChannel(String channelId) {
        Log.e("HelperSearchingVideo", "searchPlaylistOfMusicChannel()--->channelId : " + channelId);
        ArrayList<PlaylistObject> list = new ArrayList<>();
        try {
            playlistsList = youtube.playlists().list("snippet");
            playlistsList.setKey(SettingsReader.readSetting(context));
            playlistsList.setChannelId(channelId);
            playlistsList.setFields("pageInfo,nextPageToken,items(id,snippet)");
            playlistsList.setMaxResults(20L);

            PlaylistListResponse playlistListResponse = playlistsList.execute();
            nextPageToken = playlistListResponse.getNextPageToken();
            Log.e("HelperSearchingVideo", "searchPlaylistOfMusicChannel()--->nextPageToken : " + nextPageToken);
            totalResults = playlistListResponse.getPageInfo().getTotalResults();

            List<Playlist> playlists = playlistListResponse.getItems();
            if (playlists != null) {
                for (Playlist playlist : playlists) {
                    String playlistId = playlist.getId();
                    String playlistTitle = playlist.getSnippet().getTitle();
                    // The medium thumbnail is read directly. A playlist lacking it throws to the
                    // catch below, which skips fillPlaylistDetails and returns the playlists
                    // collected up to that point.
                    String playlistThumbnail = playlist.getSnippet().getThumbnails().getMedium().getUrl();
                    PlaylistObject ply = new PlaylistObject();
                    ply.setThumbnail(playlistThumbnail);
                    ply.setTitle(playlistTitle);
                    ply.setId(playlistId);
                    ply.setChannelTitle(playlist.getSnippet().getChannelTitle());
                    // formatDate reformats the leading date part of the published-at string.
                    ply.setPublishedAt(formatDate(playlist.getSnippet().getPublishedAt().toString()));
                    // Filtering happens before the details call, so dropped playlists are never
                    // requested.
                    if (!TextUtils.isEmpty(playlistTitle) && !playlistThumbnail.contains("no_thumbnail")) {
                        list.add(ply);
                    }
                }
                list = fillPlaylistDetails(list);
            }
            Log.e("HelperSearchingVideo", "searchPlaylistOfMusicChannel()--->list : " + list.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Applies the same mapping and filtering as searchPlaylistsOfChannel to the next page of the
     * stored playlistsList. Unlike the other loadMore methods, it also refreshes totalResults.
     * With no earlier searchPlaylistsOfChannel, the null request throws inside the try and an
     * empty list is returned.
     */
    public ArrayList<PlaylistObject> loadMorePlaylistsOfChannel() {
        ArrayList<PlaylistObject> list = new ArrayList<>();

        try {
            playlistsList.setPageToken(nextPageToken);
            PlaylistListResponse playlistListResponse = playlistsList.execute();
            nextPageToken = playlistListResponse.getNextPageToken();
            Log.e("HelperSearchingVideo", "searchNextPageOfMusicPlaylistChannels()--->nextPageToken : " + nextPageToken);
            totalResults = playlistListResponse.getPageInfo().getTotalResults();

            List<Playlist> playlists = playlistListResponse.getItems();
            if (playlists != null) {
                for (Playlist playlist : playlists) {
                    String playlistId = playlist.getId();
                    String playlistTitle = playlist.getSnippet().getTitle();
                    String playlistThumbnail = playlist.getSnippet().getThumbnails().getMedium().getUrl();
                    PlaylistObject ply = new PlaylistObject();
                    ply.setThumbnail(playlistThumbnail);
                    ply.setTitle(playlistTitle);
                    ply.setId(playlistId);
                    ply.setChannelTitle(playlist.getSnippet().getChannelTitle());
                    ply.setPublishedAt(formatDate(playlist.getSnippet().getPublishedAt().toString()));
                    if (!TextUtils.isEmpty(playlistTitle) && !playlistThumbnail.contains("no_thumbnail")) {
                        list.add(ply);
                    }
                }
                list = fillPlaylistDetails(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Fetches 25 top-level comment threads of a video, sorted by time, as plain text, and keeps
     * the request for loadMoreComments. It uses the key passed in rather than the one from
     * SettingsReader. Only the top-level comment of each thread is read. An empty page prints a
     * message and returns an empty list. An IOException, which includes API error responses, is
     * printed and returns whatever was collected.
     */
    public ArrayList<YoutubeComment> getVideoComments(String videoId, String key) {
        ArrayList<YoutubeComment> data = new ArrayList<>();
        initYouTubeService();
        try {
            // The whole request is configured in one chained call. Video, order, text format, page
            // size and key are then fixed for every later loadMoreComments page.
            commentThreadsList = youtube.commentThreads().list("snippet").setVideoId(videoId).setTextFormat("plainText").setOrder("time").setMaxResults(Long.valueOf(25)).setKey(key);
            CommentThreadListResponse response = commentThreadsList.execute();
            commentNextPageToken = response.getNextPageToken();
            List<CommentThread> commentThreads = response.getItems();
            if (commentThreads.isEmpty()) {
                System.out.println("Can't get video comments.");
            } else {
                for (CommentThread commentThread : commentThreads) {
                    CommentSnippet snippet = commentThread.getSnippet().getTopLevelComment().getSnippet();

                    YoutubeComment result = new YoutubeComment();
                    // Concatenating with "" turns a null value into the text "null" instead of
                    // passing null on.
                    result.setAvatarUrl(AppUtils.getHighQualityThumbnailUrl("" + snippet.getAuthorProfileImageUrl()));
                    result.setComment("" + snippet.getTextDisplay());
                    result.setUserName("" + snippet.getAuthorDisplayName());
                    // Unlike the fields above, the date is not concatenated with an empty string;
                    // it is passed on in the DateTime's string form.
                    result.setPublishedDate(snippet.getPublishedAt().toString());

                    data.add(result);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Fetches the next comment page with the video, order and key fixed by getVideoComments, and
     * must follow that call. Before it, commentThreadsList is null, and because only IOException
     * is caught, the NullPointerException reaches the caller.
     */
    public ArrayList<YoutubeComment> loadMoreComments() {
        ArrayList<YoutubeComment> data = new ArrayList<>();
        try {
            commentThreadsList.setPageToken(commentNextPageToken);
            CommentThreadListResponse response = commentThreadsList.execute();
            // After the last page the stored token becomes null, so callers can check
            // getCommentNextPageToken before asking for more.
            commentNextPageToken = response.getNextPageToken();
            List<CommentThread> commentThreads = response.getItems();
            if (commentThreads.isEmpty()) {
                System.out.println("Can't get video comments.");
            } else {
                for (CommentThread commentThread : commentThreads) {
                    CommentSnippet snippet = commentThread.getSnippet().getTopLevelComment().getSnippet();
                    YoutubeComment result = new YoutubeComment();
                    result.setAvatarUrl(AppUtils.getHighQualityThumbnailUrl("" + snippet.getAuthorProfileImageUrl()));
                    result.setComment("" + snippet.getTextDisplay());
                    result.setUserName("" + snippet.getAuthorDisplayName());
                    result.setPublishedDate(snippet.getPublishedAt().toString());
                    data.add(result);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Searches videos related to the given id, 20 per page, with no category filter or order, and
     * fills details like searchVideos. totalResults is reset to 0 first, so a failed request
     * reports zero rather than the previous search's total. resultCount is set only after
     * fillVideoDetails completes inside the try.
     */
    public ArrayList<VideoObject> searchRelatedVideos(String videoId) {
        ArrayList<VideoObject> list = new ArrayList<VideoObject>();
        totalResults = 0;

        initYouTubeService();

        try {
            searchList = youtube.search().list("id,snippet");
            searchList.setKey(SettingsReader.readSetting(context));
            searchList.setRelatedToVideoId(videoId);
            searchList.setType("video");
            searchList.setFields("pageInfo,nextPageToken,items(id,snippet)");
            searchList.setMaxResults(20L);

            SearchListResponse searchListResponse = searchList.execute();

            nextPageToken = searchListResponse.getNextPageToken();
            totalResults = searchListResponse.getPageInfo().getTotalResults();

            List<SearchResult> searchResultList = searchListResponse.getItems();

            if (searchResultList != null) {
                for (SearchResult searchResult : searchResultList) {

                    ResourceId resourceId = searchResult.getId();
                    if (resourceId.getKind().equals("youtube#video")) {
                        VideoObject v = new VideoObject();
                        v.setId(resourceId.getVideoId());
                        v.setTitle(searchResult.getSnippet().getTitle());
                        list.add(v);
                    }
                }
            }

            list = fillVideoDetails(list);
            setResultCount(list.size());

        } catch (GoogleJsonResponseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return list;
    }

    /**
     * Fetches the next page of the stored searchList, and resultCount becomes this page's size.
     * setPageToken sits outside the try, so a call before any search throws a NullPointerException
     * to the caller.
     */
    public ArrayList<VideoObject> loadMoreRelatedVideos() {
        ArrayList<VideoObject> list = new ArrayList<VideoObject>();

        searchList.setPageToken(nextPageToken);

        try {
            SearchListResponse nextSearchListResponse = searchList.execute();
            nextPageToken = nextSearchListResponse.getNextPageToken();
            List<SearchResult> searchResultList = nextSearchListResponse
                    .getItems();
            if (searchResultList != null) {
                for (SearchResult searchResult : searchResultList) {

                    ResourceId resourceId = searchResult.getId();
                    if (resourceId.getKind().equals("youtube#video")) {
                        VideoObject v = new VideoObject();
                        v.setId(resourceId.getVideoId());
                        v.setTitle(searchResult.getSnippet().getTitle());
                        list.add(v);
                    }
                }
            }

            list = fillVideoDetails(list);

            setResultCount(list.size());

        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Completes a single VideoObject in place and returns it. It makes three requests: videos.list
     * for description, channel, dates and counts, then channels.list for subscriber count and
     * channel thumbnail, then videoCategories.list for the category title. The key is read through
     * the Context argument c, not the stored context. If the video is not found, nothing else is
     * requested and v is returned unchanged.
     */
    public VideoObject fillVideoInfo(Context c, VideoObject v) {
        try {
            initYouTubeService();

            YouTube.Videos.List videoRequest = youtube.videos().list("id,snippet,statistics");

            videoRequest.setKey(SettingsReader.readSetting(c));
            videoRequest.setId(v.getId());
            // The field mask omits id, so v keeps its own id. Only the first returned video is
            // used.
            videoRequest.setFields("items(snippet,statistics)");
            videoRequest.setMaxResults(20L);

            List<Video> videoList;
            VideoListResponse listResponse = videoRequest.execute();
            videoList = listResponse.getItems();

            if (videoList != null && videoList.size() > 0) {
                Video video = videoList.get(0);

                try {
                    v.setDescription(video.getSnippet().getDescription());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    v.setChannelName(video.getSnippet().getChannelTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    v.setPublishedAt(video.getSnippet().getPublishedAt().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    v.setLikeCount(video.getStatistics().getLikeCount().longValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    v.setDislikeCount(video.getStatistics().getDislikeCount().longValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    v.setChannelId(video.getSnippet().getChannelId());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    v.setLiveBroadcastContent(video.getSnippet().getLiveBroadcastContent());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This request needs the channel id from the video snippet, so it runs only after
                // the first one succeeds. If it fails, the category lookup is skipped but the
                // fields already set on v remain.
                ChannelListResponse clResponse = youtube.channels().list("snippet,statistics").setId(video.getSnippet().getChannelId()).setKey(SettingsReader.readSetting(c)).execute();
                if (clResponse != null && clResponse.getItems().size() > 0) {
                    Channel channel = clResponse.getItems().get(0);

                    try {
                        // Failures here are ignored without printing and leave the subscriber
                        // count unset. The channel thumbnail below is handled the same way.
                        v.setSubscriberCount(channel.getStatistics().getSubscriberCount().longValue());
                    } catch (Exception e) {
                    }

                    try {
                        v.setChannelThumbnail(channel.getSnippet().getThumbnails().getHigh().getUrl());
                    } catch (Exception e) {
                    }
                }

                // The category id from the snippet selects one category. An empty result makes
                // get(0) throw inside the try, leaving the category unset.
                VideoCategoryListResponse cgResponse = youtube.videoCategories().list("snippet").setId(video.getSnippet().getCategoryId()).setKey(SettingsReader.readSetting(c)).execute();
                if (cgResponse != null) {
                    try {
                        v.setCategory(cgResponse.getItems().get(0).getSnippet().getTitle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (GoogleJsonResponseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return v;
    }

    /**
     * Fetches the next page of whatever search searchList currently holds. Unlike
     * loadMoreSearchVideos, it updates neither resultCount nor totalResults. A call before any
     * search throws, because setPageToken runs outside the try.
     */
    public ArrayList<VideoObject> loadMoreVideos() {
        ArrayList<VideoObject> list = new ArrayList<VideoObject>();

        searchList.setPageToken(nextPageToken);

        try {
            SearchListResponse nextSearchListResponse = searchList.execute();

            nextPageToken = nextSearchListResponse.getNextPageToken();

            List<SearchResult> searchResultList = nextSearchListResponse
                    .getItems();
            if (searchResultList != null) {
                for (SearchResult searchResult : searchResultList) {

                    ResourceId resourceId = searchResult.getId();
                    if (resourceId.getKind().equals("youtube#video")) {
                        VideoObject v = new VideoObject();
                        v.setId(resourceId.getVideoId());
                        v.setTitle(searchResult.getSnippet().getTitle());
                        list.add(v);
                    }
                }
            }

            list = fillVideoDetails(list);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Searches videos with no query text and no order, 20 per page, optionally filtered by a
     * category id, then fills details. It updates nextPageToken and totalResults for
     * loadMoreVideos but does not touch resultCount. Failures are printed and return the list as
     * built so far, empty if the request itself failed.
     */
    public ArrayList<VideoObject> searchVideosByCategory(String genre) {
        ArrayList<VideoObject> list = new ArrayList<VideoObject>();

        initYouTubeService();

        try {
            // Only the snippet part is requested, while the field mask below still names the item
            // id that the loop reads.
            searchList = youtube.search().list("snippet");

            searchList.setKey(SettingsReader.readSetting(context));
            searchList.setType("video");
            searchList.setFields("pageInfo,nextPageToken,items(id,snippet)");
            searchList.setMaxResults(20L);

            // "0" means no category filter
            if (!TextUtils.isEmpty(genre) && !genre.equals("0")) {
                searchList.setVideoCategoryId(genre);
            }

            SearchListResponse searchListResponse = searchList.execute();

            nextPageToken = searchListResponse.getNextPageToken();
            totalResults = searchListResponse.getPageInfo().getTotalResults();

            List<SearchResult> searchResultList = searchListResponse.getItems();

            if (searchResultList != null) {
                for (SearchResult searchResult : searchResultList) {

                    ResourceId resourceId = searchResult.getId();
                    if (resourceId.getKind().equals("youtube#video")) {
                        VideoObject v = new VideoObject();
                        v.setId(resourceId.getVideoId());
                        v.setTitle(searchResult.getSnippet().getTitle());
                        list.add(v);
                    }
                }
            }

            list = fillVideoDetails(list);

        } catch (GoogleJsonResponseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return list;
    }

}
