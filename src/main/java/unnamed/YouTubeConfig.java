package unnamed;

/**
 * Addresses of the YouTube Data API (root URL of the YouTube clients) and of the search suggest endpoint.
 */
public class YouTubeConfig {
    public static String rootUrl = "https://www.googleapis.com/";
    public static String suggestUrl = "http://suggestqueries.google.com/complete/search";
}
