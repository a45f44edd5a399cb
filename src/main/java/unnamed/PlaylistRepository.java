/*
 * Gives the rest of the code playlist operations on the shared database. Each call fetches the
 * database from DatabaseManager, wraps it in a fresh PlaylistTable and forwards to it. Only
 * addPlaylist runs inside a transaction; the other calls run directly.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class PlaylistRepository {

    /**
     * Used only to reach DatabaseManager.getDatabase, which opens the database on first use.
     */
    private Context context;

    public PlaylistRepository(Context context) {
        this.context = context;
    }

    public void addPlaylist(PlayListObject playlist) {
        SQLiteDatabase database = DatabaseManager.getDatabase(context);
        PlaylistTable playlistTable = new PlaylistTable(database);
        // Begun after getDatabase, because beginTransaction does nothing until the shared handle
        // is open.
        DatabaseManager.beginTransaction();
        playlistTable.insert(playlist);
        DatabaseManager.commitTransaction();
    }

    /**
     * Also removes the playlist's song links, because PlaylistTable deletes from both tables.
     */
    public void deleteByPlaylistId(int playlistId) {
        SQLiteDatabase database = DatabaseManager.getDatabase(context);
        PlaylistTable playlistTable = new PlaylistTable(database);
        playlistTable.deleteByPlaylistId(playlistId);
    }

    public ArrayList<PlayListObject> getAll() {
        SQLiteDatabase database = DatabaseManager.getDatabase(context);
        PlaylistTable playlistTable = new PlaylistTable(database);
        return playlistTable.getAll();
    }

    /**
     * Matches the name exactly, across playlists of every type.
     */
    public boolean existsByName(String name) {
        SQLiteDatabase database = DatabaseManager.getDatabase(context);
        PlaylistTable playlistTable = new PlaylistTable(database);
        return playlistTable.existsByName(name);
    }

    public void updatePlaylist(PlayListObject playlist) {
        SQLiteDatabase database = DatabaseManager.getDatabase(context);
        PlaylistTable playlistTable = new PlaylistTable(database);
        playlistTable.update(playlist);
    }

    public void updateImage(PlayListObject playlist) {
        SQLiteDatabase database = DatabaseManager.getDatabase(context);
        PlaylistTable playlistTable = new PlaylistTable(database);
        playlistTable.updateImage(playlist);
    }


    public void updateCountAndImage(PlayListObject playlist) {
        SQLiteDatabase database = DatabaseManager.getDatabase(context);
        PlaylistTable playlistTable = new PlaylistTable(database);
        playlistTable.updateCountAndImage(playlist);
    }

    /**
     * Returns an empty object rather than null when no row matches.
     */
    public PlayListObject getById(int playlistId) {
        SQLiteDatabase database = DatabaseManager.getDatabase(context);
        PlaylistTable playlistTable = new PlaylistTable(database);
        return playlistTable.getById(playlistId);
    }

}
