/*
 * Opens or creates the SQLite file alerts.db at schema version 1 and creates its one history
 * table. COLUMNS gives the column order that readers index into.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AlertDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * The order matters: AlertHistoryStore reads index 0 as the id, 1 as the timestamp and 2 as
	 * the body.
	 */
	public static final String COLUMNS[] = {
	    "_id",
	    "timestamp",
	    "body"
	 };
	

	  public AlertDatabaseHelper(Context context) {
	    super(context, "alerts.db", null, 1);
	  }

	  public final void onCreate(SQLiteDatabase db) {
	    db.execSQL("create table history(_id integer primary key autoincrement, body text not null,timestamp integer);");
	  }

	  public final void onUpgrade(SQLiteDatabase db, int oldVersion,
	      int newVersion) {}
	}
