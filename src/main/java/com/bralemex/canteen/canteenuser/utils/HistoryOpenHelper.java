/*
 * Opens history.db and creates the history table for search entries on first use.
 */
package com.bralemex.canteen.canteenuser.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 搜索历史数据库，DBTool读写history表
 */
public class HistoryOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "history.db";
    private static final int DB_VERSION = 1;

    public HistoryOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //列顺序: _id, name, time(yyyyMMddHHmmss)
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version bump drops the table and recreates it empty, so raising DB_VERSION discards
        // all stored search history.
        db.execSQL("DROP TABLE IF EXISTS history");
        onCreate(db);
    }
}
