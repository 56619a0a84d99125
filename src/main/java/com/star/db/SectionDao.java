/*
 * Reads and writes Section rows in the sectiondata table of the cartoon.db SQLite database. The
 * constructor opens a writable database through SectionDbHelper and keeps it open until close(),
 * so the query methods need a DAO that has not been closed. Rows map to Section through the
 * columns id, sectioninfo and sectionsoccer.
 */
package com.star.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.star.sprite.Section;

import java.util.ArrayList;

public final class SectionDao {

	private Context context = null;
	private SQLiteDatabase database = null;
	private SectionDbHelper dbHelper = null;

	public SectionDao(Context context) {
		this.context = context;
		dbHelper = new SectionDbHelper(this.context, "cartoon.db");
		database = dbHelper.getWritableDatabase();
		dbHelper.onOpen(database);
	}

	public final void close() {
		database.close();
		dbHelper.close();
	}

	public final ArrayList getAllSections() {
		ArrayList result = new ArrayList();
		String sql = "select * from sectiondata";
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			// Returns an empty list when the table has no rows.
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			String info = cursor.getString(cursor.getColumnIndex("sectioninfo"));
			int sectionScore = cursor.getInt(cursor.getColumnIndex("sectionsoccer"));

			Section section = new Section(id, info, sectionScore);
			result.add(section);
		}
		cursor.close();
		return result;
	}

	public final Section getSection(int id) {
		// Returns null when no row matches or the query throws; only the first matching row is
		// used.
		String sql = "select * from sectiondata where id='" + id + "'";
		try {
			Cursor cursor = database.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				String info = cursor.getString(cursor.getColumnIndex("sectioninfo"));
				int sectionScore = cursor.getInt(cursor.getColumnIndex("sectionsoccer"));

				Section section = new Section(id, info, sectionScore);
				cursor.close();
				return section;
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * The Section's id is not put, so SQLite assigns the integer primary key itself; failures are
	 * only printed.
	 */
	public final void insertSection(Section s) {
		try {
			ContentValues cv = new ContentValues();

			String info = s.getInfo();
			int score = s.getScore();

			cv.put("sectioninfo", info);
			cv.put("sectionsoccer", score);
			database.insert("sectiondata", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
