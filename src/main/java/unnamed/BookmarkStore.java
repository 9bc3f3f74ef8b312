/*
 * Gives access to saved bookmarks. open must run first to set the database field, then
 * queryBookmarks returns every row sorted by title, and close releases the helper while the
 * database is open.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public final class BookmarkStore {
	public SQLiteDatabase database;
	private BookmarkDatabaseHelper helper;

	public BookmarkStore(Context context) {
		this.helper = new BookmarkDatabaseHelper(context);
	}

	public final void open() throws SQLiteException {
		this.database = this.helper.getWritableDatabase();
	}

	public final void close() {
		if ((this.database != null) && (this.database.isOpen())) {
			this.helper.close();
		}
	}

	/**
	 * The cursor comes back positioned on the first row, or past the end if the table is empty. It
	 * is not closed here, so the caller owns it.
	 */
	public final Cursor queryBookmarks() {
		Cursor cursor = this.database.query("bookmarks",
				BookmarkDatabaseHelper.COLUMNS, null, null, null, null,
				"title ASC");

		cursor.moveToFirst();
		return cursor;
	}
}
