/*
 * Wraps the YouTube Data API, mapping channel, playlist, subscription, activity and video
 * responses into VideoObject, PlaylistObject and ChannelObject models and sending ratings,
 * subscriptions, comments and playlist edits. Each list comes as a pair: the first-page method
 * rebuilds the service, stores its request in a field and records nextPageToken, and the load-more
 * method reruns that stored request with the saved token, so a list started in between changes
 * what it fetches. fillVideoDetails and fillChannelDetails each add details with one batched
 * request. Playlist edits run in UiThreadTask objects and report through broadcasts and toasts,
 * while caught failures end as empty or partial lists or false.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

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
import com.google.api.services.youtube.model.ActivityListResponse;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.Comment;
import com.google.api.services.youtube.model.CommentSnippet;
import com.google.api.services.youtube.model.CommentThread;
import com.google.api.services.youtube.model.CommentThreadSnippet;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.PlaylistSnippet;
import com.google.api.services.youtube.model.PlaylistStatus;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.SubscriptionListResponse;
import com.google.api.services.youtube.model.SubscriptionSnippet;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoGetRatingResponse;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoRating;
import com.welvabex.playings.model.ChannelObject;
import com.welvabex.playings.model.PlaylistObject;
import com.welvabex.playings.model.VideoObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds one Activity and the settings built from it. Each first-page, edit and rating method calls
 * initService before its first request, while the load-more methods reuse a request that was built
 * on an earlier service.
 */
public class YouTubeClient {

	/**
	 * Both are built once per instance and handed to every YouTube service that initService
	 * creates, so rebuilding the service makes no new transport or JSON factory.
	 */
	final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
	final JsonFactory jsonFactory = new GsonFactory();
	private YouTube youtube;
	/**
	 * Stored by getUploadedVideos, getLikedVideos and getPlaylistVideos for paging, and also
	 * replaced by the duplicate lookup in addVideoToPlaylist. Each video load-more method pages
	 * whichever request was stored last.
	 */
	private YouTube.PlaylistItems.List playlistItemsRequest;
	/**
	 * Stored by loadPlaylists and refreshPlaylists with a page size of 48, and rerun with a page
	 * token by loadMorePlaylists.
	 */
	private YouTube.Playlists.List playlistsRequest;
	/**
	 * Stored by getSubscriptions together with its page size, mine flag and field mask, and rerun
	 * by loadMoreSubscriptions.
	 */
	private YouTube.Subscriptions.List subscriptionsRequest;
	/**
	 * Stored by getHomeActivities with the home flag, page size and field mask set, and rerun by
	 * loadMoreHomeActivities.
	 */
	private YouTube.Activities.List activitiesRequest;
	/**
	 * Source of the settings, target of every broadcast and toast, and the owner handed to each
	 * UiThreadTask.
	 */
	private Activity activity;
	/**
	 * Read by initService on every call, so a new access token or sign-in state takes effect the
	 * next time a method rebuilds the service.
	 */
	AppPreferences settings;
	/**
	 * Holds the raw item count of the last page fetched, counted before any privacy filtering, so
	 * it can exceed the size of the returned list. In the home feed it counts activities rather
	 * than the videos returned.
	 */
	public int itemCount = 0;

	/**
	 * Returns the token from the last page fetched by any list method, not only from the list the
	 * caller is showing.
	 */
	public String getNextPageToken() {
		return nextPageToken;
	}

	/**
	 * Starts empty and is overwritten by every first-page and load-more call. The load-more
	 * methods send it back as the page token, which ties each load-more call to the most recent
	 * fetch.
	 */
	private String nextPageToken = "";
	/**
	 * Set only by the first-page methods, from the response's pageInfo. The load-more calls leave
	 * it unchanged, so it keeps the total reported with the first page.
	 */
	private int totalResults = 0;

	public int getTotalResults() {
		return totalResults;
	}

	public int getItemCount() {

		return itemCount;
	}

	public void setItemCount(int itemCount) {

		this.itemCount = itemCount;
	}

	/**
	 * Settings are created before initService, which reads them to choose between an authorized
	 * and an anonymous service.
	 */
	public YouTubeClient(Activity activity) {

		this.activity = activity;
		settings = new AppPreferences(this.activity);
		initService();
	}

	/**
	 * Builds a fresh service on every call instead of keeping the last one. Requests already
	 * stored in the request fields keep the service they were built with.
	 */
	public void initService() {

		if (settings.isConnected()) {
			// Only the access token is set on the credential, so each request carries whatever
			// token settings held when this service was built.
			Credential credential = new Credential(BearerToken.authorizationHeaderAccessMethod())
					.setAccessToken(settings.getAccessToken());
			youtube = new YouTube.Builder(httpTransport, jsonFactory, credential).setApplicationName(
					"MusicTube").setRootUrl(YouTubeConfig.rootUrl).build();
		} else {
			// When not connected, the initializer adds nothing, so requests go out without an
			// Authorization header.
			youtube = new YouTube.Builder(httpTransport, jsonFactory, new HttpRequestInitializer() {
				@Override
				public void initialize(HttpRequest request) throws IOException {}
			}).setApplicationName("MusicTube").setRootUrl(YouTubeConfig.rootUrl).build();
		}
	}

