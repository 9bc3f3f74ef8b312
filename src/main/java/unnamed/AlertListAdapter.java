/*
 * Lists saved custom alerts from the caller's list, which it keeps directly rather than copying.
 * Each row's title is the label for the main condition's type joined to its value, and the
 * subtitle is built by AlertFormatter from the alert and its additional conditions.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalrevio.google.entity.AlertCondition;
import com.dalrevio.google.entity.CustomAlertData;
import com.obdaren.R;

import java.util.ArrayList;

public final class AlertListAdapter extends BaseAdapter
  implements ListAdapter
{
  private LayoutInflater inflater;
  private Context context;
  public ArrayList<CustomAlertData> alerts;

  public AlertListAdapter(Context context, ArrayList<CustomAlertData> alerts)
  {
    this.inflater = LayoutInflater.from(context);
    this.context = context;
    this.alerts = alerts;
  }

  public final int getCount()
  {
    return this.alerts.size();
  }

  public final Object getItem(int position)
  {
    return this.alerts.get(position);
  }

  public final long getItemId(int position)
  {
    // Ids are positions, which is why hasStableIds returns false.
    return (long)position;
  }

  public final int getItemViewType(int position)
  {
    return 0;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    AlertViewHolder holder;
    if (convertView != null)
      holder = (AlertViewHolder)convertView.getTag();
    else {
      convertView = this.inflater.inflate(R.layout.alert_list_item, null);
      holder = new AlertViewHolder();
      holder.title = ((TextView)convertView.findViewById(R.id.txtAlertTitle));
      holder.subtitle = ((TextView)convertView.findViewById(R.id.txtAlertSubtitle));
      // These blanks apply only to a newly inflated row. Every bind overwrites both texts anyway.
      holder.title.setText("");
      holder.subtitle.setText("");
      convertView.setTag(holder);
    }

    CustomAlertData alert = this.alerts.get(position);

    AlertCondition condition = alert.getMainCondition();
    ArrayList<AlertCondition> additionalConditions = alert.getAdditionalConditions();
    TextView titleView = holder.title;
    Context context = this.context;
    // The title is the string resource for the main condition's type, then ": ", then the value.
    // For example, label L and value V read "L: V".
    titleView.setText(context.getString(AlertFormatter.conditionTypeStringRes(condition.getType())) + ": " + condition.getValue());
    TextView subtitleView = holder.subtitle;
    // The subtitle text comes from AlertFormatter, given the alert, its additional conditions and
    // the context for string lookup.
    subtitleView.setText(AlertFormatter.describeAlert(alert, additionalConditions, this.context));

    return convertView;
  }

  public final int getViewTypeCount()
  {
    return 1;
  }

  public final boolean hasStableIds()
  {
    return false;
  }

  public final boolean isEmpty() {
    return this.alerts.size() == 0;
  }

  public final void registerDataSetObserver(DataSetObserver observer) {
    super.registerDataSetObserver(observer);
  }

  public final void unregisterDataSetObserver(DataSetObserver observer) {
    super.unregisterDataSetObserver(observer);
  }

  public final boolean areAllItemsEnabled() {
    return true;
  }

  public final boolean isEnabled(int position) {
    return true;
  }

  static final class AlertViewHolder {
    TextView title;
    TextView subtitle;
  }
}
