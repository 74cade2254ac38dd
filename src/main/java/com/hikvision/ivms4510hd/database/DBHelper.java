/*
 * Creates the SQLite file that backs the LED-area store, at schema version 1. A single ledarea
 * table is made the first time the file is created.
 */
package com.hikvision.ivms4510hd.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        // No cursor factory is used. Because the version is 1, onUpgrade is reached only when this
        // number is raised.
        super(context, "ivms4510.hik", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    private static boolean createTable(SQLiteDatabase db) {
        boolean succ = false;
        String sql =
                "CREATE TABLE ledarea (" +
                        "nID INTEGER primary key autoincrement, " +
                        "chDeviceSerialNo text not null, " +
                        "nVideoWallNo INTEGER, " +
                        "nSplitMode INTEGER, " +
                        "nSplitRow INTEGER, nSplitColumn INTEGER, " +
                        "nStartIndexX INTEGER, nStartIndexY INTEGER, " +
                        "nSpanCountX INTEGER, nSpanCountY INTEGER, " +
                        "nReserve1 INTEGER, nReserve2 INTEGER, nReserve3 INTEGER, " +
                        "chReserve1 text, " +
                        "chReserve2 text, " +
                        "chReserve3 text " +
                        ");";
        // A failed CREATE is printed and reported as false. onCreate ignores that result, so
        // opening the database still goes ahead.
        try {
            db.execSQL(sql); succ = true;
        } catch (Exception e) {
            succ = false;
            e.printStackTrace();
        }
        return succ;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
