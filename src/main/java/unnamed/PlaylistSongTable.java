/*
 * Stores playlist-to-song links as rows of an integer playlist id and a text song id, with no key
 * or uniqueness constraint. Duplicates are kept out only by the NOT EXISTS check in insert.
 * Deletes match on the playlist id, or on both columns.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PlaylistSongTable {

    private final SQLiteDatabase database;

    public PlaylistSongTable(SQLiteDatabase database) {
        this.database = database;
    }

    public static void createTable(SQLiteDatabase database) {
        database.execSQL("Create Table joinTable(" +
                "playlistId integer," +
                "songId text)");
    }

    // Inserts the pair only if it is not already in the table
    public void insert(IdNamePair pair) {
        String sql = "INSERT INTO joinTable " +
                "SELECT ?, ? " +
                "WHERE NOT EXISTS(SELECT * FROM joinTable " +
                "WHERE playlistId = ? AND songId = ?)";
        // String.valueOf turns a null name into "null", so the same text is bound both as the
        // value and in the check.
        String name = String.valueOf(pair.getName());
        database.execSQL(sql, new Object[]{pair.getId(), name, pair.getId(), name});
    }

    /**
     * Errors are swallowed, so a failed delete leaves the table unchanged and gives no signal.
     */
    public void delete(IdNamePair pair) {
        try {
            database.delete("joinTable", "playlistId = " + pair.getId() + " AND songId = ?", new String[]{String.valueOf(pair.getName())});
        } catch (Exception e) {

        }
    }

    public void deleteByPlaylistId(int playlistId) {

        try {
            database.delete("joinTable", "playlistId = " + playlistId, null);
        } catch (Exception e) {

        }
    }

    /**
     * Reads the first matching row and compares it back to the arguments. With no row, the default
     * pair's id and name decide the result.
     */
    public boolean contains(int playlistId, String songId) {
        Cursor cursor;
        IdNamePair pair = new IdNamePair();

        String selectQuery = "SELECT * FROM joinTable WHERE playlistId = " + playlistId + " AND songId = ?";
        cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(songId)});
        if (cursor.moveToFirst()) {
            pair = new IdNamePair(cursor.getInt(0), cursor.getString(1));
        }
        cursor.close();

        return pair.getId() == playlistId && pair.getName().equals(songId);

    }

}
