/*
 * Builds one row per AlertHistory. getView parses the alert body, sets the row background from the
 * last-run time, and checks the flight first against the 7600/7700 push preferences and then
 * against the synced subscriptions. The title comes from AlertFormatter.summarizeFlight, and the
 * subtitle from whichever match was found plus the received time. Preferences and subscriptions
 * are read once in the constructor, and observer registration does nothing, so new data shows only
 * when the list asks for views again.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalrevio.google.entity.AlertHistory;
import com.obdaren.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Map;

/**
 * List adapter for alert history rows. Each row is checked against the emergency push settings and
 * the synced alert subscriptions.
 */
public final class AlertHistoryAdapter implements ListAdapter {
   private Context context;
   private TimeFormatter historyFormatter;
   private LayoutInflater inflater;
   /**
    * Held as passed, so changes the caller makes to the list show on the next getView.
    */
   ArrayList<AlertHistory> alerts;
   /**
    * When null, the subscription loop throws in getView and the catch returns the row with only
    * its background updated.
    */
   JsonArray syncedAlerts = null;
   long lastRunTime = 0;
   boolean pushAlertsEnabled = false;
   
   /**
    * Holds the row's child views in the row's tag, so a recycled row skips findViewById.
    */
   static final class AlertViewHolder {
      public LinearLayout mainView;
      public TextView subtitleView;
      public TextView titleView;

      AlertViewHolder() {
      }
   }

   public final boolean areAllItemsEnabled() {
      return true;
   }

   public AlertHistoryAdapter(Context activity, ArrayList<AlertHistory> list) {
      super();
      this.inflater = LayoutInflater.from(activity);
      this.context = activity;
      this.alerts = list;
	  try {
		  // Defaults to an empty array when "alert_last_sync" is unset. On a syntax error
		  // syncedAlerts stays null.
		  this.syncedAlerts = (JsonArray) (new JsonParser()).parse(PreferenceManager.getDefaultSharedPreferences(activity).getString("alert_last_sync", "[]"));
	} catch (JsonSyntaxException e) {
		e.printStackTrace();
	}
      
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
      // Divided by 1000 so it is compared on the same scale as AlertHistory.timestamp. A value of
      // 0 means no last run and turns the unread highlight off.
      this.lastRunTime = prefs.getLong("lastRun", 0)/1000;
      // True when either push preference is on. Only then do squawks 7600 and 7700 count as push
      // matches.
      this.pushAlertsEnabled = prefs.getBoolean("pushAlert7600", false) || prefs.getBoolean("pushAlert7700", false);      
      
      this.historyFormatter = new TimeFormatter(activity);
   }

   public final int getCount() {
      return alerts.size();
   }

   public final Object getItem(int i) {
      return alerts.get(i);
   }

   public final long getItemId(int i) {
      // Ids come from hashCode and may collide, and hasStableIds returns false.
      return alerts.get(i).hashCode();
   }

   public final int getItemViewType(int position) {
      // One row layout for every alert, matching getViewTypeCount of 1.
      return 0;
   }

