/*
 * Builds and shows the app's playlist dialogs, for local playlists kept in repositories and for
 * account playlists handled through YouTubeClient. Local flows read and write PlaylistRepository,
 * PlaylistSongRepository and VideoRepository. New local playlists take their id from the playlist
 * counter in AppPreferences, and the counter is advanced only after a successful insert. After
 * every local change an Intent is broadcast so that views listening for that action can reload.
 * Each dialog creates its own AlertDialog, sets the window type before show(), and colours its
 * buttons with the accent colour only after show(), because the buttons don't exist before then.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.model.PlaylistObject;
import com.welvabex.playings.model.VideoObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers with no fields, so no state carries over between calls; every method
 * builds fresh repository, preferences and client objects from the Context it is given.
 */
public class PlaylistDialogs {
	/**
	 * Add a video to favorites
	 */
	public static void addToFavorites(Context context, VideoObject video) {
		VideoRepository videoRepository = new VideoRepository(context);
		AppPreferences appPreferences = new AppPreferences(context);
		// Only a video that isFavorite() does not already report is added; otherwise the user is
		// simply told it is already a favourite, and nothing is written.
		if (!videoRepository.isFavorite(video.getId())) {
			// Writes the current bookmark counter into the video before it is stored. For example,
			// with the counter at 4 this video gets 4 and the counter then becomes 5, so each new
			// favourite gets the next value.
			video.setFavoriteOrder(appPreferences.getBookmarkCount());
			// isFavorite and hasVideo are separate checks. A video that hasVideo reports but
			// isFavorite does not is updated in place rather than inserted a second time.
			if (videoRepository.hasVideo(video.getId())) {
				videoRepository.updateFavorite(video);
			} else
				videoRepository.saveVideo(video);
			// The counter is advanced only after the store call, so the value written at the
			// setFavoriteOrder step and the next free value never collide.
			appPreferences.setBookmarkCount(appPreferences.getBookmarkCount() + 1);
			// Receivers must register this exact action string to refresh their favourites after
			// the write.
			context.sendBroadcast(new Intent("action.welvabex.playings.ACTION_REFESH_BOOKMARKS"));
			AppUtils.showToast(context, "Video added to favorites successfully");
		} else {
			AppUtils.showToast(context, "This video already exists in the favorites");
		}
	}
	/**
	 * Show dialog to add to playlist
	 */
	public static void showAddToPlaylistDialog(final Context context, final VideoObject video) {
		AppPreferences appPreferences = new AppPreferences(context);
		PlaylistTable listTable = new PlaylistTable(DatabaseManager.getDatabase(context));
		// The playlists are read once, when the dialog is built. A playlist created while the
		// dialog is open won't appear until the dialog is opened again.
		final List<PlayListObject> playlists = listTable.getAll();
		// values is parallel to playlists: index i in the list view names playlists.get(i), which
		// the Add handler relies on.
		final String[] values = new String[playlists.size()];
		for (int i = 0; i < playlists.size(); i++)
			values[i] = playlists.get(i).getName();
		final ListView list = new ListView(context);
		// The adapter holds the chosen row. The item click listener writes it and the Add button
		// reads it, so the ListView's own checked state is not what decides the result.
		final ChoiceAdapter adapter = new ChoiceAdapter(context, values);
		list.setAdapter(adapter);
		list.setItemsCanFocus(true);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				adapter.setSelected(position);
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
		builder.setTitle("Add to Playlist");
		builder.setView(list);
		// Create closes this dialog and hands the same video to the create-and-add flow, which
		// makes the playlist and inserts the video in one step.
		builder.setNeutralButton("Create", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showNewPlaylistAndAddDialog(context, video);
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A negative value from getSelected means no row was tapped, and that case is
				// answered with a toast instead of an index lookup.
				int position = adapter.getSelected();
				if (position >= 0) {
					// The position indexes the list captured when the dialog was built, matching
					// the order of values.
					PlayListObject playlist = playlists.get(position);
					addVideoToPlaylist(context, video, playlist);
				} else {
					Toast.makeText(context,
							"No item selected, Please try again!", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		AlertDialog alert = builder.create();
		// The window type is set before show() because it applies when the window is added.
		// Changing it afterwards would not affect the window already shown.
		alert.getWindow().setType(AppUtils.getWindowType());
		alert.show();
		// getButton is called only after show(), since AlertDialog creates its buttons while
		// showing. Calling it earlier would return null.
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
				appPreferences.getColorStore().getAccentColor());
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(
				appPreferences.getColorStore().getAccentColor());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
				appPreferences.getColorStore().getAccentColor());
	}
	/**
	 * Show dialog to create new playlist and add the video to it
	 */
	public static void showNewPlaylistAndAddDialog(final Context context, final VideoObject video) {
		// The repositories and preferences are final so the anonymous button listener can use them
		// later, when Ok is pressed.
		final PlaylistSongRepository songRepository = new PlaylistSongRepository(context);
		final PlaylistRepository playlistRepository = new PlaylistRepository(context);
		final VideoRepository videoRepository = new VideoRepository(context);
		final AppPreferences appPreferences = new AppPreferences(context);
		final ThemeColors themeColors = appPreferences.getColorStore();
		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard as the dialog opens. The Ok and Cancel handlers below call
		// hideSoftInputFromWindow to put it away again.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("New Playlist");
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setPadding(50, 50, 50, 0);
		final EditText input = new EditText(context);
		input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		AppUtils.setCursorColor(input, themeColors.getAccentColor());
		// mutate() gives this EditText its own copy of the background drawable, so the accent
		// colour filter does not spread to other views that share the same drawable state.
		input.getBackground().mutate()
				.setColorFilter(themeColors.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
		input.setFocusable(true);
		input.requestFocus();
		input.setHint("Playlist name");
		input.setTextColor(Color.BLACK);
		input.setHintTextColor(Color.GRAY);
		layout.addView(input);
		alert.setView(layout);
		// AlertDialog buttons dismiss the dialog after the listener runs. Invalid input is
		// therefore handled by opening a brand-new dialog, not by keeping this one open.
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The input is trimmed first, so a name of only spaces becomes empty and is
				// rejected like blank input.
				String name = input.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(context, "Invalid playlist name", Toast.LENGTH_SHORT)
							.show();
					// This reopens a fresh dialog for the same video, so the text typed before is
					// not kept.
					showNewPlaylistAndAddDialog(context, video);
				} else {
					// Names must be unique. A name that existsByName already knows leads to the
					// "already existed" toast and a new dialog.
					if (!playlistRepository.existsByName(name)) {
						// The new playlist's id is the current playlist counter. It starts with
						// the video's thumbnail as its image and a count of 1, since exactly one
						// video goes in.
						PlayListObject playlist = new PlayListObject(appPreferences.getPlaylistCount(), name,video.getThumbnail(),1);
						playlistRepository.addPlaylist(playlist);
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
						// The counter is read again before it is advanced, so the link row points
						// at the same id as the playlist just inserted.
						songRepository.addSong(new IdNamePair(appPreferences.getPlaylistCount(),
								video.getId()));
						videoRepository.saveVideo(video);
						// The counter is advanced only after both inserts. For example, with the
						// counter at 7, the playlist and the link row both use 7, and then the
						// counter becomes 8.
						appPreferences.setPlaylistCount(appPreferences.getPlaylistCount() + 1);
						Toast.makeText(context,
								"Add " + video.getTitle() + " to Playlist " + name
										+ " successed", Toast.LENGTH_SHORT).show();
						context.sendBroadcast(new Intent("action.welvabex.playings.ACTION_REFRESH_MYPLAYLIST"));						
					} else {
						Toast.makeText(context,
								"Playlist " + name
										+ " already existed. Please try again",
								Toast.LENGTH_SHORT).show();
						showNewPlaylistAndAddDialog(context, video);
					}
				}
			}
		});
		// Cancel writes nothing and only hides the keyboard opened at the start.
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});
		AlertDialog dialog = alert.create();
		// On devices that are not tablets, the dialog stays centred but is shifted 150 pixels up
		// through the window's y offset.
		if (!AppUtils.isTablet(context)) {
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.gravity = Gravity.CENTER;
			lp.y = -150;
		}
		dialog.getWindow().setType(AppUtils.getWindowType());
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
				appPreferences.getColorStore().getAccentColor());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
				appPreferences.getColorStore().getAccentColor());
	}
	/**
	 * Show dialog to create new playlist
	 */
	public static void showNewPlaylistDialog(final Context context) {
		final PlaylistRepository playlistRepository = new PlaylistRepository(context);
		final AppPreferences appPreferences = new AppPreferences(context);
		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Same keyboard toggle as in the create-and-add dialog. Both the success and the cancel
		// paths hide it again.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		final ThemeColors themeColors = appPreferences.getColorStore();
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("New Playlist");
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setPadding(50, 50, 50, 0);
		final EditText input = new EditText(context);
		AppUtils.setCursorColor(input, themeColors.getAccentColor());
		input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		input.getBackground().mutate()
				.setColorFilter(themeColors.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
		input.setHint("Playlist name");
		input.setTextColor(Color.BLACK);
		input.setHintTextColor(Color.GRAY);
		input.setFocusable(true);
		input.requestFocus();
		layout.addView(input);
		alert.setView(layout);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String name = input.getText().toString().trim();
				// Blank or whitespace-only names, emptied by the trim above, show a toast and
				// reopen an empty dialog.
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(context, "Invalid playlist name", Toast.LENGTH_SHORT)
							.show();
					showNewPlaylistDialog(context);
				} else {
					if (!playlistRepository.existsByName(name)) {
						// An empty playlist starts with an empty image and a count of 0. Its id is
						// the current counter, like in the create-and-add flow.
						PlayListObject playlist = new PlayListObject(appPreferences.getPlaylistCount(), name,	"",0);
						playlistRepository.addPlaylist(playlist);
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
						Toast.makeText(context, "Create playlist " + name + " successed",
								Toast.LENGTH_SHORT).show();
						context.sendBroadcast(new Intent("action.welvabex.playings.ACTION_REFRESH_MYPLAYLIST"));
						// The counter advances only on a successful insert. Rejected names leave
						// it alone, so ids are used up only by playlists that are actually
						// created.
						appPreferences.setPlaylistCount(appPreferences.getPlaylistCount()+1);
					} else {
						Toast.makeText(context,
								"Playlist " + name
										+ " already existed. Please try again",
								Toast.LENGTH_SHORT).show();
						showNewPlaylistDialog(context);
					}
				}
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});
		AlertDialog dialog = alert.create();
		if (!AppUtils.isTablet(context)) {
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.gravity = Gravity.CENTER;
			lp.y = -150;
		}
		dialog.getWindow().setType(AppUtils.getWindowType());
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
				appPreferences.getColorStore().getAccentColor());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
				appPreferences.getColorStore().getAccentColor());
	}
	/**
	 * Show dialog to rename playlist
	 */
	public static void showRenamePlaylistDialog(final Context context,
			final PlayListObject playlist) {
		// The duplicate-name check here goes through PlaylistTable on the database, while the
		// update itself goes through PlaylistRepository.
		final PlaylistTable playlistTable = new PlaylistTable(DatabaseManager.getDatabase(context));
		final PlaylistRepository playlistRepository = new PlaylistRepository(context);
		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		final AppPreferences appPreferences = new AppPreferences(context);
		final ThemeColors themeColors = appPreferences.getColorStore();
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("Rename playlist");
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setPadding(50, 50, 50, 0);
		final EditText input = new EditText(context);
		AppUtils.setCursorColor(input, themeColors.getAccentColor());
		input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		input.getBackground().mutate()
				.setColorFilter(themeColors.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
		// The field is filled with the current name and the cursor is placed at its end, so the
		// user can edit the name straight away.
		input.setText(playlist.getName());
		input.setTextColor(Color.BLACK);
		input.setHintTextColor(Color.GRAY);
		input.setSelection(input.getText().length());
		input.setFocusable(true);
		input.requestFocus();
		layout.addView(input);
		alert.setView(layout);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Unlike the create dialogs, this name is not trimmed, so leading and trailing
				// spaces are stored as typed.
				String name = input.getText().toString();
				// An empty name only shows a toast. No new dialog is opened, so the user must
				// start the rename again.
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(context, "Invalid playlist name", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!playlistTable.existsByName(name)) {
						// The PlayListObject passed in is changed in place before update(), so the
						// caller's instance also holds the new name after this runs.
						playlist.setName(name);
						playlistRepository.updatePlaylist(playlist);
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
						Intent intent= new Intent("action.welvabex.playings.ACTION_REFRESH_MYPLAYLIST");
						context.sendBroadcast(intent);
					} else {
						Toast.makeText(context,
								"Playlist " + name
										+ " already existed. Please try again",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});
		AlertDialog dialog = alert.create();
		if (!AppUtils.isTablet(context)) {
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.gravity = Gravity.CENTER;
			lp.y = -150;
		}
		dialog.getWindow().setType(AppUtils.getWindowType());
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
				themeColors.getAccentColor());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
				themeColors.getAccentColor());
	}
	/**
	 * Add a video to playlist
	 */
	public static void addVideoToPlaylist(Context context, VideoObject video,
			PlayListObject playlist) {
		PlaylistSongRepository songRepository = new PlaylistSongRepository(context);
		PlaylistRepository playlistRepository =new PlaylistRepository(context);
		VideoRepository videoRepository =new VideoRepository(context); 
		// contains() guards against adding the same video to the same playlist twice. A repeat
		// only shows a toast and writes nothing.
		if (!songRepository.contains(playlist.getPlaylistId(), video.getId())) {
			// The newest video's thumbnail becomes the playlist image, and the count goes up by
			// one; for example, 3 becomes 4. The playlist is saved before the link row and the
			// video row are inserted.
			playlist.setImage(video.getThumbnail());
			playlist.setCount(playlist.getCount() + 1);
			playlistRepository.updateCountAndImage(playlist);
			songRepository.addSong(new IdNamePair(playlist.getPlaylistId(), video.getId()));
			videoRepository.saveVideo(video);
			Toast.makeText(context,
					"Add " + video.getTitle() + " to Playlist " + playlist.getName()
							+ " successed", Toast.LENGTH_SHORT).show();
			context.sendBroadcast(new Intent("action.welvabex.playings.ACTION_REFRESH_MYPLAYLIST"));
		} else {
			Toast.makeText(context,
					"Video already exists in Playlist " + playlist.getName(),
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Show dialog to delete a playlist
	 */
	public static void showDeletePlaylistDialog(final Context context, final PlayListObject playlist) {
		final AppPreferences appPreferences = new AppPreferences(context);
		final ThemeColors themeColors = appPreferences.getColorStore();
		final PlaylistRepository playlistRepository =new PlaylistRepository(context);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		// set dialog message
		alertDialogBuilder
				.setMessage("Do you want delete " + playlist.getName() + "?")
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Removes the playlist by its id and then broadcasts, so playlist views
						// can reload without the deleted entry.
						playlistRepository.deleteByPlaylistId(playlist.getPlaylistId());
						Intent intent = new Intent("action.welvabex.playings.ACTION_REFRESH_MYPLAYLIST");
						context.sendBroadcast(intent);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.getWindow().setType(AppUtils.getWindowType());
		alertDialog.show();
		alertDialog
				.getButton(AlertDialog.BUTTON_NEGATIVE)
				.setTextColor(themeColors.getAccentColor());
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
				themeColors.getAccentColor());
	}
	/**
	 * Remove video from playlist
	 */
	public static void removeVideoFromPlaylists(final Context context, VideoObject videoObject) {
		final PlaylistSongRepository songRepository = new PlaylistSongRepository(context);
		final PlaylistRepository playlistRepository =new PlaylistRepository(context);
		final VideoRepository videoRepository =new VideoRepository(context); 
		// The video's local playlist id is used as the id of the playlist it is removed from. The same value
		// keys the link row removed on the next line.
		PlayListObject oldPlayListObject = playlistRepository.getById(videoObject.getLocalPlaylistId());
		songRepository.delete(new IdNamePair(videoObject.getLocalPlaylistId(), videoObject.getId()));
		// The count is kept from going below zero. For example, 3 becomes 2, while a stored 0
		// stays 0 instead of becoming -1.
		if (oldPlayListObject.getCount() > 0) {
			oldPlayListObject.setCount(oldPlayListObject.getCount() - 1);
		} else {
			oldPlayListObject.setCount(0);
		}
		playlistRepository.updateCountAndImage(oldPlayListObject);
		// The query runs after the link row has been removed, so it returns only the videos still
		// left in that playlist.
		List<VideoObject> videoObjects = videoRepository.getPlaylistVideos(videoObject.getLocalPlaylistId());
		// The updateImage() call carries the same id with an empty name. Its image is the first
		// remaining video's thumbnail, or empty when no videos are left.
		if (videoObjects.size() <= 0)
			playlistRepository.updateImage(new PlayListObject(videoObject.getLocalPlaylistId(), "", "",0));
		else
			playlistRepository.updateImage(new PlayListObject(videoObject.getLocalPlaylistId(), "",
					videoObjects.get(0).getThumbnail(),0));
		context.sendBroadcast(new Intent("action.welvabex.playings.ACTION_REFRESH_MYPLAYLIST"));
	}	
	
	/**
	 * Creates a playlist on the user's account through the YouTubeClient that is passed in.
	 * Nothing is written to the local repositories or to the playlist counter.
	 */
	public static void showNewAccountPlaylistDialog(final Context context,
			final YouTubeClient youTubeClient) {
		
		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		
		final AppPreferences appPreferences = new AppPreferences(context);
		final ThemeColors themeColors = appPreferences.getColorStore();
		
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("New Playlist");
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(50, 50, 50, 0);
		final EditText input = new EditText(context);
		AppUtils.setCursorColor(input, themeColors.getAccentColor());
		input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		input.getBackground().mutate()
				.setColorFilter(themeColors.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
		// The input type capitalises the first letter of sentences, and together with single-line
		// mode and the Done action below, the field stays one line.
		input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		input.setHint("Enter playlist name here");
		input.setFocusable(true);
		input.requestFocus();
		input.setTextColor(Color.BLACK);
		input.setHintTextColor(Color.GRAY);
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		input.setSingleLine();
		layout.addView(input);
		
		final CheckBox checkBox =new CheckBox(context);
		checkBox.setTextColor(Color.BLACK);
		checkBox.setText("Is Private");
		
		// setButtonTintList exists only from API 21 on. Older devices get the same accent tint
		// through CompoundButtonCompat instead.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
			CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(themeColors.getAccentColor()));
		else
			checkBox.setButtonTintList(ColorStateList.valueOf(themeColors.getAccentColor()));
		
		layout.addView(checkBox);
		
		alert.setView(layout);
		
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String name = input.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(context, "Invalid playlist name", Toast.LENGTH_SHORT)
							.show();
					// An empty name reopens the dialog with the same client, so a retry uses the
					// same YouTubeClient instance.
					showNewAccountPlaylistDialog(context,youTubeClient);
				} else {
					PlaylistObject playlistObject =new PlaylistObject();
					playlistObject.setTitle(name);
					// The "Is Private" checkbox state is what gets passed to setPrivate before the
					// create request is sent.
					if (checkBox.isChecked())
						playlistObject.setPrivate(true);
					else
						playlistObject.setPrivate(false);
					youTubeClient.createPlaylist(playlistObject);
				}
				
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});
		
		AlertDialog dialog = alert.create();
		
		if (!AppUtils.isTablet(context)) {
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.gravity = Gravity.CENTER;
			// On devices that are not tablets, the dialog is moved 200 pixels above centre.
			lp.y = -200;
		}
		
		dialog.getWindow().setType(AppUtils.getWindowType());
		dialog.show();
		
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
				themeColors.getAccentColor());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
				themeColors.getAccentColor());
	}
	
	/**
	 * Edits an account playlist's title and privacy flag, then sends the change through a
	 * YouTubeClient built from the given Activity.
	 */
	public static void showRenameAccountPlaylistDialog(final Activity activity,
			final PlaylistObject playlistObject) {
		
		final AppPreferences appPreferences = new AppPreferences(activity);
		final ThemeColors themeColors = appPreferences.getColorStore();
		
		final YouTubeClient youTubeClient =new YouTubeClient(activity);
		
		final InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle("Rename playlist");
		LinearLayout layout = new LinearLayout(activity);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(50, 50, 50, 0);
		
		final EditText input = new EditText(activity);
		AppUtils.setCursorColor(input, themeColors.getAccentColor());
		input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		input.getBackground().mutate()
				.setColorFilter(themeColors.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
		input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		// The field is filled with the current title and the cursor is placed at its end, ready
		// for editing.
		input.setText(playlistObject.getTitle());
		input.setSelection(input.getText().length());
		input.setTextColor(Color.BLACK);
		input.setHintTextColor(Color.GRAY);
		input.setFocusable(true);
		input.requestFocus();
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		input.setSingleLine();
		layout.addView(input);
	
		final CheckBox checkBox =new CheckBox(activity);
		
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
			CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(themeColors.getAccentColor()));
		else
			checkBox.setButtonTintList(ColorStateList.valueOf(themeColors.getAccentColor()));
		checkBox.setText("Is Private");
		
		// The checkbox starts from the playlist's isPrivate value, so leaving it untouched sends back
		// the same flag.
		if (playlistObject.isPrivate())
			checkBox.setChecked(true);
		else
			checkBox.setChecked(false);
		
		checkBox.setTextColor(Color.BLACK);
		
		layout.addView(checkBox);
		
		alert.setView(layout);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String name = input.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(activity, "Invalid playlist name",Toast.LENGTH_SHORT).show();
					showRenameAccountPlaylistDialog(activity,playlistObject);
				} else {
					// The passed-in PlaylistObject is changed in place with the new title and
					// flag, and then handed to updatePlaylist.
					playlistObject.setTitle(name);
					if (checkBox.isChecked())
						playlistObject.setPrivate(true);
					else
						playlistObject.setPrivate(false);
					youTubeClient.updatePlaylist(playlistObject);
				}
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});
		AlertDialog dialog = alert.create();
		if (!AppUtils.isTablet(activity)) {
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.gravity = Gravity.CENTER;
			lp.y = -200;
		}
		dialog.getWindow().setType(AppUtils.getWindowType());
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
				themeColors.getAccentColor());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
				themeColors.getAccentColor());
	}
	
	/**
	 * Confirms and then deletes an account playlist through a YouTubeClient built from the
	 * Activity. No local data is touched.
	 */
	public static void showDeleteAccountPlaylistDialog(final Activity activity,
			final PlaylistObject playlistObject) {
		
		final YouTubeClient youTubeClient =new YouTubeClient(activity);
		
		final AppPreferences appPreferences = new AppPreferences(activity);
		final ThemeColors themeColors = appPreferences.getColorStore();
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle("Delete playlist");
		alertDialogBuilder
				.setMessage(
						"Do you want delete playlist : " + playlistObject.getTitle() + "?")
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The dialog is dismissed before the delete request is started.
						dialog.dismiss();
						youTubeClient.deletePlaylist(playlistObject);
					}
				})
				.setNegativeButton("Cancel", null);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.getWindow().setType(AppUtils.getWindowType());
		alertDialog.show();
		
		alertDialog
				.getButton(AlertDialog.BUTTON_NEGATIVE)
				.setTextColor(themeColors.getAccentColor());
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
				themeColors.getAccentColor());
	}
	
	/**
	 * Creates an account playlist and adds the video to it in one createPlaylistWithVideo call.
	 * The list argument is used only to pass along when the dialog reopens after an empty name.
	 */
	public static void showNewAccountPlaylistAndAddDialog(final Context context,
			final VideoObject videoObject,final YouTubeClient youTubeClient,
			final ArrayList<PlaylistObject> arrayList) {
		
		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		
		final AppPreferences appPreferences = new AppPreferences(context);
		final ThemeColors themeColors = appPreferences.getColorStore();
		
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("New Playlist");
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(50, 50, 50, 0);
		final EditText input = new EditText(context);
		AppUtils.setCursorColor(input, themeColors.getAccentColor());
		input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		input.setHint("Enter playlist name here");
		input.getBackground().mutate()
				.setColorFilter(themeColors.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
		input.setTextColor(Color.BLACK);
		input.setHintTextColor(Color.GRAY);
		input.setFocusable(true);
		input.requestFocus();
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		input.setSingleLine();
		layout.addView(input);
		
		final CheckBox checkBox =new CheckBox(context);
		checkBox.setTextColor(Color.BLACK);
		checkBox.setText("Is Private");
		
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
			CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(themeColors.getAccentColor()));
		else
			checkBox.setButtonTintList(ColorStateList.valueOf(themeColors.getAccentColor()));
		
		layout.addView(checkBox);
		
		alert.setView(layout);
		
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String name = input.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(context, "Invalid playlist name", Toast.LENGTH_SHORT)
							.show();
					showNewAccountPlaylistAndAddDialog(context,videoObject,youTubeClient,arrayList);
				} else {
					PlaylistObject playlistObject =new PlaylistObject();
					playlistObject.setTitle(name);
					if (checkBox.isChecked())
						playlistObject.setPrivate(true);
					else
						playlistObject.setPrivate(false);
					// The title and privacy flag are set on the new PlaylistObject before it goes
					// to the client together with the video.
					youTubeClient.createPlaylistWithVideo(playlistObject,videoObject);
				}
				
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});
		
		AlertDialog dialog = alert.create();
		
		if (!AppUtils.isTablet(context)) {
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.gravity = Gravity.CENTER;
			lp.y = -200;
		}
		
		dialog.getWindow().setType(AppUtils.getWindowType());
		dialog.show();
		
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
				themeColors.getAccentColor());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
				themeColors.getAccentColor());
	}
	
	/**
	 * Lets the user pick one of the account playlists cached in AppPreferences and adds the video
	 * to it, or branches to creating a new one.
	 */
	public static void showAddToAccountPlaylistDialog(final Activity activity,
			final VideoObject videoObject) {
		
		final AppPreferences appPreferences = new AppPreferences(activity);
		final YouTubeClient youTubeClient =new YouTubeClient(activity); 
		// The choices come from playlists stored in preferences, not from a live request, so they
		// reflect whatever was last saved there (nothing before the account's playlists first load).
		ArrayList<PlaylistObject> stored = appPreferences.getPlaylists();
		final ArrayList<PlaylistObject> playlistObjects = stored != null ? stored : new ArrayList<PlaylistObject>();
		
		final String[] values;
		values = new String[playlistObjects.size()];
		// values already has the right length. With no playlists it stays empty and the list shows
		// no rows.
		if (playlistObjects.size() > 0) {
			for (int i = 0; i < playlistObjects.size(); i++)
				values[i] = playlistObjects.get(i).getTitle();
		}
		
		final ListView list = new ListView(activity);
		final ChoiceAdapter adapter = new ChoiceAdapter(activity, values);
		list.setAdapter(adapter);
		list.setItemsCanFocus(true);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				adapter.setSelected(position);
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
		builder.setTitle("Add to Account Playlist");
		builder.setView(list);
		builder.setNeutralButton("Create", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Create passes along the same client and the same cached list to the
				// create-and-add dialog.
				showNewAccountPlaylistAndAddDialog(activity,videoObject,youTubeClient,playlistObjects);
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int position = adapter.getSelected();
				if (position >= 0) {
					PlaylistObject playlistObject = playlistObjects.get(position);
					// The chosen playlist is identified to the client by its getId() value,
					// together with the video to add.
					youTubeClient.addVideoToPlaylist(playlistObject.getId(),videoObject);
				} else {
					Toast.makeText(activity,
							"No item selected, Please try again!", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.getWindow().setType(AppUtils.getWindowType());
		alert.show();
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
				appPreferences.getColorStore().getAccentColor());
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(
				appPreferences.getColorStore().getAccentColor());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
				appPreferences.getColorStore().getAccentColor());
	}
}
