/*
 * Opens a local SQLite store for bookmarks with one table, in which each row is an auto-numbered
 * id plus an article number.
 */
package lsrc.mv.maldivespenalcode.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookmarkDb extends SQLiteOpenHelper {


    private static final String
            DB_NAME = "PenalBookmarks",
            TABLE_BOOKMARKS = "bookmarks";
    /**
     * onUpgrade is empty, so raising this value leaves the existing table and its rows as they
     * are.
     */
    private static final int DB_VERSION = 1;

    public BookmarkDb(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The table is dropped first, so creation always starts from the empty two-column schema.
        String drop = "DROP TABLE IF EXISTS " + TABLE_BOOKMARKS + ";";
        sqLiteDatabase.execSQL(drop);
        sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_BOOKMARKS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, article_number INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
