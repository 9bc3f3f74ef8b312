/*
 * Shows the conditions of an alert being edited, each as a type label, a value and a remove
 * button. The adapter works on its own copy of the given list. A remove button deletes its entry
 * from that copy and refreshes the list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dalrevio.google.entity.AlertConditionUI;
import com.obdaren.R;

import java.util.ArrayList;

public final class AlertConditionAdapter extends BaseAdapter
{
  private LayoutInflater inflater;
  private Context context;
  public ArrayList<AlertConditionUI> conditions;
  /**
   * Indexed by condition type 0 to 3. Each referenced array holds the labels for that type,
   * indexed by the condition's getCondition() value.
   */
  public static int[] conditionArrayIds = { R.array.alert_condition_flight, R.array.alert_condition_registration, R.array.alert_condition_airline, R.array.alert_condition_aircraft_type };

  public AlertConditionAdapter(Context context, ArrayList<AlertConditionUI> conditions) {
    this.conditions = new ArrayList();
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.conditions.addAll(conditions);
  }

  public final int getCount()
  {
    return this.conditions.size();
  }

  public final Object getItem(int position)
  {
    return this.conditions.get(position);
  }

  public final long getItemId(int position)
  {
    // The item id is the condition type. getView uses it as an index into conditionArrayIds, so a
    // type outside 0 to 3 throws ArrayIndexOutOfBoundsException.
    return this.conditions.get(position).getType();
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    // No holder is kept, so the child views are looked up again on every bind.
    if (convertView == null) {
      convertView = this.inflater.inflate(R.layout.alerts_condition, null);
    }
    AlertConditionUI alertConditionUI = this.conditions.get(position);
    TextView conditionType = (TextView)convertView.findViewById(R.id.conditionType);
    TextView conditionValue = (TextView)convertView.findViewById(R.id.conditionValue);
    Button removeButton = (Button)convertView.findViewById(R.id.removeConditionButton);

    // The item id is the condition type, which indexes the label arrays
    int typeIndex = (int)getItemId(position);
    int arrayId = conditionArrayIds[typeIndex];
    conditionType.setText(this.context.getResources().getStringArray(arrayId)[alertConditionUI.getCondition()]);
    conditionValue.setText(alertConditionUI.getValue());
    // Each bind attaches a new listener holding the current position, which replaces the one a
    // recycled button carried.
    removeButton.setOnClickListener(new ConditionRemoveListener(position));
    return convertView;
  }

  final class ConditionRemoveListener
          implements View.OnClickListener
  {
    private int position;

    public ConditionRemoveListener(int position)
    {
      this.position = position;
    }

    public final void onClick(View view)
    {
      // The list may have shrunk since this row was bound, so stale positions are ignored instead
      // of removing the wrong entry or throwing.
      if ((this.position < 0) || (this.position >= AlertConditionAdapter.this.conditions.size()))
        return;
      AlertConditionAdapter.this.conditions.remove(this.position);
      // Notifying rebinds the rows, which gives each remove button a listener with its new
      // position.
      AlertConditionAdapter.this.notifyDataSetChanged();
    }
  }
}
