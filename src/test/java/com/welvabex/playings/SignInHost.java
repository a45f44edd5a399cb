package com.welvabex.playings;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import standin.SignInStandIn;
import standin.YouTubeStandIn;
import unnamed.AppPreferences;
import unnamed.GoogleOAuthConfig;

import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in stand-in started for the YouTube stand-in's users, with the app pointed at it, and what the host
 * does for the app's sign-in under Robolectric: it trusts the stand-in's certificate (for AppAuth's
 * HttpsURLConnection, OkHttp and Apache's legacy client), has a browser installed for AppAuth to pick, and does
 * the browser's part.
 */
public final class SignInHost {
    public final SignInStandIn server;

    public SignInHost(YouTubeStandIn youtube) throws Exception {
        server = new SignInStandIn(youtube, 0);
        GoogleOAuthConfig.authEndpoint = server.authEndpoint();
        GoogleOAuthConfig.tokenEndpoint = server.tokenEndpoint();
        GoogleOAuthConfig.userInfoEndpoint = server.userInfoEndpoint();
        // its certificate trusted: OkHttp's default trust manager reads the JVM's trust store, AppAuth's
        // HttpsURLConnection takes the default socket factory
        System.setProperty("javax.net.ssl.trustStore", server.keyStore());
        System.setProperty("javax.net.ssl.trustStorePassword", SignInStandIn.PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init((KeyStore) null);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // Apache's legacy client (TokenRefresher) takes the platform's default factory, which keeps the socket
        // factory it found at its first use
        Field socketFactory = org.apache.http.conn.ssl.SSLSocketFactory.class.getDeclaredField("socketfactory");
        socketFactory.setAccessible(true);
        socketFactory.set(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(), tls.getSocketFactory());
        // a device without managed restrictions gives an empty set
        shadowOf((RestrictionsManager) RuntimeEnvironment.getApplication().getSystemService(Context.RESTRICTIONS_SERVICE))
                .setApplicationRestrictions(new Bundle());
        // a browser: an app that views http and https pages
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.signatures = new Signature[]{new Signature(new byte[]{1})};
        shadowOf(packages).installPackage(browser);
        ComponentName page = new ComponentName(browser.packageName, browser.packageName + ".Page");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(packages).addActivityIfNotPresent(page);
        shadowOf(packages).addIntentFilterForActivity(page, filter);
    }

    /**
     * The browser's part of a sign-in that the app has just started: AppAuth's activity opens the authorization
     * page, the browser loads it from the stand-in and opens the redirect it gets back in the app (the manifest's
     * receiver for the redirect scheme); AppAuth hands the result on. Returns the activity the result opens.
     */
    public static Activity browse() throws Exception {
        Intent start = next();
        if (start == null || !start.hasExtra("completeIntent")) throw new AssertionError("no sign-in was started");
        // Android 12 and later refuse a PendingIntent without a mutability flag
        int flags = shadowOf((PendingIntent) start.getParcelableExtra("completeIntent")).getFlags();
        if ((flags & (PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_IMMUTABLE)) == 0) {
            throw new IllegalArgumentException("Targeting S+ requires FLAG_IMMUTABLE or FLAG_MUTABLE");
        }
        ActivityController<?> manager = open(start);
        URL page = new URL(next().getDataString());
        HttpURLConnection load = (HttpURLConnection) page.openConnection();
        load.setInstanceFollowRedirects(false);
        String redirect = load.getHeaderField("Location");
        load.disconnect();
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)).addCategory(Intent.CATEGORY_BROWSABLE));
        manager.pause().newIntent(next()).resume();
        return open(next()).get();
    }

    /** The app's session as a sign-in leaves it, with a token that the YouTube stand-in takes as the user's. */
    public static void signedIn(YouTubeFixture youtube, String userId) {
        youtube.server.acceptToken("token-" + userId, userId);
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        preferences.setName(youtube.server.user(userId).name);
        preferences.setAccessToken("token-" + userId);
        preferences.setConnected(true);
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity that the intent names, or else the one that the system would pick for it. */
    private static ActivityController<?> open(Intent intent) throws Exception {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        String target = intent.getComponent() != null ? intent.getComponent().getClassName()
                : packages.queryIntentActivities(intent, 0).get(0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), intent).setup();
    }
}
