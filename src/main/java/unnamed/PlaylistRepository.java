package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Fetches the shared database for each call and wraps it in a fresh PlaylistTable.
 */
public class PlaylistRepository {

    private Context context;

    public PlaylistRepository(Context context) {
        this.context = context;
    }

    /**
     * The insert runs inside a transaction on the shared database; an exception from insert would
     * leave that transaction open.
     */
    public void addPlaylist(PlayListObject playListTable) {
        SQLiteDatabase database = DatabaseManager.getDatabase(context);
        PlaylistTable playlistTable = new PlaylistTable(database);
        DatabaseManager.beginTransaction();
        playlistTable.insert(playListTable);
        DatabaseManager.commitTransaction();
    }

    /**
     * Also clears this playlist's song links, through PlaylistTable.
     */
    public void deleteByPlaylistId(int playlistId) {
        SQLiteDatabase database = DatabaseManager.getDatabase(context);
        PlaylistTable playlistTable = new PlaylistTable(database);
        playlistTable.deleteByPlaylistId(playlistId);
    }

    public ArrayList<PlayListObject> getAll() {
        SQLiteDatabase database = DatabaseManager.getDatabase(context);
        PlaylistTable playlistTable = new PlaylistTable(database);
        ArrayList<PlayListObject> all = playlistTable.getAll();
        return all;
    }

    public boolean existsByName(String name) {
        SQLiteDatabase database = DatabaseManager.getDatabase(context);
        PlaylistTable playlistTable = new PlaylistTable(database);
        boolean b = playlistTable.existsByName(name);
        return b;
    }

    public void updatePlaylist(PlayListObject playListTable) {
        SQLiteDatabase database = DatabaseManager.getDatabase(context);
        PlaylistTable playlistTable = new PlaylistTable(database);
        playlistTable.update(playListTable);
    }

    public void updateImage(PlayListObject playListTable) {
        SQLiteDatabase database = DatabaseManager.getDatabase(context);
        PlaylistTable playlistTable = new PlaylistTable(database);
        playlistTable.updateImage(playListTable);
    }


    public void updateCountAndImage(PlayListObject playListTable) {
        SQLiteDatabase database = DatabaseManager.getDatabase(context);
        PlaylistTable playlistTable = new PlaylistTable(database);
        playlistTable.updateCountAndImage(playListTable);
    }

    public PlayListObject getById(int playlistId) {
        SQLiteDatabase database = DatabaseManager.getDatabase(context);
        PlaylistTable playlistTable = new PlaylistTable(database);
        PlayListObject playListTable = playlistTable.getById(playlistId);
        return playListTable;
    }

}
