/*
 * Maps playlist objects to rows of mPlaylistTable. Reads and updates are keyed by the playlistId
 * column, not by the autoincrement Id_Auto. getAll lists only rows of type 0, newest playlistId
 * first, while getById and existsByName look at every type. deleteByPlaylistId also clears that
 * playlist's links from joinTable, and query failures in getAll and getById are swallowed.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class PlaylistTable {

    private final SQLiteDatabase database;

    public PlaylistTable(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Column order matters: getAll and getById read columns by index, 0 to 5, and assume this
     * order.
     */
    public static void createTable(SQLiteDatabase database) {
        database.execSQL("Create Table mPlaylistTable(" +
                "Id_Auto INTEGER PRIMARY KEY AUTOINCREMENT," +
                "playlistId integer," +
                "Name text," +
                "Image text," +
                "countVideo integer," +
                "playlistYtId text," +
                "type integer)");
    }

    /**
     * The two deletes are separate statements. An exception in either is printed and not rethrown.
     */
    public void deleteByPlaylistId(int playlistId) {
        try {
            database.delete("mPlaylistTable", "playlistId = " + playlistId, null);
            database.delete("joinTable", "playlistId = " + playlistId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the new row id, or -1 when the insert is ignored on conflict.
     */
    public long insert(PlayListObject playlist) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Name", playlist.getName());
        contentValues.put("Image", playlist.getImage());
        contentValues.put("playlistId", playlist.getPlaylistId());
        contentValues.put("countVideo", playlist.getCount());
        // The playlist's position goes into the type column, which getAll filters on, so only
        // position 0 is listed.
        contentValues.put("type", playlist.getPosition());
        // The YouTube playlist id is stored in playlistYtId, which getAll reads back.
        contentValues.put("playlistYtId", playlist.getYoutubePlaylistId());

        return database.insertWithOnConflict("mPlaylistTable", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public ArrayList<PlayListObject> getAll() {
        ArrayList<PlayListObject> temp = new ArrayList<>();

        Cursor cursor = null;

        // For example, type-0 rows with playlistIds 3, 7 and 5 come back in the order 7, 5, 3.
        String selectQuery = "SELECT * FROM mPlaylistTable WHERE type = 0 ORDER BY playlistId DESC";

        try {
            cursor = database.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    PlayListObject p = new PlayListObject();
                    p.setIdAuto(cursor.getInt(0));
                    p.setPlaylistId(cursor.getInt(1));
                    p.setName(cursor.getString(2));
                    p.setImage(cursor.getString(3));
                    p.setCount(cursor.getInt(4));
                    p.setYoutubePlaylistId(cursor.getString(5));
                    temp.add(p);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {

        } finally {
            // A query error above stops the loop, and the rows read so far are returned.
            if (cursor != null)
                cursor.close();
        }

        return temp;
    }


    /**
     * Rewrites name, image and count on every row with this playlistId. Returns the number of rows
     * changed, which is 0 when none match.
     */
    public int update(PlayListObject playlist) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Name", playlist.getName());
        contentValues.put("Image", playlist.getImage());
        contentValues.put("countVideo", playlist.getCount());

        return database.update("mPlaylistTable", contentValues, "playlistId = ?", new String[]{String.valueOf(playlist.getPlaylistId())});

    }

    /**
     * Matches rows the same way as update but leaves the name untouched.
     */
    public int updateCountAndImage(PlayListObject playlist) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Image", playlist.getImage());
        contentValues.put("countVideo", playlist.getCount());

        return database.update("mPlaylistTable",
                contentValues,
                "playlistId = ?",
                new String[]{String.valueOf(playlist.getPlaylistId())});

    }

    public int updateImage(PlayListObject playlist) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Image", playlist.getImage());

        return database.update("mPlaylistTable",
                contentValues,
                "playlistId = ?",
                new String[]{String.valueOf(playlist.getPlaylistId())});

    }

    /**
     * The type and playlistYtId columns are not read, so those fields keep their defaults. With no
     * match, the object is returned unfilled.
     */
    public PlayListObject getById(int playlistId) {

        PlayListObject p = new PlayListObject();
        Cursor cursor = null;
        String selectQuery = "SELECT * FROM mPlaylistTable where playlistId = " + playlistId;

        try {
            cursor = database.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                p.setIdAuto(cursor.getInt(0));
                p.setPlaylistId(cursor.getInt(1));
                p.setName(cursor.getString(2));
                p.setImage(cursor.getString(3));
                p.setCount(cursor.getInt(4));
                cursor.close();
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return p;
    }

    /**
     * Exact, case-sensitive name match over all types.
     */
    public boolean existsByName(String name) {
        String selectQuery = "SELECT * FROM mPlaylistTable where Name = ?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(name)});
        // Counting the rows is enough, since only whether a row exists matters.
        int cnt = cursor == null ? 0 : cursor.getCount();
        if (cursor != null)
            cursor.close();
        return cnt > 0;
    }

}
