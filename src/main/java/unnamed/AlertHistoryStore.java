/*
 * Reads alert rows from the history table in alerts.db as AlertHistory objects. open must run
 * before getAlertsAfter, because that method uses the database field that open fills. close
 * releases the helper only when a database was opened and is still open.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dalrevio.google.entity.AlertHistory;

import java.util.ArrayList;
import java.util.List;

public final class AlertHistoryStore {
  public SQLiteDatabase database;
  private AlertDatabaseHelper helper;
  
  public AlertHistoryStore(Context context)
  {
    helper = new AlertDatabaseHelper(context);
  }

  public final void open() throws SQLiteException {
	database = helper.getWritableDatabase();
  }

  public final void close() {
    boolean bl = this.database != null;
    if (bl && this.database.isOpen()) {
    	helper.close();
    }
  }

  /**
   * Returns alerts whose timestamp is strictly greater than l, highest id first, or an empty list
   * if none match. For l = 100, a row at 100 is left out and a row at 101 is included.
   */
  public final List<AlertHistory> getAlertsAfter(long l) {
    List<AlertHistory> alerts = new ArrayList<>();
    String sql = "timestamp> ?";
    String[] arrstring = new String[]{String.valueOf(l)};
    Cursor cursor = database.query("history", AlertDatabaseHelper.COLUMNS, sql, arrstring, null, null, "_id DESC");
    cursor.moveToFirst();
    while (cursor.isAfterLast() ^ true) {
    	// Cursor indexes follow COLUMNS: 0 is _id, 1 is timestamp and 2 is body.
    	AlertHistory alarm = new AlertHistory(cursor.getLong(0), cursor.getInt(1), cursor.getString(2));
    	alerts.add(alarm);
    	cursor.moveToNext();
    }
    cursor.close();
    return alerts;
  }
  
}
