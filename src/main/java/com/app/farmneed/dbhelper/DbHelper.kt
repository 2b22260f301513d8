/*
 * An SQLiteOpenHelper for a database at schema version 1, with empty create and upgrade hooks.
 */
package com.app.farmneed.dbhelper

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.app.farmneed.AppConstants

/**
 * The second local database (AppConstants.DB_NAME). It holds no tables yet, and the file is only
 * created when something opens it.
 */
class DbHelper(context: Context) : SQLiteOpenHelper(context, AppConstants.DB_NAME, null, 1) {

    /**
     * Left empty, so opening the database creates the file with no app tables.
     */
    override fun onCreate(db: SQLiteDatabase?) {
    }

    /**
     * Called only after the version passed above rises past 1. Nothing is migrated.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }
}
