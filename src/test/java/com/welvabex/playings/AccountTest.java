/*
 * Tests the signed-in account features under Robolectric against a YouTubeFixture started in
 * setUp. These cover the account tab's feeds, playlists and subscriptions, and the subscribe, rate
 * and comment controls of the video information screen. Each test reaches its screen the way a
 * user would, by tapping rows of the account list, and the row helper turns each tap into the
 * activity it started. The assertions check both what the screens show and the fixture's data,
 * such as ann's subscriptions, ratings and playlist items, so each action is seen to reach that
 * data.
 */
package com.welvabex.playings;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.ChannelObject;
import com.welvabex.playings.model.VideoObject;
import com.welvabex.playings.ui.AuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.Data;
import unnamed.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that need the account, each from where the app opens it, against the YouTube stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The ids that the videos, playlists and user in setUp refer to, and that the subscription
     * assertions compare against.
     */
    private static final String ANN = "UCann-1";
    private static final String HARBOR = "UCharbor-1";
    private static final String KITCHEN = "UCkitchen-1";
    private static final String PIXEL = "UCpixel-1";

    private Application app;
    private YouTubeFixture youtube;
    /**
     * The signed-in user's record in the fixture data; tests read its subscriptions and ratings
     * after acting on the screens.
     */
    private Data.User ann;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.newDevice();
        app = RuntimeEnvironment.getApplication();
        // The assertions below take ann's subscriptions to start as HARBOR then KITCHEN, so the
        // subscription feeds hold Harbor's 3 and Kitchen's 2 uploads, and Pixel starts
        // unsubscribed.
        youtube = new YouTubeFixture().channels("UCann", "Ann Example", 1).channels("UCharbor", "Harbor Lights", 1)
                .channels("UCkitchen", "Kitchen Lab", 1).channels("UCpixel", "Pixel Arena", 1)
                .videos("ann", ANN, "10", "Ann upload", 2).videos("harbor", HARBOR, "10", "Harbor song", 3)
                .videos("kitchen", KITCHEN, "26", "Kitchen clip", 2).videos("pixel", PIXEL, "20", "Pixel run", 1)
                .playlists("PLann", ANN, "Road trip", 1, "harbor-1", "harbor-2")
                .category("10", "Music").category("20", "Gaming").category("26", "Howto & Style")
                .user("ann", "Ann Example", ANN, HARBOR, KITCHEN).start();
        ann = youtube.data.users.get(0);
        // One like is seeded so the liked feed holds kitchen-1 and not kitchen-2.
        ann.ratings.put("kitchen-1", "like");
        // Signs ann in before MainActivity is opened, so the account tab selected next starts
        // signed in.
        SignInHost.signedIn(youtube, "ann");
        main = YouTubeFixture.openMain();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        Host.waitFor(() -> true);
    }

    @After
    public void tearDown() {
        youtube.stop();
    }

    @Test
    public void feedsShowWhatToWatchUploadsAndLikes() throws Exception {
        // Row 0 of the account list opens What To Watch.
        Activity watch = row(main, R.id.recycler_view_account, 0);
        waitForText(watch, "Kitchen clip 1");
        // The count asserted next is Harbor's 3 uploads plus Kitchen's 2; Ann's own videos and
        // Pixel's are left out.
        assertTrue(texts(watch).containsAll(Arrays.asList("What To Watch", "Harbor song 1")));
        // the uploads of the two subscribed channels, newest first
        assertEquals(5, ((RecyclerView) watch.findViewById(R.id.recycle_view)).getAdapter().getItemCount());

        Activity uploads = row(main, R.id.recycler_view_account, 1);
        waitForText(uploads, "Ann upload 2");
        // Row 1 holds only ann's own uploads, so a subscribed channel's video must not appear.
        assertFalse(texts(uploads).contains("Harbor song 1"));

        Activity liked = row(main, R.id.recycler_view_account, 2);
        waitForText(liked, "Kitchen clip 1");
        // Only kitchen-1 was rated like in setUp, so kitchen-2 must stay out.
        assertFalse(texts(liked).contains("Kitchen clip 2"));
    }

    @Test
    public void myPlaylistsCreateRenameAndDelete() throws Exception {
        Activity playlists = row(main, R.id.recycler_view_account, 3);
        waitForText(playlists, "Road trip 1");

        // The new playlist is expected at row 0, ahead of Road trip, which is why the rename and
        // delete below act on row 0.
        playlists.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        answer("Gym");
        waitForText(playlists, "Gym");
        menu(item(playlists, 0).findViewById(R.id.btn_option), R.id.menu_rename);
        // an empty title is refused and the rename asked again
        answer("");
        assertTrue(Host.dialogTexts().contains("Rename playlist"));
        answer("Gym mix");
        waitForText(playlists, "Gym mix");
        menu(item(playlists, 0).findViewById(R.id.btn_option), R.id.menu_delete);
        // The delete confirmation has no text field, so null only presses Ok.
        answer(null);
        Host.waitFor(() -> !texts(playlists).contains("Gym mix"));

        // Only the seeded PLann remains in the fixture, so the created playlist was removed there
        // too and not just hidden.
        assertEquals(1, youtube.data.playlists.size());
        assertTrue(texts(playlists).contains("Road trip 1"));
    }

    @Test
    public void anAccountPlaylistOpensWithItsVideos() throws Exception {
        Activity playlists = row(main, R.id.recycler_view_account, 3);
        waitForText(playlists, "Road trip 1");

        // Road trip holds harbor-1 and harbor-2, so its screen should list both songs under the
        // playlist's title.
        Activity videos = row(playlists, R.id.recycle_view, 0);

        waitForText(videos, "Harbor song 2");
        assertTrue(texts(videos).containsAll(Arrays.asList("Road trip 1", "Harbor song 1")));
    }

    @Test
    public void aVideoGoesIntoAnAccountPlaylistOnceTheListIsKnown() throws Exception {
        Activity uploads = row(main, R.id.recycler_view_account, 1);
        waitForText(uploads, "Ann upload 1");
        // before the account's playlists were ever loaded, the dialog offers none
        menu(item(uploads, 0).findViewById(R.id.btn_option), R.id.menu_add_account_playlist);
        assertEquals(0, dialogList().getCount());
        // Closing with Cancel returns to the uploads screen for the second try.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Opening the playlists screen loads the account's playlists; the uploads screen opened
        // earlier is used again afterwards.
        waitForText(row(main, R.id.recycler_view_account, 3), "Road trip 1");
        menu(item(uploads, 0).findViewById(R.id.btn_option), R.id.menu_add_account_playlist);
        ListView list = dialogList();
        // Picks the first offered playlist, Road trip, before Ok adds the video.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Host.waitFor(() -> "Add video successed".equals(ShadowToast.getTextOfLatestToast()));
        // The video in uploads row 0, ann-1, is appended after the playlist's two seeded items.
        assertEquals(Arrays.asList("harbor-1", "harbor-2", "ann-1"), youtube.data.playlists.get(0).items);
    }

    @Test
    public void subscriptionsOpenEachChannel() throws Exception {
        Activity subscriptions = row(main, R.id.recycler_view_account, 4);
        waitForText(subscriptions, "Kitchen Lab 1");

        for (String channel : new String[]{HARBOR, KITCHEN}) {
            // Rows follow the order of ann's subscriptions, Harbor at 0 and Kitchen at 1, so the
            // index found there is the list position.
            int position = ann.subscriptions.indexOf(channel);
            Activity page = row(subscriptions, R.id.recycle_view, position);
            // The channel page receives its channel through the "channelObject" extra.
            assertEquals(channel, ((ChannelObject) page.getIntent().getParcelableExtra("channelObject")).getId());
            assertTrue(texts(page).contains(position == 0 ? "Harbor Lights 1" : "Kitchen Lab 1"));
        }
    }

    @Test
    public void theChannelPageUnsubscribesAndSubscribesItsOwnChannel() throws Exception {
        Activity subscriptions = row(main, R.id.recycler_view_account, 4);
        waitForText(subscriptions, "Harbor Lights 1");
        Activity page = row(subscriptions, R.id.recycle_view, 0);
        View button = page.findViewById(R.id.btn_subscribe);
        // The subscribed state shows as the selector_ic_subscribe_ok background; waiting for it
        // makes sure the first tap unsubscribes.
        Host.waitFor(() -> shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.selector_ic_subscribe_ok);

        button.performClick();
        // Unsubscribing asks for confirmation, while the later subscribe tap needs none.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> "Unsubscribe".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(KITCHEN), ann.subscriptions);

        button.performClick();
        Host.waitFor(() -> "Subscribed".equals(ShadowToast.getTextOfLatestToast()));
        // A new subscription goes to the end of the list.
        assertEquals(Arrays.asList(KITCHEN, HARBOR), ann.subscriptions);
    }

    @Test
    public void videoInformationSubscribesLikesAndDislikes() throws Exception {
        Activity info = YouTubeFixture.openVideoInfo(main, "pixel-1", "Pixel run 1", 1000);
        waitForText(info, "Pixel Arena 1");

        // Pixel starts unsubscribed, so this first tap subscribes without a dialog.
        info.findViewById(R.id.btn_subscribe).performClick();
        Host.waitFor(() -> "Subscribed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ann.subscriptions.contains(PIXEL));
        info.findViewById(R.id.btn_subscribe).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> "Unsubscribe".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(HARBOR, KITCHEN), ann.subscriptions);

        TextView likes = info.findViewById(R.id.txt_likes);
        TextView dislikes = info.findViewById(R.id.txt_dislikes);
        info.findViewById(R.id.view_likes).performClick();
        // The like raises the shown count to 100, so the video starts at 99 likes.
        Host.waitFor(() -> "like".equals(ann.ratings.get("pixel-1")) && likes.getText().toString().equals("100"));
        info.findViewById(R.id.view_dislikes).performClick();
        // Switching to dislike replaces the like: dislikes reach 2 and likes drop from 100 back to
        // 99, so the video started with 1 dislike.
        Host.waitFor(() -> "dislike".equals(ann.ratings.get("pixel-1")) && dislikes.getText().toString().equals("2"));
        assertEquals("99", likes.getText().toString());
        assertTrue(info.findViewById(R.id.btn_dislikes).isSelected());
    }

    @Test
    public void aCommentIsPostedAndShown() throws Exception {
        Activity info = YouTubeFixture.openVideoInfo(main, "pixel-1", "Pixel run 1", 1000);
        // Before anything is posted, the empty comment list is expected to read No result.
        waitForText(info, "No result");

        ((EditText) info.findViewById(R.id.edit_text)).setText("Great run");
        info.findViewById(R.id.btn_send).performClick();

        Host.waitFor(() -> "Add comment successed".equals(ShadowToast.getTextOfLatestToast()));
        waitForText(info, "Great run");
        // The posted comment carries the signed-in user's display name as its author.
        assertEquals("Ann Example", youtube.data.comments.get(0).author);
    }

    @Test
    public void signedOutVideoInformationAsksToSignInAndLikesOnceSignedIn() throws Exception {
        // Clears the session that setUp created, so the information screen opens signed out.
        new AppPreferences(app).clearSession();
        Activity info = YouTubeFixture.openVideoInfo(main, "pixel-1", "Pixel run 1", 1000);
        waitForText(info, "Pixel Arena 1");

        info.findViewById(R.id.view_likes).performClick();
        assertTrue(Host.texts(dialog().getWindow().getDecorView()).contains(app.getString(R.string.message_login)));
        // Yes asks for the sign-in, which MainActivity opens
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
        assertEquals(AuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // signed in, the pending like completes when the information loads again
        SignInHost.signedIn(youtube, "ann");
        VideoObject same = new VideoObject();
        same.setId("pixel-1");
        // The VideoObject carries only the id, which is the same video the screen already shows.
        app.sendBroadcast(new Intent("action.welvabex.playings.INTENT_PLAY_NEW_VIDEO").putExtra("videoObject", same));
        Host.waitFor(() -> "like".equals(ann.ratings.get("pixel-1")));
    }

    // ---- helpers ----

    /** Taps the row of the list and opens the activity the tap starts. */
    private static Activity row(Activity screen, int listId, int position) throws Exception {
        RecyclerView list = screen.findViewById(listId);
        // Waits until the row is bound, because the list may lay out only after its data arrives.
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Robolectric records started activities without running them; if the tap started none,
        // this is null and the next line fails.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() takes the activity through create, start and resume with the captured intent, so
        // it gets the same extras.
        Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        Host.waitFor(() -> true);
        return opened;
    }

    /** The row view at the position of the screen's list. */
    private static View item(Activity screen, int position) {
        // Unlike row, this always reads the screen's recycle_view list.
        RecyclerView list = screen.findViewById(R.id.recycle_view);
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void menu(View anchor, int itemId) {
        anchor.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item found by id, the same path a tap on
        // that entry takes.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        Host.waitFor(() -> true);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the text into the latest dialog's field (null: none) and presses its Ok. */
    private static void answer(String text) {
        if (text != null) Host.find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
    }

    private static ListView dialogList() {
        return Host.find(dialog().getWindow().getDecorView(), ListView.class);
    }

    private static List<String> texts(Activity activity) {
        return Host.texts(activity.getWindow().getDecorView());
    }

    private static void waitForText(Activity activity, String text) {
        Host.waitFor(() -> texts(activity).contains(text));
    }
}
