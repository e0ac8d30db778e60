/*
 * Opens download.db at schema version 1 and builds the record table only when the database is
 * first created; SqliteBase makes a new helper for each call.
 */
package com.ixbefen.luokedownload.sqliteData;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download records database: one table, datatable, whose columns are FinishDataBase's fields.
 */
public class Sqlite extends SQLiteOpenHelper {

    public static final String TABLE = "datatable";

    public Sqlite(Context context) {
        super(context, "download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id keeps rising, so SqliteBase's sort by id gives insertion order;
        // name has no unique rule, so two rows may share a name.
        db.execSQL("create table " + TABLE + " (id integer primary key autoincrement, torrenPath text, path text,"
                + " saveIndex integer, name text, source text, size integer, downloadedSize integer, speed integer,"
                + " task integer, state integer, link text, magnetLink text, progress integer, errorCount integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
