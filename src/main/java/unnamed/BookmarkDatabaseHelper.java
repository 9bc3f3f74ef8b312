/*
 * Opens or creates bookmarks.db at schema version 1, with a bookmarks table that holds lat, lon,
 * zoom and title per row. COLUMNS gives the order in which queries return these columns.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class BookmarkDatabaseHelper extends SQLiteOpenHelper {
	public static final String COLUMNS[] = { "_id", "lat", "lon", "zoom",
			"title" };

	public BookmarkDatabaseHelper(Context context) {
		super(context, "bookmarks.db", null, 1);
	}

	public final void onCreate(SQLiteDatabase db) {
		// "if not exists" makes this statement do nothing when the table is already present.
		db.execSQL("create table if not exists bookmarks(_id integer primary key autoincrement not null, lat real,lon real, zoom real, title text);");
	}

	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
	}
}