   /**
    * A recycled view is expected to carry the AlertViewHolder set as its tag when it was inflated
    * here.
    */
   public final View getView(int position, View view, ViewGroup viewGroup) {
      AlertViewHolder viewHolder;
      if(view != null) {
         viewHolder = (AlertViewHolder)view.getTag();
      } else {
         // Inflated with a null parent, so the root's XML layout params are not applied.
         view = this.inflater.inflate(R.layout.alert_list_item, null);
         viewHolder = new AlertViewHolder();
         viewHolder.mainView = (LinearLayout)view.findViewById(R.id.mainView);
         viewHolder.titleView = (TextView)view.findViewById(R.id.txtAlertTitle);
         viewHolder.subtitleView = (TextView)view.findViewById(R.id.txtAlertSubtitle);
         view.setTag(viewHolder);
      }

      try {
    	// Alerts newer than the last run get the unread background. Both branches set a background
    	// so a recycled row never keeps the old one.
    	if (lastRunTime > 0 && alerts.get(position).timestamp > lastRunTime)
    		viewHolder.mainView.setBackgroundResource(R.drawable.list_item_alert_unread);
    	else viewHolder.mainView.setBackgroundResource(R.drawable.list_item_activated);
    	
    	// The body is a JSON object whose first entry is keyed by the flight id and holds an
    	// array: index 6 is the squawk, 8 the aircraft code and 9 the registration.
    	JsonObject flight = (JsonObject) (new JsonParser()).parse(alerts.get(position).body); 
    	// Only the first entry is read. An empty object makes next() throw, and the catch then
    	// returns the row with its old texts.
    	Map.Entry<String, JsonElement> entry = flight.entrySet().iterator().next();
      	String flightId = entry.getKey();
      	JsonArray flightDetails = flight.getAsJsonArray(flightId);
      	
      	// An array shorter than ten makes these reads throw, which also ends in the catch.
      	int squawk = flightDetails.get(6).getAsInt();
      	String aircraftCode = flightDetails.get(8).getAsString();
      	String registration = flightDetails.get(9).getAsString();
      	
      	boolean alertMatchPush = false;
      	boolean alertMatch = false;
      	
      	JsonObject subscription = null;
      	
      	// A push match takes precedence, and the subscriptions are then not searched.
      	if (pushAlertsEnabled && (squawk == 7600 || squawk == 7700)) {
      		// With squawk 7700 and either push preference on, the row is a push match even if a
      		// subscription would also match.
      		alertMatchPush = true;
      	} else {
	      	// Only the first condition of each subscription is tested, and the first matching
	      	// subscription wins.
	      	for (int i=0; i<syncedAlerts.size(); i++) {
	      		JsonObject sub = syncedAlerts.get(i).getAsJsonObject();
	      		JsonArray conditions = sub.getAsJsonArray("conditions"); 
	
	      		// A subscription whose conditions array is empty throws here, ending the row in
	      		// the catch. Condition types other than the four below never match.
	      		JsonObject condition0 = conditions.get(0).getAsJsonObject();
	
	      		int condition0Type = condition0.get("type").getAsInt();
	      		String condition0Value = condition0.get("value").getAsString();
	      		
	      		if (condition0Type == 4 && aircraftCode.equals(condition0Value)) {//aircraft code condition
	      			alertMatch = true;
	      			subscription = sub;
	      			break;
	      		} else if (condition0Type == 3 && flightId.startsWith(condition0Value)) {//flight id prefix condition
	      			alertMatch = true;
	      			subscription = sub;
	      			break;
	      		} else if (condition0Type == 6 && flightId.equals(condition0Value)) {//flight id criteria
	      			alertMatch = true;
	      			subscription = sub;
	      			break;
	      		} else if (condition0Type == 2 && registration.equals(condition0Value)) {//registration condition
	      			alertMatch = true;
	      			subscription = sub;
	      			break;
	      		}	      		
	      	}
      	}
      	
      	viewHolder.titleView.setText(AlertFormatter.summarizeFlight(flight));
      	
      	// The subtitle always ends with the received time. Push matches prefix it with the squawk
      	// description, and subscription matches prefix it with the condition summary.
      	if (alertMatchPush) {
          	String emergencyText  = context.getString(R.string.alert_emergency_history_desc);
          	// String.format receives the squawk as the argument for the resource text.
          	viewHolder.subtitleView.setText(String.format(emergencyText, squawk) + "\n" + context.getString(R.string.alert_received) + " " + historyFormatter.formatDateTime(alerts.get(position).timestamp));
      	} else {
	      	if (alertMatch) {
	      		// The subtitle reads the first condition's description, a comma, the description
	      		// of all conditions, a newline, then the received line.
	      		viewHolder.subtitleView.setText(AlertFormatter.describeFirstCondition(subscription, context) + ", " + AlertFormatter.describeAllConditions(subscription, context) + "\n" + context.getString(R.string.alert_received) + " " + historyFormatter.formatDateTime(alerts.get(position).timestamp));
	      	} else {
	      		viewHolder.subtitleView.setText(context.getString(R.string.alert_received) + " " + historyFormatter.formatDateTime(alerts.get(position).timestamp));
	      	}
      	}
      } catch (Exception e) {
    	  	// Any parse, cast or index failure for one alert is logged, and the row is still
    	  	// returned.
    	  	e.printStackTrace();
      }

      // Returned even when the try block failed part way, so the row may show the new background
      // with older texts.
      return view;
   }

   public final int getViewTypeCount() {
      return 1;
   }

   public final boolean hasStableIds() {
      return false;
   }

   public final boolean isEmpty() {
      return alerts.size() == 0;
   }

   public final boolean isEnabled(int position) {
      return true;
   }
   
   /**
    * With no observer kept, changes to the alert list are never pushed to the list view.
    */
   public final void registerDataSetObserver(DataSetObserver dataSetObserver) {}
   public final void unregisterDataSetObserver(DataSetObserver dataSetObserver) {} 
}
