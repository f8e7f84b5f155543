/*
 * Stores orders in one SQLite table. getInstance keeps a single helper on the application context,
 * the table is created when the database is first opened, and insertPayData writes a row keyed by
 * order number with the current time.
 */
package com.weltaria.pay;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The orders handed to the store's pay, kept in the app's SQLite database.
 */
public class PaySqliteHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "dbt_pay.db";
    public static final String TABLE = "pay_data";
    private static PaySqliteHelper instance;

    private PaySqliteHelper(Context context) {
        // Schema version 1, so onUpgrade is not reached while the version stays 1.
        super(context, DB_NAME, null, 1);
    }

    public static synchronized PaySqliteHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PaySqliteHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // order_num is the primary key; create_time holds milliseconds since the epoch.
        db.execSQL("CREATE TABLE " + TABLE + " (order_num TEXT PRIMARY KEY, plt_order_num TEXT, product_id TEXT,"
                + " product_desc TEXT, product_price REAL, create_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertPayData(PayData data) {
        ContentValues values = new ContentValues();
        values.put("order_num", data.orderNum);
        values.put("plt_order_num", data.pltOrderNum);
        values.put("product_id", data.productId);
        values.put("product_desc", data.productDesc);
        values.put("product_price", data.productPrice);
        values.put("create_time", System.currentTimeMillis());
        // The first call opens or creates the database, running onCreate. With CONFLICT_REPLACE,
        // inserting the same order number again replaces the old row, including its create_time.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
