/*
 * Holds the OAuth client settings and token, authorization and user-info endpoint URLs as mutable
 * static strings; TokenRefresher reads the client ID from here.
 */
package unnamed;

public class GoogleOAuthConfig {
    public static String googleClientId = "YOUR_CLIENT_ID.apps.googleusercontent.com";
    public static String redirectUri = "com.googleusercontent.apps.YOUR_CLIENT_ID:/oauth2callback";
    public static String tokenEndpoint = "https://www.googleapis.com/oauth2/v4/token";
    public static String authEndpoint = "https://accounts.google.com/o/oauth2/v2/auth";
    public static String userInfoEndpoint = "https://www.googleapis.com/oauth2/v3/userinfo";
}