	/**
	 * Resolves the signed-in channel's uploads playlist, fetches its first 20 items, keeps the
	 * public ones and fills them with video details. The empty catch returns whatever list exists
	 * when a step fails; a failure inside the loop returns the ids collected so far without
	 * details.
	 */
	public ArrayList<VideoObject> getUploadedVideos() {

		initService();
		ArrayList<VideoObject> list = new ArrayList<VideoObject>();
		try {
			// setMine(true) asks for the signed-in account's channel. get(0) takes the first one,
			// and an empty item list throws into the catch, which gives an empty result.
			ChannelListResponse ch = youtube.channels().list("contentDetails").setMine(true).execute();
			String uploadPlaylistId = ch.getItems().get(0).getContentDetails()
					.getRelatedPlaylists().getUploads();
			// The status part is requested because the loop below filters on privacy status; the
			// liked and playlist lists leave it out.
			playlistItemsRequest = youtube.playlistItems()
					.list("id,contentDetails,status")
					.setPlaylistId(uploadPlaylistId);
			playlistItemsRequest.setMaxResults(20L);
			PlaylistItemListResponse playlistItemResult = playlistItemsRequest.execute();
			// This page state is what loadMoreUploadedVideos continues from, so it has to be
			// recorded before the items are mapped.
			nextPageToken = playlistItemResult.getNextPageToken();
			totalResults = playlistItemResult.getPageInfo().getTotalResults();
			for (PlaylistItem playlistItem : playlistItemResult.getItems()) {
				// Only items whose privacy status equals "public" are kept. For example, a page of
				// 20 with 3 private or unlisted items yields 17 videos, while itemCount below
				// still becomes 20.
				if ("public".equals(playlistItem.getStatus().getPrivacyStatus())) {
					VideoObject doc = new VideoObject();
					doc.setId(playlistItem.getContentDetails().getVideoId());
					// The playlist item id, not the video id, is kept in playlistItemId. It is
					// the same in every playlist method.
					doc.setPlaylistItemId(playlistItem.getId());
					list.add(doc);
				}
			}
			// fillVideoDetails fills the same objects in place by matching video ids; a video the
			// details request does not return keeps only its id and playlist item id.
			list = fillVideoDetails(list);
			setItemCount(playlistItemResult.getItems().size());
		} catch (final Exception e) {}
		return list;
	}

