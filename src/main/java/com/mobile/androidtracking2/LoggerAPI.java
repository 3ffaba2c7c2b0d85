/*
 * Keeps outgoing messages in the SQLite table named by ConstantValue.LOG_TABLE, in the database
 * file named by SwitchPackage.dbNAME. Each row holds a text id, the message, and an integer
 * send-complete flag. Callers must call openWrite or openRead first, because every query uses the
 * db field, which stays null until one of them runs; close releases it. Rows are read oldest first
 * by _id, or all at once, and are removed by id list or all together. Every step also writes a
 * trace line through LogFile.
 */
package com.mobile.androidtracking2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import midetec.project.nostra.SwitchPackage;

import java.util.ArrayList;

public class LoggerAPI {

    /**
     * Shared by every query method, and null until openWrite or openRead is called.
     */
    private SQLiteDatabase db;
    private SQLiteOpenHelper dbh;
    private LogFile _log = new LogFile();

    public LoggerAPI(Context ctx) {
        // Version 1: onCreate runs SQL_CREATE only when the database file is first made. onUpgrade
        // does nothing, so raising the version would not change the schema.
        dbh = new SQLiteOpenHelper(ctx,
                SwitchPackage.dbNAME, null,
                1) {
            public void onCreate(SQLiteDatabase _db) {
                _db.execSQL(SQL_CREATE);
            }

            public void onUpgrade(SQLiteDatabase _db, int _ov, int _nv) {
            }
        };
    }

    public LoggerAPI openWrite() throws SQLException {
        // A handle that is already open is reused as is, so calling openWrite after openRead keeps
        // the handle that openRead got.
        if (db == null || !db.isOpen())
            db = dbh.getWritableDatabase();
        return this;
    }

    public LoggerAPI openRead() throws SQLException {
        if (db == null || !db.isOpen())
            db = dbh.getReadableDatabase();

        return this;
    }

    public void close() {
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * _id is the primary key, so a duplicate id is rejected. Being text, it sorts as text: "10"
     * comes before "9" unless all ids have the same length.
     */
    private static String SQL_CREATE = "CREATE TABLE if not exists "
            + ConstantValue.LOG_TABLE + "(_id VARCHAR(12) PRIMARY KEY NOT NULL, "
            + ConstantValue.COL_MESSAGE + " TEXT, "
            + ConstantValue.COL_FLAG_SEND_COMPLETE + " INTEGER" + ");";

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 when the row is rejected (for example a
     * duplicate id). The 0 default is returned only when a SQLiteException escapes insert.
     */
    public long insertTableLogger(String id, String message, int cekSend) {
        long inId = 0;
        try {
            ContentValues val = new ContentValues();
            val.put(ConstantValue.COL_ID, id);
            val.put(ConstantValue.COL_MESSAGE, message);
            val.put(ConstantValue.COL_FLAG_SEND_COMPLETE, cekSend);

            _log.WriteLog("insertTableLogger LoggerAPI : Insert _id = " + id);
            inId = db.insert(ConstantValue.LOG_TABLE, null, val);
        } catch (SQLiteException e) {
            _log.WriteLog("insertTableLogger LoggerAPI : Exception = " + e.getMessage());
        }
        return inId;
    }

    public int getNumAllRow() {
        int iRow = 0;
        String[] proj = {ConstantValue.COL_ID, ConstantValue.COL_MESSAGE, ConstantValue.COL_FLAG_SEND_COMPLETE};
        // Only the row count is used; the cursor is closed once it is read.
        Cursor cs = db.query(
                false, ConstantValue.LOG_TABLE, proj, null, null, null, null, null, null);
        // The count is the number of rows in the whole table, since the query has no selection.
        iRow = cs.getCount();
        cs.close();
        _log.WriteLog("getNumAllRow LoggerAPI : All Num Row = "+iRow);
        return iRow;
    }

    public ArrayList<Logger> getRowInTableLogger(int numRow) {
        ArrayList<Logger> al = new ArrayList<Logger>();
        try {
            // numRow is pasted into LIMIT: 10 gives up to ten rows with the smallest _id values, 0
            // gives none, and in SQLite a negative limit means no limit.
            String strSql = "SELECT * FROM LogSentData ORDER BY _id LIMIT "+numRow+";";
            _log.WriteLog("getRowInTableLogger LoggerAPI : SQL Get Row In Logger = "+strSql);
            Cursor cs = db.rawQuery(strSql,null);
            _log.WriteLog("getRowInTableLogger LoggerAPI : NumRow of Get Limit = "+cs.getCount());

            while (cs.moveToNext()) {
                al.add(new Logger(cs.getString(0), cs.getString(1), cs.getInt(2)));
            }
            cs.close();
            _log.WriteLog("getRowInTableLogger LoggerAPI : NumRowLog for sent = "+al.size());
        } catch (Exception e) {
            _log.WriteLog("getRowInTableLogger LoggerAPI : Exception = "+e.getMessage());
        }
        return al;
    }

    public ArrayList<Logger> getAllRowLogger() {
        String[] proj = {ConstantValue.COL_ID, ConstantValue.COL_MESSAGE, ConstantValue.COL_FLAG_SEND_COMPLETE};
        // There is no ORDER BY, so row order is whatever SQLite returns. Unlike
        // getRowInTableLogger, exceptions here are not caught.
        Cursor cs = db.query(false, ConstantValue.LOG_TABLE, proj, null, null, null, null, null, null);
        _log.WriteLog("getAllRowLogger LoggerAPI : All NumRow of Log = "+cs.getCount());

        ArrayList<Logger> al = new ArrayList<Logger>();
        while (cs.moveToNext()) {
            al.add(new Logger(cs.getString(0), cs.getString(1), cs.getInt(2)));
        }
        cs.close();
        _log.WriteLog("getRowInTableLogger LoggerAPI : AllNumRowLog for sent = "+al.size());

        return al;
    }

    public Logger findFirstLogger() {
        String strSql = "SELECT * FROM LogSentData ORDER BY _id LIMIT 1;";
        _log.WriteLog("findFirstLogger LoggerAPI : SQL Get First Row In Logger = "+strSql);
        Cursor cs = db.rawQuery(strSql, null);
        _log.WriteLog("findFirstLogger LoggerAPI : NumRow of FirstRow = "+cs.getCount());
        // Returns null when the table is empty.
        Logger first = (cs.moveToFirst()) ? new Logger(cs.getString(0), cs.getString(1), cs.getInt(2)) : null;
        cs.close();
        return first;
    }

    public boolean delete(String id) {
        boolean resDelete = false ;
        try {
            _log.WriteLog("delete LoggerAPI : Delete ID = "+id);
            // id is placed verbatim inside IN (...), so it must already be SQL literal text, such
            // as "'001','002'" to delete two rows.
            String strSql = "DELETE FROM LogSentData WHERE _id in (" +id+");";
            _log.WriteLog("delete LoggerAPI :  SQL Delete = "+strSql);
            db.execSQL(strSql);

            // True means execSQL did not throw, even when no row matched.
            resDelete = true ;
        } catch (Exception e) {
            _log.WriteLog("delete LoggerAPI : Exception = "+e.getMessage());
        }
        return resDelete;
    }

    public boolean deleteAllRow(){
        boolean resDelete = false ;
        try{
            // A null where-clause removes every row but keeps the table.
            db.delete(ConstantValue.LOG_TABLE,null,null);
            resDelete = true	;
        }catch(Exception e){
            _log.WriteLog("delete All LoggerAPI : Exception = "+e.getMessage());
        }
        return resDelete;
    }
}
