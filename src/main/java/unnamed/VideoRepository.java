/*
 * Gives the rest of the app access to stored videos by wrapping a VideoDao built on the database
 * from DatabaseManager.getDatabase. Most methods pass straight through. saveVideo runs its insert
 * between DatabaseManager's transaction calls, and isFavorite derives its answer from
 * getVideoById.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welvabex.playings.model.VideoObject;

import java.util.ArrayList;

public class VideoRepository {
    private Context context;
    private VideoDao dao;


    public VideoRepository(Context context) {
        this.context = context;
          this.dao = new VideoDao(DatabaseManager.getDatabase(context), context);

    }

    public void saveVideo(VideoObject video) {

        // An id already stored is left unchanged because insertVideo ignores conflicts, and the
        // transaction still commits.
        DatabaseManager.beginTransaction();
        dao.insertVideo(video);
        DatabaseManager.commitTransaction();
    }

    public ArrayList<VideoObject> getFavorites() {
        return dao.getFavorites();
    }

    public ArrayList<VideoObject> getHistory() {
        return dao.getHistory();
    }

    public ArrayList<VideoObject> getPlaylistVideos(int playlistId) {
        return dao.getPlaylistVideos(playlistId);
    }

    public void updateHistory(VideoObject video) {
        // The row count from the DAO is dropped, so an update for an id never saved changes
        // nothing and reports nothing.
        dao.updateHistory(video);
    }

    public void updateFavorite(VideoObject video) {
        dao.updateFavorite(video);
    }
    /**
     * getVideoById never returns null but can return an empty object, so an empty id means no
     * matching row. Favorite means a favorite order > 0, the value stored in the favorite column.
     */
    public boolean isFavorite(String videoId) {

        VideoObject video = dao.getVideoById(videoId);

        if (!TextUtils.isEmpty(video.getId())) {
            return (video.getFavoriteOrder() > 0) ? true : false;
        }

        return false;
    }

    public boolean hasVideo(String videoId) {
        return dao.hasVideo(videoId);
    }

    public ArrayList<VideoObject> getRecentHistory() {
        return dao.getRecentHistory();
    }

    public int countHistory() {
        return dao.countHistory();
    }

    public int countFavorites() {
        return dao.countFavorites();
    }
}
