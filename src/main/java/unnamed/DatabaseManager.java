/*
 * Keeps one shared, writable SQLite database that is opened lazily on first use. On first creation
 * its helper creates the playlist, playlist-song and video tables. Callers get the handle from
 * getDatabase and may wrap writes in beginTransaction and commitTransaction, which act on that
 * same static handle.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager {

    static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, "vData", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            PlaylistTable.createTable(db);
            PlaylistSongTable.createTable(db);
            VideoDao.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }

    private static SQLiteOpenHelper dbHelper;
    /**
     * Shared by every caller. getDatabase reopens it when it is null or closed, and it stays null
     * if opening throws.
     */
    private static SQLiteDatabase database;

    public synchronized static SQLiteDatabase getDatabase(Context context) {
        if (database == null || !database.isOpen()) {
            try {
                dbHelper = new DatabaseHelper(context);
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return database;
    }


    /**
     * Does nothing until getDatabase has opened the database, so call getDatabase first.
     */
    public static void beginTransaction() {
        if (database != null && database.isOpen()) {
            database.beginTransaction();
        }
    }

    public static void commitTransaction() {
        if (database != null && database.isOpen()) {
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

}
