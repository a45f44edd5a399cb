/*
 * Reads and writes saved videos in an SQLite table named VideoTable, one row per ytId. createTable
 * defines the eleven columns. insertVideo adds a row unless the ytId is already stored, and
 * updateHistory and updateFavorite each change one column of an existing row. Positive favorite
 * and history values mark membership in those lists and also set their order, highest first. The
 * readers map columns to a VideoObject by position and, except hasVideo, swallow exceptions,
 * returning the rows read so far, an empty object or zero; getPlaylistVideos joins with joinTable
 * to pick one playlist's videos.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvabex.playings.model.VideoObject;

import java.util.ArrayList;

public class VideoDao {
    /**
     * Supplied by the caller; this class never opens or closes it.
     */
    private final SQLiteDatabase database;
    Context context;
    public VideoDao(SQLiteDatabase database,Context context) {
        this.database = database;
        this.context= context;
    }

    public static void createTable(SQLiteDatabase database) {
        // Column positions used by the readers are Id 0, name 1, author 2, image 3, ytId 4,
        // favorite 5, history 6, duration 7, viewCount 8, date 9 and live 10. Id is a plain
        // INTEGER column, not the row key, and insertVideo never sets it, so it stays NULL.
        database.execSQL("Create Table VideoTable(Id INTEGER ,name text,author text,image text,ytId text PRIMARY KEY,favorite integer,history integer,duration integer,viewCount integer,date text,live text)");

    }

    /**
     * Readers below read these columns by index, so change both sides together.
     */
    public long insertVideo(VideoObject video) {

        ContentValues values = new ContentValues();
        values.put("name", video.getTitle());
        values.put("author", video.getAuthor());
        values.put("image", video.getThumbnail());
        values.put("ytId", video.getId());
        values.put("favorite", video.getFavoriteOrder());
        values.put("history", video.getHistoryOrder());
        values.put("duration", video.getDuration());
        values.put("viewCount", video.getViewCount());
        values.put("date", video.getPublishedAt());
        values.put("live", video.getLiveBroadcastContent());

        // CONFLICT_IGNORE keeps the stored row when ytId already exists, including its favorite
        // and history values, and makes the call return -1 instead of a row id.
        return database.insertWithOnConflict("VideoTable", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public ArrayList<VideoObject> getFavorites() {
        ArrayList<VideoObject> videos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only rows with favorite above 0 are favorites, and a larger value sorts first; for
            // example, stored values 3, 1, 2 come back as 3, 2, 1.
            String selectQuery = "SELECT * FROM VideoTable WHERE favorite > 0 ORDER BY favorite DESC";
            cursor = database.rawQuery(selectQuery, null);
            // An empty result makes moveToFirst false, so an empty list is returned.
            if (cursor.moveToFirst()) {
                do {
                    VideoObject video = new VideoObject();
                    video.setTitle(cursor.getString(1));
                    video.setAuthor(cursor.getString(2));
                    video.setThumbnail(cursor.getString(3));
                    video.setId(cursor.getString(4));
                    video.setFavoriteOrder(cursor.getInt(5));
                    video.setHistoryOrder(cursor.getInt(6));
                    video.setDuration(cursor.getInt(7));
                    video.setViewCount(cursor.getLong(8));
                    video.setPublishedAt(cursor.getString(9));
                    video.setLiveBroadcastContent(cursor.getString(10));

                    videos.add(video);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // An exception ends the loop, and the videos collected before it are returned, possibly
        // none.
        return videos;
    }

    public ArrayList<VideoObject> getHistory() {
        ArrayList<VideoObject> videos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Same mapping as getFavorites, filtered and ordered by the history column instead.
            String selectQuery = "SELECT * FROM VideoTable WHERE history > 0 ORDER BY history DESC";
            cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    VideoObject video = new VideoObject();
                    video.setTitle(cursor.getString(1));
                    video.setAuthor(cursor.getString(2));
                    video.setThumbnail(cursor.getString(3));
                    video.setId(cursor.getString(4));
                    video.setFavoriteOrder(cursor.getInt(5));
                    video.setHistoryOrder(cursor.getInt(6));
                    video.setDuration(cursor.getInt(7));
                    video.setViewCount(cursor.getLong(8));
                    video.setPublishedAt(cursor.getString(9));
                    video.setLiveBroadcastContent(cursor.getString(10));

                    videos.add(video);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }
    /**
     * Playlist membership comes from joinTable rows linking songId to ytId; because the join is an
     * inner join, a linked id with no VideoTable row is left out.
     */
    public ArrayList<VideoObject> getPlaylistVideos(int playlistId) {
        ArrayList<VideoObject> videos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // playlistId is an int, so concatenating it cannot inject text. The join appends
            // joinTable's columns after the eleven VideoTable columns, which is why index 11
            // exists here and not in the other readers. The link rows' order is the order the
            // videos were added to the playlist.
            String selectQuery="SELECT * FROM VideoTable INNER JOIN joinTable ON ytId = songId WHERE playlistId = " + playlistId
                    + " ORDER BY joinTable.rowid ASC";
            cursor = database.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    VideoObject video = new VideoObject();
                    video.setTitle(cursor.getString(1));
                    video.setAuthor(cursor.getString(2));
                    video.setThumbnail(cursor.getString(3));
                    video.setId(cursor.getString(4));
                    video.setFavoriteOrder(cursor.getInt(5));
                    video.setHistoryOrder(cursor.getInt(6));
                    video.setDuration(cursor.getInt(7));
                    video.setViewCount(cursor.getLong(8));
                    video.setPublishedAt(cursor.getString(9));
                    video.setLiveBroadcastContent(cursor.getString(10));
                    video.setLocalPlaylistId(cursor.getInt(11));

                    videos.add(video);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return videos;
    }

    public int updateHistory(VideoObject video) {
        ContentValues values = new ContentValues();
        // Only the history column changes. The return is the number of rows matched by ytId, which
        // is 0 when the video was never inserted.
        values.put("history", video.getHistoryOrder());
        // updating row
        return database.update("VideoTable", values, "ytId = ?",
                new String[] {String.valueOf(video.getId())});
    }

    public int updateFavorite(VideoObject video) {
        ContentValues values = new ContentValues();
        // Works as updateHistory does, for the favorite column; a value of 0 or below takes the
        // video out of getFavorites and countFavorites.
        values.put("favorite", video.getFavoriteOrder());
        // updating row
        return database.update("VideoTable", values, "ytId = ?",
                new String[] {String.valueOf(video.getId())});
    }
    public VideoObject getVideoById(String videoId) {
        // A new empty VideoObject is the result when no row matches or the query throws, so
        // callers test its id rather than null.
        VideoObject video = new VideoObject();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT * FROM VideoTable where ytId like ?";

            // The % on both sides makes this a substring match: an id of abc also matches a stored
            // ytId of xabcy, and only the first matching row is read. SQLite's LIKE also ignores
            // ASCII case.
            cursor = database.rawQuery(selectQuery, new String[] {"%" + videoId + "%"});
            if (cursor.moveToFirst()) {
                video.setTitle(cursor.getString(1));
                video.setAuthor(cursor.getString(2));
                video.setThumbnail(cursor.getString(3));
                video.setId(cursor.getString(4));
                video.setFavoriteOrder(cursor.getInt(5));
                video.setHistoryOrder(cursor.getInt(6));
                video.setDuration(cursor.getInt(7));
                video.setViewCount(cursor.getLong(8));
                video.setPublishedAt(cursor.getString(9));
                video.setLiveBroadcastContent(cursor.getString(10));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return video;

    }

    /**
     * Same substring match as getVideoById.
     */
    public boolean hasVideo(String videoId) {
        Cursor cursor = null;
        String selectQuery = "SELECT * FROM VideoTable where ytId like ?";

        try {
            cursor = database.rawQuery(selectQuery, new String[] {"%" + videoId + "%"});
            // Exceptions here are not caught and reach the caller; the finally block still closes
            // the cursor.
            return (cursor != null && cursor.getCount() > 0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    public ArrayList<VideoObject> getRecentHistory() {

        ArrayList<VideoObject> videos = new ArrayList<>();

        Cursor cursor = null;
        try {
            // Same rows and order as getHistory, cut to the 20 highest history values.
            String selectQuery = "SELECT * FROM VideoTable WHERE history > 0 ORDER BY history DESC LIMIT 20";
            cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    VideoObject video = new VideoObject();
                    video.setTitle(cursor.getString(1));
                    video.setAuthor(cursor.getString(2));
                    video.setThumbnail(cursor.getString(3));
                    video.setId(cursor.getString(4));
                    video.setFavoriteOrder(cursor.getInt(5));
                    video.setHistoryOrder(cursor.getInt(6));
                    video.setDuration(cursor.getInt(7));
                    video.setViewCount(cursor.getLong(8));
                    video.setPublishedAt(cursor.getString(9));
                    video.setLiveBroadcastContent(cursor.getString(10));
                    videos.add(video);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }

    public int countHistory() {
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT * FROM VideoTable WHERE history > 0";
            // Counts by fetching every matching row and reading the cursor's count.
            cursor = database.rawQuery(selectQuery, null);
            if (cursor != null) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            // A failing query gives 0; countFavorites reaches the same 0 through its final return.
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    public int countFavorites() {
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT * FROM VideoTable WHERE favorite > 0";
            cursor = database.rawQuery(selectQuery, null);
            if (cursor != null) {
                return cursor.getCount();
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }
}
