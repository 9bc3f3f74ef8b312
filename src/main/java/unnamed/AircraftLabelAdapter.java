/*
 * Adapts a list of AircraftLabel entries to a choice list where each row is a CheckedTextView
 * showing a label's title and checked state. The list starts collapsed at three rows and shows
 * every label only when the third label is already checked at construction. Each label's viewType
 * picks a single-choice or small multi-choice row layout, and getItemViewType reports that same
 * value so the list keeps the two kinds of row apart.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;

import com.dalrevio.google.entity.AircraftLabel;
import com.obdaren.R;

import java.util.ArrayList;

public final class AircraftLabelAdapter extends BaseAdapter implements ListAdapter
{
	private ArrayList<AircraftLabel> labels = new ArrayList<AircraftLabel>();
	
	private LayoutInflater inflater;
	
    /**
     * When false, getCount stops at the first three labels; only the constructor sets it here.
     */
    public boolean showAll = false;
	
		
	public AircraftLabelAdapter(Context context, ArrayList<AircraftLabel> entitys)
	{
		this.labels = entitys;
		
		inflater = LayoutInflater.from(context);
		
		// Reads index 2 directly, so the list passed in needs at least three labels.
		if(entitys.get(2).checked)
		{
			showAll = true;	
		}
	}
	
	
	@Override
	public final int getCount()
	{
		return showAll ? labels.size() : 3;
	}

	
	@Override
	public final Object getItem(int position)
	{
		return labels.get(position);
	}

	
	@Override
	public final long getItemId(int position)
	{
		return labels.get(position).hashCode();
	}

	
	@Override
	public final View getView(int position, View item, ViewGroup container)
	{
		final AircraftLabel label = labels.get(position);

		// A new row is inflated on every call, so the recycled view is not reused for viewType 0
		// or 1.
		if(label.viewType == 0)
		{
			item = inflater.inflate(R.layout.dialog_preference_list_singlechoice, null);
		}
		else if(label.viewType == 1)
		{
			item = inflater.inflate(R.layout.dialog_preference_list_multichoice_small, null);
		}

		CheckedTextView checkedTextView = (CheckedTextView) item.findViewById(android.R.id.text1);
		checkedTextView.setText(label.title);
		checkedTextView.setChecked(label.checked);

		//Hay que ocultar la imagen de "seleccionado" que genera automáticamente el sistema.
		if(label.id == -1)
		{
			if(label.checked)
			{
				try
				{
					checkedTextView.setCheckMarkDrawable(null);
				}
				catch(Exception localException)
				{
					localException.printStackTrace();
				}
			}
		}

		return item;
	}

	
	@Override
	public final int getItemViewType(int position)
	{
		return labels.get(position).viewType;
	}


	@Override
	public final int getViewTypeCount()
	{
		return 2;
	}
	
}
