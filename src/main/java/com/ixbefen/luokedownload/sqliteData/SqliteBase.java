/*
 * Each database call here builds its own Sqlite helper, runs one query or statement and closes the
 * database before returning, so no connection outlives a call. Updates and deletes match with a
 * bound name = ? argument. The name must equal the column exactly, and % or _ count as plain
 * characters. Every row with that name is touched, and an unknown name changes nothing. Reads go
 * through read, which copies each column of a cursor row into a FinishDataBase.
 */
package com.ixbefen.luokedownload.sqliteData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixbefen.luokedownload.app.LjjApp;
import com.ixbefen.luokedownload.widget.FinishDataBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Static reads and writes of the datatable records. Rows are found by exact name; the calls
 * without a Context use LjjApp.getContext().
 */
public class SqliteBase {

    /*
     所有记录，按插入顺序; opened through the application context, so a caller without one works
     */
    public static List<FinishDataBase> record(Context context) {
        List<FinishDataBase> list = new ArrayList<>();
        SQLiteDatabase db = new Sqlite(LjjApp.getContext()).getReadableDatabase();
        // Sorting on id returns rows in insertion order; an empty table gives an empty list, not
        // null.
        Cursor cursor = db.query(Sqlite.TABLE, null, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            list.add(read(cursor));
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * The first row with this name, or null when there is none.
     */
    public static FinishDataBase recordNamed(String name) {
        FinishDataBase base = null;
        SQLiteDatabase db = new Sqlite(LjjApp.getContext()).getReadableDatabase();
        // The limit of 1 with the id sort picks the oldest row when names repeat.
        Cursor cursor = db.query(Sqlite.TABLE, null, "name = ?", new String[]{name}, null, null, "id", "1");
        if (cursor.moveToFirst()) {
            base = read(cursor);
        }
        cursor.close();
        db.close();
        return base;
    }

    /**
     * magnetLink and progress are not set here, so a new row holds NULL in both columns.
     */
    public static void insert(String torrenPath, String path, int saveIndex, String name, String source, long size,
                              long downloadedSize, long speed, int state, long task, String link, int errorCount,
                              Context context) {
        ContentValues values = new ContentValues();
        values.put("torrenPath", torrenPath);
        values.put("path", path);
        values.put("saveIndex", saveIndex);
        values.put("name", name);
        values.put("source", source);
        values.put("size", size);
        values.put("downloadedSize", downloadedSize);
        values.put("speed", speed);
        values.put("state", state);
        values.put("task", task);
        values.put("link", link);
        values.put("errorCount", errorCount);
        // Unlike the other calls, insert opens the database with the caller's context.
        SQLiteDatabase db = new Sqlite(context).getWritableDatabase();
        db.insert(Sqlite.TABLE, null, values);
        db.close();
    }

    //更新引擎报告的进度
    public static void conver(int state, long size, long downloadedSize, long speed, long task, String name) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("size", size);
        values.put("downloadedSize", downloadedSize);
        values.put("speed", speed);
        values.put("task", task);
        // Path, source, link and errorCount of the row are left as they were.
        update(values, name);
    }

    /**
     * Sets only state and speed; sizes, task and errorCount stay as stored.
     */
    public static void converNamed(int state, long speed, String name) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("speed", speed);
        update(values, name);
    }

    /**
     * Stores a new task id together with its state.
     */
    public static void converTaskId(long task, int state, String name) {
        ContentValues values = new ContentValues();
        values.put("task", task);
        values.put("state", state);
        update(values, name);
    }

    public static void converErrorCount(int errorCount, String name) {
        ContentValues values = new ContentValues();
        values.put("errorCount", errorCount);
        update(values, name);
    }

    public static void deliteSqlite(String name) {
        SQLiteDatabase db = new Sqlite(LjjApp.getContext()).getWritableDatabase();
        db.delete(Sqlite.TABLE, "name = ?", new String[]{name});
        db.close();
    }

    /**
     * Searches the given list in memory, not the table; rows with a null name never match, and a
     * null name argument finds nothing.
     */
    public static boolean isExist(List<FinishDataBase> list, String name) {
        for (FinishDataBase base : list) {
            if (base.name != null && base.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The number of changed rows is not returned, so a name that matches no row goes unnoticed.
     */
    private static void update(ContentValues values, String name) {
        SQLiteDatabase db = new Sqlite(LjjApp.getContext()).getWritableDatabase();
        db.update(Sqlite.TABLE, values, "name = ?", new String[]{name});
        db.close();
    }

    /**
     * getColumnIndexOrThrow makes a cursor lacking any of these fifteen columns throw rather than
     * read a wrong column.
     */
    private static FinishDataBase read(Cursor cursor) {
        FinishDataBase base = new FinishDataBase();
        base.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        base.torrenPath = cursor.getString(cursor.getColumnIndexOrThrow("torrenPath"));
        base.path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
        base.saveIndex = cursor.getInt(cursor.getColumnIndexOrThrow("saveIndex"));
        base.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        base.source = cursor.getString(cursor.getColumnIndexOrThrow("source"));
        base.size = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
        base.downloadedSize = cursor.getLong(cursor.getColumnIndexOrThrow("downloadedSize"));
        base.speed = cursor.getLong(cursor.getColumnIndexOrThrow("speed"));
        base.task = cursor.getLong(cursor.getColumnIndexOrThrow("task"));
        base.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
        base.link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        base.magnetLink = cursor.getString(cursor.getColumnIndexOrThrow("magnetLink"));
        base.progress = cursor.getInt(cursor.getColumnIndexOrThrow("progress"));
        base.errorCount = cursor.getInt(cursor.getColumnIndexOrThrow("errorCount"));
        return base;
    }
}
