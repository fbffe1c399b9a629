/*
 * Keeps one local SQLite database named runrecord behind a lazily created singleton. getInstance
 * builds the wrapper with the application context, openSQLiteDatabase hands out a writable handle
 * cached in a static field, and closeSQLiteDatabase closes that handle and the helper. The inner
 * helper creates the network flow, visit log and user setting tables on a fresh install and adds
 * the missing ones on upgrade, so new and upgraded installs end with the same three tables.
 * Callers should fetch the handle through openSQLiteDatabase each time rather than keep it, since
 * a close nulls the cache and the next open reopens it.
 */
package com.zenvotec.crm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvotec.crm.CrmApplication;
import com.zenvotec.framework.debug.YXLog;

public class RunRecordDatabase {
    private static String TAG = RunRecordDatabase.class.getSimpleName();

    /**
     * 数据库名称
     */
    public static final String DATABASE_NAME = "runrecord";

    /**
     * Shared handle returned by openSQLiteDatabase; being static it is shared by every instance,
     * and closeSQLiteDatabase resets it to null.
     */
    private static SQLiteDatabase mSQLiteDatabase = null;
    private static RunRecordDatabase mInstance = null;
    /**
     * Built in the constructor and set to null by closeSQLiteDatabase; openSQLiteDatabase rebuilds
     * it when it is null.
     */
    private DatabaseHelper mDatabaseHelper = null;
    /**
     * Schema version handed to SQLiteOpenHelper; raising it makes onUpgrade run with the stored
     * version, so each new value needs a matching case there.
     */
    private final int DATABASE_VER = 3;
    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(CrmApplication context) {
            super(context, DATABASE_NAME, null, DATABASE_VER);
        }

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VER);
        }

        /**
         * 初新建数据表
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each statement uses IF NOT EXISTS, so an already existing table is left untouched
            // instead of raising an error.
            StringBuilder builder = new StringBuilder();

            // 创建流量表
            builder.append("CREATE TABLE ");
            builder.append(" IF NOT EXISTS ");
            builder.append("table_network_flow");
            builder.append(" (");
            builder.append("_id").append(" INTEGER PRIMARY KEY,");
            builder.append("date").append(" TEXT,");
            builder.append("begin_time").append(" TEXT,");
            builder.append("end_time").append(" TEXT,");
            builder.append("flow_bytes").append(" INTEGER,");
            builder.append("net_type").append(" INTEGER");
            builder.append(")");

            db.execSQL(builder.toString());

            //创建拜访流水表数据库
            builder = new StringBuilder();
            builder.append("CREATE TABLE ");
            builder.append(" IF NOT EXISTS ");
            builder.append("table_vist_log");
            builder.append(" (");
            builder.append("_id").append(" INTEGER PRIMARY KEY,");
            builder.append("userid").append(" INTEGER,");
            builder.append("date").append(" TEXT,");
            builder.append("committime").append(" TEXT,");
            builder.append("highlight").append(" TEXT,");
            builder.append("problem").append(" TEXT,");
            builder.append("remark").append(" TEXT");
            builder.append(")");

            db.execSQL(builder.toString());

            //创建用户设置表
            builder = new StringBuilder();
            builder.append("CREATE TABLE ");
            builder.append(" IF NOT EXISTS ");
            builder.append("table_user_setting");
            builder.append(" (");
            builder.append("_id").append(" INTEGER PRIMARY KEY,");
            builder.append("keyStr").append(" TEXT,");
            builder.append("valueStr").append(" TEXT,");
            builder.append("type").append(" INTEGER");
            builder.append(")");

            db.execSQL(builder.toString());
        }
        /**
         * 数据库版本升级
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
            StringBuilder builder = new StringBuilder();
            // The cases have no break, so a stored version runs its own step and every later one:
            // from version 1 both the visit log and user setting tables are created, from version
            // 2 only the user setting table, and any other version reaches default and changes
            // nothing.
            switch (oldVer) {
                case 1:
                    //创建拜访流水表数据库
                    builder = new StringBuilder();
                    builder.append("CREATE TABLE ");
                    builder.append(" IF NOT EXISTS ");
                    builder.append("table_vist_log");
                    builder.append(" (");
                    builder.append("_id").append(" INTEGER PRIMARY KEY,");
                    builder.append("userid").append(" INTEGER,");
                    builder.append("date").append(" TEXT,");
                    builder.append("committime").append(" TEXT,");
                    builder.append("highlight").append(" TEXT,");
                    builder.append("problem").append(" TEXT,");
                    builder.append("remark").append(" TEXT");
                    builder.append(")");

                    db.execSQL(builder.toString());
                case 2:
                    //创建用户设置表
                    builder = new StringBuilder();
                    builder.append("CREATE TABLE ");
                    builder.append(" IF NOT EXISTS ");
                    builder.append("table_user_setting");
                    builder.append(" (");
                    builder.append("_id").append(" INTEGER PRIMARY KEY,");
                    builder.append("keyStr").append(" TEXT,");
                    builder.append("valueStr").append(" TEXT,");
                    builder.append("type").append(" INTEGER");
                    builder.append(")");

                    db.execSQL(builder.toString());
                default:
                    break;
            }
        }
        @Override
        public synchronized SQLiteDatabase getWritableDatabase() {
            return super.getWritableDatabase();
        }
        @Override
        public synchronized SQLiteDatabase getReadableDatabase() {
            return super.getReadableDatabase();
        }

        @Override
        public synchronized void close() {
            super.close();
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }
    }

    private RunRecordDatabase(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
    }

    /**
     * 实例化RunRecordDatabase
     * @return RunRecordDatabase
     */
    public static RunRecordDatabase getInstance() {
        // Created on first call with the application context, so the instance does not hold on to
        // any activity.
        if (mInstance == null) {
            Context context = CrmApplication.getApp();
            mInstance = new RunRecordDatabase(context);
        }
        return mInstance;
    }

    /**
     * 打开数据库
     *
     * @return SQLiteDatabase
     */
    public SQLiteDatabase openSQLiteDatabase() {
        // Opens again when nothing is cached or the cached handle has been closed.
        if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
            YXLog.v(TAG, "open SQLiteDatabase");
            // closeSQLiteDatabase leaves the helper null, so it is rebuilt here before opening.
            if (mDatabaseHelper == null) {
                mDatabaseHelper = new DatabaseHelper(CrmApplication.getApp());
            }
            // On failure the trace is printed and the cached field is returned as it was, which
            // can be null or a closed handle, so callers must check the result.
            try {
                mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return mSQLiteDatabase;
    }

    /**
     * 关闭数据库
     */
    public void closeSQLiteDatabase() {
        // The handle is closed before the helper and both are nulled, so the next
        // openSQLiteDatabase starts from scratch.
        if (mSQLiteDatabase != null && mSQLiteDatabase.isOpen()) {
            mSQLiteDatabase.close();
            mSQLiteDatabase = null;
        }

        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
            mDatabaseHelper = null;
        }

        // Asks SQLite to free memory it holds but no longer needs once the database is closed.
        SQLiteDatabase.releaseMemory();
    }
}
