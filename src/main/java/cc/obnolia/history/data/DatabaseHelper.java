/*
 * Creates and upgrades the SQLite database that holds a single history table of download records.
 * Each record has name, url, path, size, type, direction, status, isRanges and date. An upgrade
 * drops the table and builds it again empty, so raising DATABASE_VERSION discards every stored
 * row.
 */
package cc.obnolia.history.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {

	public static String DATABASE_NAME = "historydatabases.db";
	public static int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public final void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE history"
				+ "( _id integer PRIMARY KEY autoincrement," + "name varchar(100) ,url varchar(1024) ,path varchar(1024) ,size integer "
				+ ",type int(2) ,direction int(2) ,status int(2) ,isRanges int(1) ,date integer "
				+ " ) ";
		db.execSQL(sql);
	}

	public final void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql="DROP TABLE IF EXISTS history;";       
		db.execSQL(sql);
		onCreate(db);
	}
}
