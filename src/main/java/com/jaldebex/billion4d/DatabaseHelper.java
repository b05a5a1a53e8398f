/*
 * Creates and keeps up the app's local SQLite schema through SQLiteOpenHelper. It builds six
 * tables (games, draw results, special draws, favourite numbers, the per-favourite breakdown and a
 * runtime date) and three indexes. The same statements run on first creation and on every version
 * change. Because each one uses IF NOT EXISTS, tables that already exist are kept as they are,
 * schema and rows alike.
 */
package com.jaldebex.billion4d;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";

    private static final String DATABASE_NAME = "Server10012.db";

    public DatabaseHelper(Context context) {
        // Version 33 is passed to SQLiteOpenHelper, and raising it makes existing installs go
        // through onUpgrade. The null factory means default cursors are used.
        super(context, DATABASE_NAME, null, 33);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        HelperFunction.log(TAG, "Creating tables.....");
        // Declaring 'rowid' as INTEGER PRIMARY KEY makes it an alias of SQLite's built-in rowid.
        // The defaults let inserts that omit a column still satisfy NOT NULL, as FragmentGame's
        // insert does for rowid.
        String newTableQueryString = "CREATE TABLE IF NOT EXISTS 'game' ('rowid' INTEGER PRIMARY KEY NOT NULL, 'gameid' INTEGER NOT NULL DEFAULT (0), 'texten' TEXT NOT NULL DEFAULT (''), 'textch' TEXT NOT NULL DEFAULT (''), 'ordering' INTEGER NOT NULL DEFAULT (0), 'status' INTEGER NOT NULL DEFAULT (0), 'offable' INTEGER NOT NULL DEFAULT (0))";
        HelperFunction.log(TAG, newTableQueryString);
        db.execSQL(newTableQueryString);
        newTableQueryString = "create index if not exists 'game_1' on 'game' (gameid)";
        HelperFunction.log(TAG, newTableQueryString);
        db.execSQL(newTableQueryString);
        newTableQueryString = "CREATE TABLE IF NOT EXISTS 'results' ('rowid' INTEGER PRIMARY KEY NOT NULL, 'gameid' INTEGER NOT NULL DEFAULT (0), 'drawdate' TEXT NOT NULL DEFAULT (''), 'result' TEXT NOT NULL DEFAULT (''))";
        HelperFunction.log(TAG, newTableQueryString);
        db.execSQL(newTableQueryString);
        // Composite index, so lookups by gameid alone or by gameid plus drawdate can use it.
        newTableQueryString = "create index if not exists 'results_1' on 'results' (gameid, drawdate)";
        HelperFunction.log(TAG, newTableQueryString);
        db.execSQL(newTableQueryString);
        newTableQueryString = "CREATE TABLE IF NOT EXISTS 'specialdraw' ('rowid' INTEGER PRIMARY KEY NOT NULL, 'draw' TEXT NOT NULL DEFAULT (''))";
        HelperFunction.log(TAG, newTableQueryString);
        db.execSQL(newTableQueryString);
        newTableQueryString = "CREATE TABLE IF NOT EXISTS 'favoritenumber' ('rowid' INTEGER PRIMARY KEY NOT NULL, 'number' TEXT NOT NULL DEFAULT (''), 'box' INTEGER NOT NULL DEFAULT (0))";
        HelperFunction.log(TAG, newTableQueryString);
        db.execSQL(newTableQueryString);
        // fnid holds the rowid of the favoritenumber row this entry was expanded from;
        // FragmentFavorites writes it on insert and deletes by it.
        newTableQueryString = "CREATE TABLE IF NOT EXISTS 'favoritenumber_breakdown' ('rowid' INTEGER PRIMARY KEY NOT NULL, 'number' TEXT NOT NULL DEFAULT (''), 'fnid' INTEGER NOT NULL DEFAULT (0))";
        HelperFunction.log(TAG, newTableQueryString);
        db.execSQL(newTableQueryString);
        newTableQueryString = "create index if not exists 'favoritenumber_breakdown_1' on 'favoritenumber_breakdown' (fnid)";
        HelperFunction.log(TAG, newTableQueryString);
        db.execSQL(newTableQueryString);
        newTableQueryString = "CREATE TABLE IF NOT EXISTS 'runtime' ('rowid' INTEGER PRIMARY KEY NOT NULL, 'date' TEXT NOT NULL DEFAULT (''))";
        HelperFunction.log(TAG, newTableQueryString);
        db.execSQL(newTableQueryString);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-running onCreate only adds tables or indexes that are missing, since every statement
        // is IF NOT EXISTS.
        onCreate(db);
    }
}