	/**
	 * Precondition: getUploadedVideos has already stored playlistItemsRequest, and no other video
	 * list has replaced it since. The privacy filter matches the first page only if the stored
	 * request asked for the status part.
	 */
	public ArrayList<VideoObject> loadMoreUploadedVideos() {

		ArrayList<VideoObject> list = new ArrayList<VideoObject>();
		// This runs outside the try, so calling the method before any first-page method throws
		// NullPointerException to the caller instead of returning an empty list.
		playlistItemsRequest.setPageToken(nextPageToken);
		try {
			PlaylistItemListResponse response = playlistItemsRequest.execute();
			nextPageToken = response.getNextPageToken();
			for (PlaylistItem playlistItem : response.getItems()) {
				if ("public".equals(playlistItem.getStatus().getPrivacyStatus())) {
					VideoObject doc = new VideoObject();
					doc.setId(playlistItem.getContentDetails().getVideoId());
					doc.setPlaylistItemId(playlistItem.getId());
					list.add(doc);
				}
			}
			list = fillVideoDetails(list);
			// Counts every item on the page, including the filtered-out ones, the same way the
			// first page does.
			setItemCount(response.getItems().size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same flow as getUploadedVideos, but on the account's likes playlist and without the privacy
	 * filter. The catch prints the failure instead of dropping it.
	 */
	public ArrayList<VideoObject> getLikedVideos() {

		initService();
		ArrayList<VideoObject> list = new ArrayList<VideoObject>();
		try {

			ChannelListResponse channelListResponse = youtube.channels().list("contentDetails")
					.setMine(true).execute();
			// Despite its name, uploadPlaylistId here holds the likes playlist id taken from the
			// related playlists.
			String uploadPlaylistId = channelListResponse.getItems().get(0).getContentDetails()
					.getRelatedPlaylists().getLikes();
			// Only id and contentDetails are requested, since no status filter is applied to liked
			// items.
			playlistItemsRequest = youtube.playlistItems().list("id,contentDetails")
					.setPlaylistId(uploadPlaylistId);
			playlistItemsRequest.setMaxResults(20L);
			PlaylistItemListResponse playlistItemResult = playlistItemsRequest.execute();
			nextPageToken = playlistItemResult.getNextPageToken();
			totalResults = playlistItemResult.getPageInfo().getTotalResults();
			// Every item is kept, so the list size equals the page size before details are added.
			for (PlaylistItem playlistItem : playlistItemResult.getItems()) {
				VideoObject doc = new VideoObject();
				doc.setId(playlistItem.getContentDetails().getVideoId());
				doc.setPlaylistItemId(playlistItem.getId());
				list.add(doc);
			}
			list = fillVideoDetails(list);
			setItemCount(playlistItemResult.getItems().size());

		} catch (final Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Pages the stored request with the saved token; it expects getLikedVideos to have stored that
	 * request last.
	 */
	public ArrayList<VideoObject> loadMoreLikedVideos() {

		ArrayList<VideoObject> list = new ArrayList<VideoObject>();
		// Outside the try, like the uploads variant, so a null stored request throws to the
		// caller.
		playlistItemsRequest.setPageToken(nextPageToken);
		try {
			PlaylistItemListResponse response = playlistItemsRequest.execute();
			nextPageToken = response.getNextPageToken();
			for (PlaylistItem playlistItem : response.getItems()) {
				VideoObject doc = new VideoObject();
				doc.setId(playlistItem.getContentDetails().getVideoId());
				doc.setPlaylistItemId(playlistItem.getId());
				list.add(doc);
			}
			list = fillVideoDetails(list);
			setItemCount(response.getItems().size());
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns at most 48 playlists of the signed-in user. The channel title falls back to the
	 * title when it is empty. The publish date is formatted. A private status sets isPrivate to
	 * true. A playlist missing thumbnails, a snippet or
	 * a status throws outside the inner try blocks and ends the loop, keeping only the items added
	 * so far.
	 */
	public ArrayList<PlaylistObject> loadPlaylists() {

		initService();
		ArrayList<PlaylistObject> items = new ArrayList<PlaylistObject>();
		try {
			// Page size 48 is kept in the stored request, so loadMorePlaylists fetches pages of
			// the same size.
			playlistsRequest = youtube.playlists()
					.list("id,snippet,status,contentDetails").setMaxResults(48L)
					.setMine(true);
			PlaylistListResponse response = playlistsRequest.execute();
			nextPageToken = response.getNextPageToken();
			totalResults = response.getPageInfo().getTotalResults();
			List<Playlist> list = response.getItems();
			if (list != null) {
				Iterator<Playlist> playlistIterator = list.iterator();
				while (playlistIterator.hasNext()) {
					Playlist item = playlistIterator.next();
					String title = item.getSnippet().getTitle();
					String playlistId = item.getId();
					String thumbnail = item.getSnippet().getThumbnails().getMedium().getUrl();
					PlaylistObject playlist = new PlaylistObject();
					playlist.setThumbnail(thumbnail);
					playlist.setTitle(title);
					playlist.setId(playlistId);
					playlist.setChannelTitle(item.getSnippet().getChannelTitle());
					// The publish date's string form is passed to TimeFormatter.formatDate; a
					// missing publish date throws outside the inner tries.
					playlist.setPublishedAt(TimeFormatter.formatDate(item.getSnippet().getPublishedAt()
							.toString()));
					try {
						if (!TextUtils.isEmpty(item.getSnippet().getChannelTitle())) {
							playlist.setChannelTitle(item.getSnippet().getChannelTitle());
						} else {
							playlist.setChannelTitle(item.getSnippet().getTitle());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// The item count comes back as a Long and is parsed as an int. A count
						// above 2147483647 or missing contentDetails is caught here and leaves the
						// count unset.
						playlist.setCount(Integer.parseInt(item.getContentDetails().getItemCount()
								.toString()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (item.getStatus().getPrivacyStatus().equals("private")) {
						playlist.setPrivate(true);
					} else {
						playlist.setPrivate(false);
					}
					items.add(playlist);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Repeats loadPlaylists step for step and then saves the result to settings. Because the save
	 * runs after the catch, a failed fetch saves an empty or partial list over the stored one.
	 */
	public ArrayList<PlaylistObject> refreshPlaylists() {

		initService();
		ArrayList<PlaylistObject> items = new ArrayList<PlaylistObject>();
		try {
			playlistsRequest = youtube.playlists()
					.list("id,snippet,status,contentDetails").setMaxResults(48L)
					.setMine(true);
			PlaylistListResponse response = playlistsRequest.execute();
			nextPageToken = response.getNextPageToken();
			totalResults = response.getPageInfo().getTotalResults();
			List<Playlist> list = response.getItems();
			if (list != null) {
				Iterator<Playlist> playlistIterator = list.iterator();
				while (playlistIterator.hasNext()) {
					Playlist item = playlistIterator.next();
					String title = item.getSnippet().getTitle();
					String playlistId = item.getId();
					String thumbnail = item.getSnippet().getThumbnails().getMedium().getUrl();
					PlaylistObject playlist = new PlaylistObject();
					playlist.setThumbnail(thumbnail);
					playlist.setTitle(title);
					playlist.setId(playlistId);
					playlist.setChannelTitle(item.getSnippet().getChannelTitle());
					playlist.setPublishedAt(TimeFormatter.formatDate(item.getSnippet().getPublishedAt()
							.toString()));
					try {
						if (!TextUtils.isEmpty(item.getSnippet().getChannelTitle())) {
							playlist.setChannelTitle(item.getSnippet().getChannelTitle());
						} else {
							playlist.setChannelTitle(item.getSnippet().getTitle());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						playlist.setCount(Integer.parseInt(item.getContentDetails().getItemCount()
								.toString()));

					} catch (Exception e) {
						e.printStackTrace();
					}
					if (item.getStatus().getPrivacyStatus().equals("private")) {
						playlist.setPrivate(true);
					} else {
						playlist.setPrivate(false);
					}
					items.add(playlist);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// kept for the add-to-account-playlist dialog
		settings.setPlaylists(items);
		return items;
	}

	/**
	 * Reruns the stored playlists request with the saved token. totalResults is not touched, so it
	 * keeps the first page's total.
	 */
	public ArrayList<PlaylistObject> loadMorePlaylists() {

		ArrayList<PlaylistObject> items = new ArrayList<PlaylistObject>();
		try {
			// Inside the try, unlike the uploads and liked variants, so a null stored request is
			// caught and an empty list is returned.
			playlistsRequest.setPageToken(nextPageToken);
			PlaylistListResponse response = playlistsRequest.execute();
			nextPageToken = response.getNextPageToken();
			List<Playlist> list = response.getItems();
			if (list != null) {
				Iterator<Playlist> playlistIterator = list.iterator();
				while (playlistIterator.hasNext()) {

					Playlist item = playlistIterator.next();
					String title = item.getSnippet().getTitle();
					String playlistId = item.getId();
					String thumbnail = item.getSnippet().getThumbnails().getMedium().getUrl();
					PlaylistObject playlist = new PlaylistObject();
					playlist.setThumbnail(thumbnail);
					playlist.setTitle(title);
					playlist.setId(playlistId);
					playlist.setChannelTitle(item.getSnippet().getChannelTitle());
					playlist.setPublishedAt(TimeFormatter.formatDate(item.getSnippet().getPublishedAt()
							.toString()));
					try {
						if (!TextUtils.isEmpty(item.getSnippet().getChannelTitle())) {
							playlist.setChannelTitle(item.getSnippet().getChannelTitle());
						} else {
							playlist.setChannelTitle(item.getSnippet().getTitle());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						playlist.setCount(Integer.parseInt(item.getContentDetails().getItemCount()
								.toString()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (item.getStatus().getPrivacyStatus().equals("private")) {
						playlist.setPrivate(true);
					} else {
						playlist.setPrivate(false);
					}
					items.add(playlist);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Sends the enable-progress broadcast and then starts a task whose doWork inserts the playlist
	 * and whose onFinished waits one second and sends the view-info broadcast.
	 */
	public void createPlaylist(final PlaylistObject playlistObject) {

		initService();
		activity.sendBroadcast(new Intent("action.welvabex.playings.INTENT_ENABLE_YOUTUBE_PROGRESS"));
		new UiThreadTask(activity) {

			@Override
			protected void doWork() {

				try {
					// The description is set to the title as well. isPrivate true maps to a "private"
					// playlist and false to "public", which is the reverse of how loadPlaylists
					// reads the status back.
					PlaylistSnippet snippet = new PlaylistSnippet();
					snippet.setTitle(playlistObject.getTitle());
					snippet.setDescription(playlistObject.getTitle());
					PlaylistStatus status = new PlaylistStatus();
					if (playlistObject.isPrivate()) {
						status.setPrivacyStatus("private");
					} else {
						status.setPrivacyStatus("public");
					}
					Playlist playlist = new Playlist();
					playlist.setSnippet(snippet);
					playlist.setStatus(status);
					// A failure here is only printed; onFinished still sends the same broadcast,
					// so the broadcast alone does not tell success from failure.
					playlist = youtube.playlists().insert("snippet,status", playlist).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onFinished() {

				// The one-second sleep runs after super.onFinished() and before the broadcast,
				// delaying it by that much in whatever context onFinished runs.
				super.onFinished();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				activity.sendBroadcast(new Intent("action.welvabex.playings.INTENT_VIEW_VIDEO_INFO"));
			}

		}.start();
	}

	/**
	 * Creates the playlist and then adds the video to it in the same doWork. No progress broadcast
	 * is sent here, and onFinished broadcasts without the one-second wait used by the other
	 * playlist edits.
	 */
	public void createPlaylistWithVideo(final PlaylistObject playlistObject,
			final VideoObject videoObject) {

		initService();
		new UiThreadTask(activity) {

			@Override
			protected void doWork() {

				try {
					PlaylistSnippet snippet = new PlaylistSnippet();
					snippet.setTitle(playlistObject.getTitle());
					snippet.setDescription(playlistObject.getTitle());
					PlaylistStatus status = new PlaylistStatus();
					if (playlistObject.isPrivate()) {
						status.setPrivacyStatus("private");
					} else {
						status.setPrivacyStatus("public");
					}
					Playlist playlist = new Playlist();
					playlist.setSnippet(snippet);
					playlist.setStatus(status);
					playlist = youtube.playlists().insert("snippet,status", playlist).execute();
					// The server-assigned id of the new playlist is the one the video is added to;
					// the local PlaylistObject's id is not used.
					String playlistId = playlist.getId();
					// addVideoToPlaylist starts a second task with its own start, end and view
					// broadcasts and toast. If the insert above throws, this line is skipped and
					// only the printed trace remains.
					addVideoToPlaylist(playlistId, videoObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onFinished() {

				super.onFinished();
				activity.sendBroadcast(new Intent("action.welvabex.playings.INTENT_VIEW_VIDEO_INFO"));
			}

		}.start();
	}

	/**
	 * Title and description both take the title, and
	 * isPrivate maps to "private".
	 */
	public void updatePlaylist(final PlaylistObject playlistObject) {

		// Here the broadcast comes before initService, the reverse of createPlaylist and
		// deletePlaylist; neither step depends on the other.
		activity.sendBroadcast(new Intent("action.welvabex.playings.INTENT_ENABLE_YOUTUBE_PROGRESS"));
		initService();
		new UiThreadTask(activity) {

			@Override
			protected void doWork() {

				try {
					PlaylistSnippet snippet = new PlaylistSnippet();
					snippet.setTitle(playlistObject.getTitle());
					snippet.setDescription(playlistObject.getTitle());
					PlaylistStatus status = new PlaylistStatus();
					if (playlistObject.isPrivate()) {
						status.setPrivacyStatus("private");
					} else {
						status.setPrivacyStatus("public");
					}
					Playlist playlist = new Playlist();
					// The id selects which playlist to update; the snippet and status sent with it
					// replace that playlist's title, description and privacy status.
					playlist.setId(playlistObject.getId());
					playlist.setSnippet(snippet);
					playlist.setStatus(status);
					playlist = youtube.playlists().update("snippet,status", playlist).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onFinished() {

				super.onFinished();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				activity.sendBroadcast(new Intent("action.welvabex.playings.INTENT_VIEW_VIDEO_INFO"));
			}

		}.start();
	}

	/**
	 * Deletes the playlist by its id, with the same progress broadcast, one-second wait and
	 * view-info broadcast as createPlaylist.
	 */
	public void deletePlaylist(final PlaylistObject playlistObject) {

		initService();
		activity.sendBroadcast(new Intent("action.welvabex.playings.INTENT_ENABLE_YOUTUBE_PROGRESS"));
		new UiThreadTask(activity) {

			@Override
			protected void doWork() {

				try {
					youtube.playlists().delete(playlistObject.getId()).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onFinished() {

				super.onFinished();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				activity.sendBroadcast(new Intent("action.welvabex.playings.INTENT_VIEW_VIDEO_INFO"));
			}

		}.start();
	}

	/**
	 * Checks whether the video is already in the playlist and inserts it when it is not. The start
	 * broadcast is paired with the end broadcast in onFinished, which also shows a toast telling
	 * already present, failed or added.
	 */
	public void addVideoToPlaylist(final String playlistId, final VideoObject videoObject) {

		initService();
		activity.sendBroadcast(new Intent("action.welvabex.playings.INTENT_START_VIDEO_ACCOUNT"));
		new UiThreadTask(activity) {
			// Starts as an empty item so onFinished can call getId even when the insert never ran
			// or threw; its id then stays empty and the failed toast is shown.
			PlaylistItem playlistItem = new PlaylistItem();
			// Set only when the lookup finds the video already in the playlist. onFinished then
			// shows the duplicate toast and skips the view-info broadcast.
			boolean added = false;

			@Override
			protected void doWork() {

				try {

					// This lookup is assigned to the shared playlistItemsRequest field, so a later
					// video load-more call pages this lookup unless a first-page method runs
					// again.
					playlistItemsRequest = youtube.playlistItems().list("snippet").setPlaylistId(playlistId)
							.setVideoId(videoObject.getId());
					PlaylistItemListResponse response = playlistItemsRequest.execute();
					// A non-empty result for this playlist and video id means the video is already
					// present. A response with a null item list throws into the catch and leaves
					// added false.
					if (response != null && response.getItems().size() > 0) {
						added = true;
					} else {
						ResourceId resourceId = new ResourceId();
						resourceId.setKind("youtube#video");
						resourceId.setVideoId(videoObject.getId());
						PlaylistItemSnippet snippet = new PlaylistItemSnippet();
						snippet.setTitle(videoObject.getTitle());
						snippet.setPlaylistId(playlistId);
						snippet.setResourceId(resourceId);
						// This local variable shadows the field; the assignment below copies the
						// server's returned item to the field that onFinished reads.
						PlaylistItem playlistItem = new PlaylistItem();
						playlistItem.setSnippet(snippet);
						playlistItem = youtube.playlistItems().insert("snippet,contentDetails", playlistItem)
								.execute();
						this.playlistItem = playlistItem;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onFinished() {

				super.onFinished();
				activity.sendBroadcast(new Intent("action.welvabex.playings.INTENT_END_VIDEO_ACCOUNT"));
				if (added) {
					AppUtils.showToast(activity, "This video exitsted in Playlist");
				} else {
					activity.sendBroadcast(new Intent("action.welvabex.playings.INTENT_VIEW_VIDEO_INFO"));
					// An empty or null id on the kept item means no successful insert, for example
					// when the insert threw and the field still holds the initial empty item.
					if (TextUtils.isEmpty(playlistItem.getId())) {
						AppUtils.showToast(activity, "Add video failed");
					} else {
						AppUtils.showToast(activity, "Add video successed");
					}
				}
			}

		}.start();
	}

	/**
	 * Fetches the first 20 subscriptions of the signed-in account, collects each subscribed
	 * channel id and subscription id, and then replaces the list with fillChannelDetails' result.
	 */
	public ArrayList<ChannelObject> getSubscriptions() {

		initService();
		ArrayList<ChannelObject> items = new ArrayList<ChannelObject>();
		try {
			subscriptionsRequest = youtube.subscriptions().list("snippet,contentDetails");
			subscriptionsRequest.setMaxResults(20L);
			subscriptionsRequest.setMine(true);
			// The field mask keeps nextPageToken and pageInfo because both are read right after
			// execute; dropping pageInfo from it would make getPageInfo return null and end the
			// method in the catch.
			subscriptionsRequest.setFields("nextPageToken,pageInfo,items(id,snippet,contentDetails)");
			SubscriptionListResponse response = subscriptionsRequest.execute();
			nextPageToken = response.getNextPageToken();
			totalResults = response.getPageInfo().getTotalResults();
			List<Subscription> list = response.getItems();
			if (list != null) {
				Iterator<Subscription> subscriptionIterator = list.iterator();
				while (subscriptionIterator.hasNext()) {

					Subscription item = subscriptionIterator.next();
					ChannelObject subscription = new ChannelObject();
					try {
						// The subscribed channel's id comes from the snippet's resourceId, not
						// from the subscription's own id. A missing snippet is caught and leaves
						// the id unset.
						subscription.setId(item.getSnippet().getResourceId().getChannelId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						subscription.setSubscriptionId(item.getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					items.add(subscription);
				}
				// fillChannelDetails builds its request from these channel ids and returns a new
				// list in the order the channels come back.
				items = fillChannelDetails(items);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Reruns the stored subscriptions request, with its mask and page size, using the saved token.
	 */
	public ArrayList<ChannelObject> loadMoreSubscriptions() {

		ArrayList<ChannelObject> items = new ArrayList<ChannelObject>();
		try {
			// Inside the try, so a null stored request is caught and an empty list is returned.
			subscriptionsRequest.setPageToken(nextPageToken);
			SubscriptionListResponse response = subscriptionsRequest.execute();
			nextPageToken = response.getNextPageToken();
			List<Subscription> list = response.getItems();
			if (list != null) {
				Iterator<Subscription> subscriptionIterator = list.iterator();
				while (subscriptionIterator.hasNext()) {
					Subscription item = subscriptionIterator.next();
					ChannelObject subscription = new ChannelObject();
					try {
						subscription.setId(item.getSnippet().getResourceId().getChannelId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						subscription.setSubscriptionId(item.getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					items.add(subscription);
				}
				items = fillChannelDetails(items);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Reads the home activity feed, resolves each activity to a video id, and then fetches those
	 * videos in one request and maps each one field by field.
	 */
	public ArrayList<VideoObject> getHomeActivities() {

		initService();
		ArrayList<VideoObject> activities = new ArrayList<VideoObject>();
		try {
			// The field mask keeps only the activity title and contentDetails, which is all the id
			// extraction below reads, plus the paging fields read after execute.
			activitiesRequest = youtube.activities().list("snippet,contentDetails");
			activitiesRequest.setHome(true);
			activitiesRequest.setMaxResults(20L);
			activitiesRequest.setFields("nextPageToken,pageInfo,items(snippet(title),contentDetails)");
			ActivityListResponse response = activitiesRequest.execute();
			nextPageToken = response.getNextPageToken();
			totalResults = response.getPageInfo().getTotalResults();
			List<String> videoIds = new ArrayList<String>();
			Iterator<com.google.api.services.youtube.model.Activity> iterator = response.getItems().iterator();
			while (iterator.hasNext()) {
				com.google.api.services.youtube.model.Activity item = iterator.next();
				String videoId = "";
				try {
					// The type is picked by searching the contentDetails string form, in the order
					// upload, recommendation, playlistItem, bulletin, and the first match wins. A
					// matching branch whose nested fields are missing throws into the catch and
					// leaves the id empty.
					if (item.getContentDetails().toString().contains("upload")) {
						videoId = item.getContentDetails().getUpload().getVideoId();
					} else if (item.getContentDetails().toString().contains("recommendation")) {
						videoId = item.getContentDetails().getRecommendation().getResourceId().getVideoId();
					} else if (item.getContentDetails().toString().contains("playlistItem")) {
						videoId = item.getContentDetails().getPlaylistItem().getResourceId().getVideoId();
					} else if (item.getContentDetails().toString().contains("bulletin")) {
						videoId = item.getContentDetails().getBulletin().getResourceId().getVideoId();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An activity of none of these types still adds an empty id; for example ids a,
				// empty and b join as "a,,b" in the request below.
				videoIds.add(videoId);
			}
			// All ids go into one comma-joined request; the videos come back in the server's
			// order, which is the order of the returned list.
			VideoListResponse videoListResponse = youtube.videos()
					.list("id,snippet,statistics,contentDetails,status").setId(TextUtils.join(",", videoIds))
					.execute();
			Iterator<Video> videoIterator = videoListResponse.getItems().iterator();
			while (videoIterator.hasNext()) {
				Video item = videoIterator.next();
				VideoObject timeline = new VideoObject();
				try {
					timeline.setId(item.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					timeline.setAuthor(item.getSnippet().getChannelTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					timeline.setTitle(item.getSnippet().getTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					timeline.setThumbnail(item.getSnippet().getThumbnails().getMedium().getUrl().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					timeline.setDuration(TimeFormatter.parseIsoDuration(item.getContentDetails()
							.getDuration()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Each setter has its own try, so a missing statistic leaves only that field unset.
					timeline.setViewCount(item.getStatistics().getViewCount().longValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// The like and dislike counts are parsed as ints from their string form, so a
					// count above 2147483647 is caught and left unset; fillVideoDetails uses
					// longValue instead.
					timeline.setLikeCount(Integer.parseInt(item.getStatistics().getLikeCount().toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					timeline.setDislikeCount(Integer.parseInt(item.getStatistics().getDislikeCount().toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					timeline.setPublishedAt(item.getSnippet().getPublishedAt().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					timeline.setLiveBroadcastContent(item.getSnippet().getLiveBroadcastContent());
				} catch (Exception e) {
					e.printStackTrace();
				}
				activities.add(timeline);
			}
			// Counts activities, not videos, so it can differ from the number of videos returned.
			setItemCount(response.getItems().size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return activities;
	}

	/**
	 * Reruns the stored activities request with the saved token and maps the page the same way as
	 * getHomeActivities.
	 */
	public ArrayList<VideoObject> loadMoreHomeActivities() {

		ArrayList<VideoObject> activities = new ArrayList<VideoObject>();
		try {
			// Inside the try, so a null stored request is caught and an empty list is returned.
			activitiesRequest.setPageToken(nextPageToken);
			ActivityListResponse response = activitiesRequest.execute();
			nextPageToken = response.getNextPageToken();
			List<String> videoIds = new ArrayList<String>();
			Iterator<com.google.api.services.youtube.model.Activity> iterator = response.getItems().iterator();
			while (iterator.hasNext()) {
				com.google.api.services.youtube.model.Activity item = iterator.next();
				String videoId = "";
				try {
					if (item.getContentDetails().toString().contains("upload")) {
						videoId = item.getContentDetails().getUpload().getVideoId();
					} else if (item.getContentDetails().toString().contains("recommendation")) {
						videoId = item.getContentDetails().getRecommendation().getResourceId().getVideoId();
					} else if (item.getContentDetails().toString().contains("playlistItem")) {
						videoId = item.getContentDetails().getPlaylistItem().getResourceId().getVideoId();
					} else if (item.getContentDetails().toString().contains("bulletin")) {
						videoId = item.getContentDetails().getBulletin().getResourceId().getVideoId();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				videoIds.add(videoId);
			}
			VideoListResponse videoListResponse = youtube.videos()
					.list("id,snippet,statistics,contentDetails,status").setId(TextUtils.join(",", videoIds))
					.execute();
			Iterator<Video> videoIterator = videoListResponse.getItems().iterator();
			while (videoIterator.hasNext()) {
				Video item = videoIterator.next();
				VideoObject timeline = new VideoObject();
				try {
					timeline.setId(item.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					timeline.setAuthor(item.getSnippet().getChannelTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					timeline.setTitle(item.getSnippet().getTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					timeline.setThumbnail(item.getSnippet().getThumbnails().getMedium().getUrl().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					timeline.setDuration(TimeFormatter.parseIsoDuration(item.getContentDetails()
							.getDuration()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					timeline.setViewCount(item.getStatistics().getViewCount().longValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					timeline.setLikeCount(Integer.parseInt(item.getStatistics().getLikeCount().toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					timeline.setDislikeCount(Integer.parseInt(item.getStatistics().getDislikeCount().toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					timeline.setPublishedAt(item.getSnippet().getPublishedAt().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					timeline.setLiveBroadcastContent(item.getSnippet().getLiveBroadcastContent());
				} catch (Exception e) {
					e.printStackTrace();
				}
				activities.add(timeline);
			}
			setItemCount(response.getItems().size());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return activities;
	}

	/**
	 * Returns true when the new subscription points to the requested channel, and also when the
	 * server reports subscriptionDuplicate. The new subscription id is stored as the video's
	 * subscription id so that deleteSubscription can use it later.
	 */
	public boolean subscribeToChannel(VideoObject video) {

		initService();
		boolean result = false;
		try {
			ResourceId resourceId = new ResourceId();
			resourceId.setChannelId(video.getChannelId());
			resourceId.setKind("youtube#channel");
			SubscriptionSnippet snippet = new SubscriptionSnippet();
			snippet.setResourceId(resourceId);
			Subscription subscription = new Subscription();
			subscription.setSnippet(snippet);
			// The insert sends only the channel id and kind; the server fills in the rest of the
			// subscription.
			subscription = youtube.subscriptions().insert("snippet,contentDetails", subscription).execute();
			if (subscription != null) {
				try {
					video.setSubscriptionId(subscription.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The result is true only when the returned channel id equals the requested one; a
				// missing snippet here throws into the Throwable catch and returns false.
				if (subscription.getSnippet().getResourceId().getChannelId().equals(video.getChannelId())) {
					result = true;
				}
			}
		} catch (GoogleJsonResponseException e) {
			e.printStackTrace();
			// Concatenating with "" turns a null message into the text "null", which does not
			// contain the duplicate marker, so the method returns false.
			if (("" + e.getMessage()).contains("subscriptionDuplicate")) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * id is the subscription id, such as the one set by subscribeToChannel or
	 * isSubscribedToChannel, not the channel id.
	 */
	public boolean deleteSubscription(String id) {

		initService();
		try {
			youtube.subscriptions().delete(id).execute();
			// Returns true as soon as the delete executes without an exception; any exception
			// leads to false.
			return true;
		} catch (GoogleJsonResponseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Looks up the user's subscription to the channel, stores its id as the video's subscription id,
	 * and returns whether one exists. When there are several, the last id wins.
	 */
	public boolean isSubscribedToChannel(VideoObject video) {

		initService();
		try {
			SubscriptionListResponse response = youtube.subscriptions().list("snippet")
					.setForChannelId(video.getChannelId()).setMine(true).execute();
			// A non-null response with a null item list throws into the catch and returns false.
			if (response != null && response.getItems().size() > 0) {
				List<Subscription> list = response.getItems();
				Iterator<Subscription> subscriptionIterator = list.iterator();
				while (subscriptionIterator.hasNext()) {
					Subscription item = subscriptionIterator.next();
					try {
						video.setSubscriptionId(item.getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Posts text as a new top-level comment on the video with the given id and reports success by
	 * comparing the echoed text with the sent text.
	 */
	public boolean postComment(String id, String text) {

		initService();
		boolean result = false;
		try {
			CommentSnippet commentSnippet = new CommentSnippet();
			commentSnippet.setTextOriginal(text);
			Comment topLevelComment = new Comment();
			topLevelComment.setSnippet(commentSnippet);
			CommentThreadSnippet commentThreadSnippet = new CommentThreadSnippet();
			commentThreadSnippet.setTopLevelComment(topLevelComment);
			// id is treated as a video id here; the comment thread is attached to that video.
			commentThreadSnippet.setVideoId(id);
			CommentThread commentThread = new CommentThread();
			commentThread.setSnippet(commentThreadSnippet);
			commentThread = youtube.commentThreads().insert("snippet", commentThread)
					.execute();
			CommentSnippet snippet = commentThread.getSnippet().getTopLevelComment().getSnippet();
			try {
				// Pauses two seconds after the insert has returned and before the text comparison.
				Thread.sleep(2000);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Both sides are trimmed before comparing; for example, " hi " sent and "hi" returned
			// counts as success. A null text or missing echoed text throws into the catch and
			// leaves false.
			if (snippet.getTextOriginal().trim().equals(text.trim())) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same flow as getLikedVideos, but for a given playlist id. The stored request is what
	 * loadMorePlaylistVideos pages.
	 */
	public ArrayList<VideoObject> getPlaylistVideos(String playlistId) {

		initService();
		ArrayList<VideoObject> list = new ArrayList<VideoObject>();
		try {
			playlistItemsRequest = youtube.playlistItems().list("id,contentDetails")
					.setPlaylistId(playlistId);
			playlistItemsRequest.setMaxResults(20L);
			PlaylistItemListResponse playlistItemResult = playlistItemsRequest.execute();

			nextPageToken = playlistItemResult.getNextPageToken();
			totalResults = playlistItemResult.getPageInfo().getTotalResults();
			for (PlaylistItem playlistItem : playlistItemResult.getItems()) {
				VideoObject doc = new VideoObject();
				doc.setId(playlistItem.getContentDetails().getVideoId());
				doc.setPlaylistItemId(playlistItem.getId());
				list.add(doc);
			}
			list = fillVideoDetails(list);
			setItemCount(playlistItemResult.getItems().size());
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Pages the stored request with the saved token. The call is inside the try, so a null request
	 * gives an empty list.
	 */
	public ArrayList<VideoObject> loadMorePlaylistVideos() {

		ArrayList<VideoObject> list = new ArrayList<VideoObject>();
		try {
			playlistItemsRequest.setPageToken(nextPageToken);
			PlaylistItemListResponse response = playlistItemsRequest.execute();
			nextPageToken = response.getNextPageToken();
			for (PlaylistItem playlistItem : response.getItems()) {
				VideoObject doc = new VideoObject();
				doc.setId(playlistItem.getContentDetails().getVideoId());
				doc.setPlaylistItemId(playlistItem.getId());
				list.add(doc);
			}
			list = fillVideoDetails(list);
			setItemCount(response.getItems().size());
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Sets the video's rating to the one the signed-in user gave, such as "like", "dislike" or
	 * "none". When several ratings come back, the last one wins. On failure the rating is left
	 * unchanged.
	 */
	public void loadRating(VideoObject video) {

		initService();
		try {
			VideoGetRatingResponse response = youtube.videos().getRating(video.getId()).execute();
			if (response != null && response.getItems().size() > 0) {
				for (VideoRating t : response.getItems()) {
					video.setRating(t.getRating());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The rating toggles. From "none" or "dislike" it becomes "like", and from "like" it becomes
	 * "none". The local like and dislike counts are adjusted by one. For example, a
	 * rating of "dislike" with counts 10 and 3 becomes "like" with 11 and 2. Any other rating
	 * sends an empty rating.
	 */
	public boolean likeVideo(VideoObject video) {

		initService();
		String rating = "";
		long likeCount = video.getLikeCount();
		long dislikeCount = video.getDislikeCount();
		// getRating is expected to be non-null, as set by loadRating. A null rating throws before
		// the try block.
		if (video.getRating().equals("none")) {
			rating = "like";
			likeCount += 1;
		} else if (video.getRating().equals("dislike")) {
			rating = "like";
			likeCount += 1;
			dislikeCount -= 1;
		} else if (video.getRating().equals("like")) {
			rating = "none";
			likeCount -= 1;
		}
		try {
			// The rate call comes first; if it throws, the method returns false and the video
			// object is left unchanged.
			youtube.videos().rate(video.getId(), rating).execute();
			// This statistics list is requested only to check whether the video comes back; the
			// counts it returns are not read.
			YouTube.Videos.List videosListVideosRequest = youtube.videos().list("statistics");
			videosListVideosRequest.setId(video.getId());
			VideoListResponse response = videosListVideosRequest.execute();
			// The statistics response is only used to decide whether to apply the new state. When
			// the video is not found, the call still returns true but the VideoObject keeps its
			// old rating and counts.
			for (Video video1 : response.getItems()) {
				video.setRating(rating);
				video.setLikeCount(likeCount);
				video.setDislikeCount(dislikeCount);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Mirror of likeVideo. From "none" the rating becomes "dislike", from "dislike" it becomes
	 * "none", and from "like" it becomes "dislike". For example, "like" with counts 11 and 2
	 * becomes "dislike" with 10 and 3; any other rating sends an empty rating with the counts
	 * unchanged.
	 */
	public boolean dislikeVideo(VideoObject video) {

		initService();
		long likeCount = video.getLikeCount();
		long dislikeCount = video.getDislikeCount();
		String rating = "";
		if (video.getRating().equals("none")) {
			rating = "dislike";
			dislikeCount += 1;
		} else if (video.getRating().equals("dislike")) {
			rating = "none";
			dislikeCount -= 1;
		} else if (video.getRating().equals("like")) {
			rating = "dislike";
			likeCount -= 1;
			dislikeCount += 1;
		}
		try {
			youtube.videos().rate(video.getId(), rating).execute();
			YouTube.Videos.List videosListVideosRequest = youtube.videos().list("statistics");
			videosListVideosRequest.setId(video.getId());
			VideoListResponse response = videosListVideosRequest.execute();
			for (Video video1 : response.getItems()) {
				video.setRating(rating);
				video.setLikeCount(likeCount);
				video.setDislikeCount(dislikeCount);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Adds snippet, statistics and content details to the given objects in place and returns the
	 * same list, so callers holding it see the changes. Any failure returns the list as it stood,
	 * with some entries possibly already filled.
	 */
	public ArrayList<VideoObject> fillVideoDetails(ArrayList<VideoObject> list) {

		ArrayList<VideoObject> result = list;
		initService();
		try {
			YouTube.Videos.List request = youtube.videos().list("id,snippet,statistics,contentDetails");
			// Each id is followed by a comma, so the ids a and b give "a,b,". An empty list sends
			// an empty id string.
			String ids = "";
			for (int i = 0; i < list.size(); i++) {
				ids = ids + list.get(i).getId() + ",";
			}
			request.setId(ids);
			// The mask keeps only the item parts read below; no paging fields are needed, since
			// this request is never paged.
			request.setFields("items(id,snippet,statistics,contentDetails)");
			// Matches the 20-item page size used by the list methods; a longer input list is still
			// sent in full.
			request.setMaxResults(20L);
			VideoListResponse response = request.execute();
			List<Video> items = response.getItems();
			if (items != null && items.size() > 0) {
				if (items != null && items.size() > 0) {
					for (int k = 0; k < items.size(); k++) {
						Video video = items.get(k);
						// Each returned video is matched to the first entry with the same id.
						// Entries with duplicate ids after the first, and entries the server did
						// not return, keep their old values.
						for (int i = 0; i < result.size(); i++) {
							if (result.get(i).getId().equals(video.getId())) {
								try {
									result.get(i).setId(video.getId());
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									result.get(i).setAuthor(video.getSnippet().getChannelTitle());
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									result.get(i).setTitle(video.getSnippet().getTitle());
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									result.get(i).setThumbnail(video.getSnippet().getThumbnails().getMedium()
											.getUrl().toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
								// The maxres thumbnail is the largest thumbnail. When the video has
								// no maxres image, the medium URL is used instead. An exception
								// from that fallback is not caught here and ends the whole fill.
								try {
									result.get(i).setLargestThumbnail(video.getSnippet().getThumbnails().getMaxres().getUrl()
											.toString());
								} catch (Exception e) {
									result.get(i).setLargestThumbnail(video.getSnippet().getThumbnails().getMedium().getUrl()
											.toString());
								}

								try {
									result.get(i).setDuration(
											TimeFormatter.parseIsoDuration(video.getContentDetails()
													.getDuration()));
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									// The counts use longValue, so values above the int range are
									// kept whole here.
									result.get(i).setViewCount(video.getStatistics().getViewCount().longValue());
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									result.get(i).setLikeCount(video.getStatistics().getLikeCount().longValue());
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									result.get(i).setDislikeCount(video.getStatistics().getDislikeCount().longValue());
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									result.get(i).setPublishedAt(video.getSnippet().getPublishedAt().toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									result.get(i).setLiveBroadcastContent(video.getSnippet().getLiveBroadcastContent());
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Stops after the first matching entry, which is what leaves a
								// later duplicate unfilled.
								break;
							}
						}
					}
				}
			}
		} catch (IOException e) {} catch (Throwable t) {
			t.printStackTrace();
		}
		// An IOException is dropped without a trace, and any other throwable is printed; both
		// return the partly filled list.
		return result;
	}

	/**
	 * Unlike fillVideoDetails, this builds a new list in the order the channels come back. It
	 * drops every input entry and keeps only the channel data. Subscription ids set by
	 * the callers are not carried over.
	 */
	public ArrayList<ChannelObject> fillChannelDetails(ArrayList<ChannelObject> list) {

		// A new list is returned, so the callers' objects are not modified; an empty or failed
		// response returns an empty list.
		ArrayList<ChannelObject> result = new ArrayList<ChannelObject>();
		try {
			initService();
			YouTube.Channels.List request = youtube.channels().list(
					"id,snippet,statistics,contentDetails,brandingSettings");
			// Built the same way as in fillVideoDetails, so the ids a and b give "a,b,".
			String ids = "";
			for (int i = 0; i < list.size(); i++) {
				ids = ids + list.get(i).getId() + ",";
			}
			request.setId(ids);
			request.setFields("items(id,snippet,statistics,contentDetails,brandingSettings)");
			request.setMaxResults(20L);
			ChannelListResponse response = request.execute();
			List<Channel> items = response.getItems();
			if (items != null && items.size() > 0) {

				for (int k = 0; k < items.size(); k++) {
					Channel channel = items.get(k);
					ChannelObject object = new ChannelObject();
					// The medium thumbnail is the avatar, with the default
					// thumbnail as the fallback. An exception from the fallback escapes to the
					// outer catch and ends the loop.
					try {
						object.setAvatar(channel.getSnippet().getThumbnails().getMedium().getUrl());
					} catch (Exception e) {
						object.setAvatar(channel.getSnippet().getThumbnails().getDefault().getUrl());
						e.printStackTrace();
					}
					try {
						// The video count is parsed as an int from its string form; a value above
						// 2147483647 is caught and left unset.
						object.setVideoCount(Integer.parseInt(channel.getStatistics().getVideoCount().toString()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						object.setTitle(channel.getSnippet().getTitle());
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						object.setSubscriberCount(channel.getStatistics().getSubscriberCount().longValue());
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						object.setId(channel.getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// The banner is the mobile banner URL from the branding settings; a
						// channel without one keeps its banner unset.
						object.setBanner(channel.getBrandingSettings().getImage().getBannerMobileImageUrl());
					} catch (Exception e) {
						e.printStackTrace();
					}

					result.add(object);
				}
			}
		} catch (IOException e) {} catch (Throwable t) {
			t.printStackTrace();
		}
		// An IOException is dropped without a trace; either kind of failure returns the channels
		// mapped before it.
		return result;
	}

}
