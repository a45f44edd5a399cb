/*
 * Drives the YouTube sign-in from the account tab against local servers and checks its outcome in
 * AppPreferences and the stored AUTH_STATE preference. setUp builds a YouTubeFixture with two
 * channels, their videos and one user, wraps its server in a SignInHost, opens MainActivity and
 * selects the tab at index 3, which holds the account rows. signInWith checks that the app started
 * AuthActivity and that the completion PendingIntent names AuthActivity explicitly, then tells the
 * sign-in server who signs in and lets SignInHost.browse do the browser's part. The tests cover
 * sign-in, sign-out, declines, a subscribe that waits for login, and refused, expired or unusable
 * tokens.
 */
package com.welvabex.playings;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.ChannelObject;
import com.welvabex.playings.ui.AuthActivity;
import com.welvabex.playings.ui.DetailChannelActivity;
import com.welvabex.playings.ui.VideoYoutubeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.Data;
import unnamed.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in and sign-out through AppAuth and the two stand-ins, from the app's entries. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Channel id of the fixture's "harbor" videos; it is also the id that channelPage opens, so a
     * completed subscribe shows up as this value in ann.subscriptions.
     */
    private static final String HARBOR = "UCharbor-1";

    private Application app;
    private AppPreferences preferences;
    private YouTubeFixture youtube;
    /**
     * The fixture's only user; its subscriptions list is read and seeded directly by the subscribe
     * and feed tests.
     */
    private Data.User ann;
    private SignInHost signIn;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.newDevice();
        app = RuntimeEnvironment.getApplication();
        preferences = new AppPreferences(app);
        // The builder chain registers every channel, video and user before start(), and
        // users.get(0) below relies on "ann" being the one user added.
        youtube = new YouTubeFixture().channels("UCann", "Ann Example", 1).channels("UCharbor", "Harbor Lights", 1)
                .videos("harbor", HARBOR, "10", "Harbor song", 2).videos("ann", "UCann-1", "10", "Ann upload", 1)
                .user("ann", "Ann Example", "UCann-1").start();
        ann = youtube.data.users.get(0);
        // Built on youtube.server; its own server field is what the tests drive (signInAs, refuse,
        // expireTokens, unavailable), and tearDown stops it.
        signIn = new SignInHost(youtube.server);
        main = YouTubeFixture.openMain();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        Host.waitFor(() -> true);
    }

    @After
    public void tearDown() {
        signIn.server.stop();
        youtube.stop();
    }

    @Test
    public void signInFromTheAccountRow() throws Exception {
        // The returned activity is the one that received the sign-in result; it is expected to
        // close itself afterwards.
        Activity back = signInFromTheRow("ann");

        // Connection is polled rather than asserted at once, because it only turns true some time
        // after browse returns.
        Host.waitFor(() -> preferences.isConnected());
        assertEquals("Ann Example", preferences.getName());
        assertEquals("ann@example.com", preferences.getEmail());
        assertEquals("https://example.com/ann.png", preferences.getPicture());
        assertTrue(back.isFinishing());
        Host.waitFor(() -> true);
        // Once signed in, the account rows show "Sign out" and the user's name in place of the
        // sign-in text.
        assertTrue(accountTexts().containsAll(Arrays.asList("Sign out", "Ann Example")));
    }

    @Test
    public void signOutForgetsTheSignInSoTheNextTapSignsInAgain() throws Exception {
        signInFromTheRow("ann");
        Host.waitFor(() -> preferences.isConnected());
        // Kept so that the second sign-in can be shown to get a new access token rather than reuse
        // this one.
        String first = preferences.getAccessToken();

        // Row 5 is the same row for both actions: "Sign in with Youtube" when signed out, "Sign
        // out" when signed in.
        accountRow(5).performClick();
        Host.waitFor(() -> true);
        assertFalse(preferences.isConnected());
        // Sign-out must clear AUTH_STATE as well as the connected flag; the new token asserted at
        // the end depends on the old authorization being gone.
        assertFalse(app.getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE).contains("AUTH_STATE"));
        assertTrue(accountTexts().contains("Sign in with Youtube"));

        signInFromTheRow("ann");
        Host.waitFor(() -> preferences.isConnected());
        assertNotEquals(first, preferences.getAccessToken());
    }

    @Test
    public void aDeclinedSignInLeavesTheAppSignedOutAndTheNextTapSignsIn() throws Exception {
        // A null user makes the browser step decline the request.
        signInFromTheRow(null);
        Host.waitFor(() -> true);
        assertFalse(preferences.isConnected());
        // The running flag must be cleared after a decline, so that the second tap below starts a
        // new sign-in.
        assertFalse(preferences.isSignInRunning());

        signInFromTheRow("ann");
        Host.waitFor(() -> preferences.isConnected());
    }

    @Test
    public void theLoginDialogsYesSignsInAndTheChannelPagesPendingSubscribeCompletes() throws Exception {
        Activity page = channelPage();

        // Signed out, the subscribe button shows the login dialog instead of subscribing.
        page.findViewById(R.id.btn_subscribe).performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(login.getWindow().getDecorView()).contains(app.getString(R.string.message_login)));
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
        // The dialog's Yes has already started AuthActivity, so signInWith is called directly here
        // rather than by tapping row 5.
        signInWith("ann");

        Host.waitFor(() -> "Subscribed".equals(ShadowToast.getTextOfLatestToast()));
        // The subscribe held back before login completes with no second tap, and exactly one
        // subscription, HARBOR, reaches the server.
        assertEquals(Arrays.asList(HARBOR), ann.subscriptions);
    }

    @Test
    public void theLoginDialogsNoDropsTheChannelPagesSubscribe() throws Exception {
        Activity page = channelPage();
        // Two taps, each answered No, prove the dialog comes back on a repeated tap and that
        // neither declined subscribe is kept.
        for (int tap = 0; tap < 2; tap++) {
            // Resetting makes getLatestDialog return this tap's dialog; otherwise the second pass
            // could pass on the first dialog.
            ShadowDialog.reset();
            page.findViewById(R.id.btn_subscribe).performClick();
            AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
            assertNotNull(login);
            login.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Host.waitFor(() -> true);
        }

        signInFromTheRow("ann");
        Host.waitFor(() -> preferences.isConnected());
        // Lets pending work finish, so a dropped subscribe that was wrongly replayed after login
        // would already appear before the empty check.
        Library.settle();
        assertTrue(ann.subscriptions.isEmpty());
    }

    @Test
    public void aRefusedTokenLeavesTheAccountFeedsEmpty() throws Exception {
        // Seeded so that the feed would have content if the token were accepted.
        ann.subscriptions.add(HARBOR);
        signInFromTheRow("ann");
        Host.waitFor(() -> preferences.isConnected());
        // Refused only after sign-in, so the app still holds a token that it treats as valid while
        // the server rejects it.
        signIn.server.refuse("ann");

        accountRow(0).performClick();
        Activity watch = YouTubeFixture.follow(main, VideoYoutubeActivity.class);

        Host.waitFor(() -> Host.texts(watch.getWindow().getDecorView()).contains("No result"));
        // A rejected token only empties the feed; it does not sign the user out.
        assertTrue(preferences.isConnected());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedWhenTheAppOpensAgain() throws Exception {
        signInFromTheRow("ann");
        Host.waitFor(() -> preferences.isConnected());
        String expired = preferences.getAccessToken();
        // Expired after the token was stored, so the next start of MainActivity has to refresh it.
        signIn.server.expireTokens();

        // Reopening MainActivity is what triggers the refresh; the wait ends once the stored token
        // differs from the expired one.
        main = YouTubeFixture.openMain();
        Host.waitFor(() -> !expired.equals(preferences.getAccessToken()));
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        Host.waitFor(() -> true);
        accountRow(1).performClick();
        Activity uploads = YouTubeFixture.follow(main, VideoYoutubeActivity.class);

        // Seeing the user's upload proves that the refreshed token is accepted by the YouTube
        // server.
        Host.waitFor(() -> Host.texts(uploads.getWindow().getDecorView()).contains("Ann upload 1"));
    }

    @Test
    public void aRefusedRefreshTokenLeavesTheStoredAccessToken() throws Exception {
        signInFromTheRow("ann");
        Host.waitFor(() -> preferences.isConnected());
        String token = preferences.getAccessToken();
        // Replaces the stored refresh token with one the server never issued, so the refresh on
        // the next open is refused.
        preferences.setRefreshAccessToken("1//not-issued");

        main = YouTubeFixture.openMain();
        // Lets the refresh attempt finish before checking that it left the stored token and the
        // connected state untouched.
        Library.settle();

        assertEquals(token, preferences.getAccessToken());
        assertTrue(preferences.isConnected());
    }

    @Test
    public void aTokenAnswerThatIsNoJsonLeavesTheStoredAccessToken() throws Exception {
        signInFromTheRow("ann");
        Host.waitFor(() -> preferences.isConnected());
        String first = preferences.getAccessToken();
        main = YouTubeFixture.openMain();
        Host.waitFor(() -> !first.equals(preferences.getAccessToken()));
        // signed out and in again
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        Host.waitFor(() -> true);
        accountRow(5).performClick();
        Host.waitFor(() -> !preferences.isConnected());
        signInFromTheRow("ann");
        Host.waitFor(() -> preferences.isConnected());
        String token = preferences.getAccessToken();
        // Called only after the fresh sign-in, so the token that must survive the failed refresh
        // on the next open is the new one.
        signIn.server.unavailable();

        main = YouTubeFixture.openMain();
        Library.settle();

        assertEquals(token, preferences.getAccessToken());
    }

    private Activity channelPage() {
        ChannelObject channel = new ChannelObject();
        channel.setId(HARBOR);
        channel.setTitle("Harbor Lights 1");
        // setup() takes the activity through create, start and resume, and the channel travels
        // under the extra key "channelObject".
        return Robolectric.buildActivity(DetailChannelActivity.class,
                new Intent(app, DetailChannelActivity.class).putExtra("channelObject", channel)).setup().get();
    }

    /** Taps "Sign in with Youtube" and signs in as the user (null: the user declines). */
    private Activity signInFromTheRow(String userId) throws Exception {
        accountRow(5).performClick();
        return signInWith(userId);
    }

    /** The sign-in screen that the app has just asked for, and the browser's part with the user. */
    private Activity signInWith(String userId) throws Exception {
        // getNextStartedActivity removes the intent from the started queue, so the assertion is
        // about the sign-in screen and not an older start.
        Intent auth = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        // Running AuthActivity makes it start the authorization request; peek reads that intent
        // without removing it from the queue.
        Robolectric.buildActivity(AuthActivity.class, auth).setup();
        // the result comes back to AuthActivity by name, whatever other app declares its action
        PendingIntent result = shadowOf(app).peekNextStartedActivity().getParcelableExtra("completeIntent");
        assertEquals(AuthActivity.class.getName(), shadowOf(result).getSavedIntent().getComponent().getClassName());
        signIn.server.signInAs(userId);
        Activity back = SignInHost.browse();
        assertNotNull(back);
        return back;
    }

    private View accountRow(int position) {
        RecyclerView rows = main.findViewById(R.id.recycler_view_account);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so callers
        // rely on the account list having bound the row first.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> accountTexts() {
        return Host.texts(main.findViewById(R.id.recycler_view_account));
    }
}
