/*
 * Serves a fixed list of already built views as list rows, returning each stored view as it stands
 * and ignoring the recycled one. Giving every position its own view type keeps the list from
 * handing one position's view to another, and every row is disabled so none can be clicked or
 * selected.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public final class ViewListAdapter extends BaseAdapter
{
	private List<View> views = null;


	public ViewListAdapter(List<View> views)
	{
		this.views = views;
	}
	
	
	public final Object getItem(int position)
	{
		return views.get(position);
	}


	public final int getCount()
	{
		return views.size();
	}


	public final int getViewTypeCount()
	{
		return getCount();
	}


	public final int getItemViewType(int position)
	{
		// One type per position, matching getViewTypeCount.
		return position;
	}


	public final boolean areAllItemsEnabled()
	{
		return false;
	}


	public final boolean isEnabled(int position)
	{
		return false;
	}


	public final View getView(int position, View item, ViewGroup container)
	{
		item = views.get(position);

		// A null entry in the list ends in this exception.
		if(item == null)
		{
			throw new RuntimeException("You must override newView()!");
		}

		return item;
	}
	
	
	public final long getItemId(int position)
	{
		return position;
	}
}
