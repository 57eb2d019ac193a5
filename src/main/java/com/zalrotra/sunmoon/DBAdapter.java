/*
 * Holds a SQLiteOpenHelper subclass for a version-1 database whose create step builds nothing and
 * whose upgrade step drops tblEvents and then reruns that create step.
 */
package com.zalrotra.sunmoon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {
    /**
     * Database helper class that extends SQLiteOpenHelper
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        @Override
        public final void onCreate(SQLiteDatabase db) {
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("DBAdapter", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // IF EXISTS keeps the drop from failing when the table is absent; onCreate then runs
            // on the same connection.
            db.execSQL("DROP TABLE IF EXISTS tblEvents");
            onCreate(db);
        }

        protected DatabaseHelper() {
            super((Context) null, (String) null, 1, new SQLiteDatabase.OpenParams.Builder().build());
        }
    }
}
