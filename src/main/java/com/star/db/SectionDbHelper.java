/*
 * Opens the named database at schema version 1; onCreate makes the sectiondata table with an
 * integer id key, a text info column and an integer score, and onUpgrade does nothing.
 */
package com.star.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SectionDbHelper extends SQLiteOpenHelper {

	private String createSql = " create table if not exists sectiondata(id integer primary key,sectioninfo varchar,sectionsoccer integer)";

	public SectionDbHelper(Context context, String dbName) {
		super(context, dbName, null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL(createSql);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
