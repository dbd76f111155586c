/*
 * Stores history rows (id, name, time) in the history table through static helpers that each open
 * the shared sqldb handle, do one operation and close it again. Because every method closes the
 * handle before returning, no Cursor or database reference outlives a call, and callers never need
 * to call openTools or closeTools themselves.
 */
package com.bralemex.canteen.canteenuser.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bralemex.canteen.canteenuser.bean.HistoryBean;

import java.util.ArrayList;
import java.util.List;

public class DBTool {
    /**
     * Shared handle; non-null only between an openTools call and the matching closeTools.
     */
    private static SQLiteDatabase sqldb;


    /**
     * 查询
     *
     * @return 所有数据的list集合
     */
    public static List<HistoryBean> query(Context context) {
        openTools(context);
        // A null projection returns all columns; the positional reads below take index 0 as id, 1
        // as name and 2 as time. Rows come back ordered by time descending, compared as the stored
        // values.
        Cursor c = sqldb.query("history", null, null, null, null, null, "time desc");
        List<HistoryBean> data = new ArrayList<HistoryBean>();
        while (c.moveToNext()) {
            HistoryBean message = new HistoryBean();
            message.history_id = c.getLong(0);
            message.history_name = c.getString(1);
            message.history_time = c.getString(2);
            data.add(message);
        }
        // The cursor is closed before closeTools so it is released before its database.
        c.close();
        closeTools(context);
        return data;
    }

    /**
     * 删除一条数据
     *
     * @param id
     * @return 被删除的行数
     */
    public static long deleteOne(Context context, long id) {
        openTools(context);

        // Returns 0 when no row has that id.
        long rows = sqldb.delete("history", "_id=" + id, null);

        closeTools(context);
        return rows;
    }


    /**
     * 更新一条数据
     *
     * @param id
     */
    public static void updateOne(Context context, long id, HistoryBean message) {
        openTools(context);
        ContentValues cv = new ContentValues();

        cv.put("name", message.history_name);
        cv.put("time", message.history_time);
        // Rows are matched on _id only; if none matches nothing changes, and the count returned by
        // update is discarded.
        sqldb.update("history", cv, "_id=" + id, null);
        closeTools(context);

    }


    /**
     * 插入数据
     *
     * @return 新插入行的ID，失败时为-1
     */
    public static long insert(Context context, HistoryBean message) {
        openTools(context);
        ContentValues valuse = new ContentValues();
        valuse.put("name", message.history_name);
        valuse.put("time", message.history_time);

        long rows = sqldb.insert("history", null, valuse);

        closeTools(context);
        return rows;
    }

    /**
     * 删除表里面的所有数据
     */
    public static void clear(Context context, String table) {
        openTools(context);
        // A null where clause deletes every row of whichever table is named, not just history.
        sqldb.delete(table, null, null);
        closeTools(context);
    }

    public static void openTools(Context context) {
        if (sqldb == null) {
            // Opened once and reused until closeTools nulls it, so a later call reopens a fresh
            // handle.
            sqldb = new HistoryOpenHelper(context).getReadableDatabase();
        }
    }

    public static void closeTools(Context context) {
        if (sqldb != null) {
            sqldb.close();
            sqldb = null;
        }
    }
}
