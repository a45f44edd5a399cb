/*
 * Manages the links between playlists and song ids through PlaylistSongTable, fetching the shared
 * database on each call. addSong runs its insert inside a transaction; the deletes and the
 * membership check do not.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class PlaylistSongRepository {

    private Context context;

    public PlaylistSongRepository(Context context) {
        this.context = context;
    }

    public void deleteByPlaylistId(int playlistId) {
        SQLiteDatabase database = DatabaseManager.getDatabase(context);
        PlaylistSongTable playlistSongTable = new PlaylistSongTable(database);
        playlistSongTable.deleteByPlaylistId(playlistId);
    }

    public void delete(IdNamePair pair) {
        SQLiteDatabase database = DatabaseManager.getDatabase(context);
        PlaylistSongTable playlistSongTable = new PlaylistSongTable(database);
        playlistSongTable.delete(pair);
    }

    /**
     * Adding a pair that is already present leaves the table unchanged, because the insert skips
     * existing links.
     */
    public void addSong(IdNamePair pair) {
        SQLiteDatabase database = DatabaseManager.getDatabase(context);
        PlaylistSongTable playlistSongTable = new PlaylistSongTable(database);
        DatabaseManager.beginTransaction();
        playlistSongTable.insert(pair);
        DatabaseManager.commitTransaction();
    }

    public boolean contains(int playlistId, String songId) {
        SQLiteDatabase database = DatabaseManager.getDatabase(context);
        PlaylistSongTable playlistSongTable = new PlaylistSongTable(database);
        return playlistSongTable.contains(playlistId, songId);
    }

}
