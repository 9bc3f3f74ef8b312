/*
 * Shows a navigation drawer whose entries form a two-level tree as one flat list: each top-level
 * DrawerItem takes one position, and when it is expanded its children take the positions right
 * after it. getCount, getItemViewType and findItem each walk the items in that same order, so all
 * three must agree on the layout. getView uses them to resolve a position to an item and its type,
 * then inflates a layout for that type. The public selected item decides which row is highlighted,
 * and its parent is highlighted as well.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalrevio.google.entity.DrawerItem;
import com.obdaren.R;

import java.util.ArrayList;

public final class DrawerAdapter extends BaseAdapter implements ListAdapter
{
	/**
	 * Read afresh by every count and lookup, so changes to it or to an item's expanded state take
	 * effect on the next walk.
	 */
	public ArrayList<DrawerItem> items;
		
	private Resources resources;	
	private LayoutInflater inflater;	

	private int selectedPosition;
	/**
	 * Starts as the first item; getView compares rows against it by reference, so it must be one
	 * of the objects in items or in their children.
	 */
	public DrawerItem selected;
	
	
	public DrawerAdapter(Context context, ArrayList<DrawerItem> items)
	{
		this.resources = context.getResources();
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		// An empty list fails here, so the adapter needs at least one item.
		this.selected = items.get(0);
		selectedPosition = 0;
	}
	
	
	@Override
	public final int getCount()
	{
		// Example: A expanded with two children, then B collapsed, gives 1 + 2 + 1 = 4 rows.
		int num = 0;
		
		for(DrawerItem item : items)
		{
			++num;
			if(item.isExtended()){num += item.children.size();}
		}
		
		return num;
	}


	@Override
	public final Object getItem(int position)
	{
		// Rows are resolved through findItem instead; this returns null for every position.
		return null;
	}


	@Override
	public final long getItemId(int position)
	{
		return 0;
	}
	
	
	@Override
	public final int getItemViewType(int queried)
	{
		// count holds the position of the current top-level item. With A expanded over two
		// children and then B: A is 0, its children are 1 and 2, then count rises by 2 and by 1 to
		// reach B at 3.
		int count = 0;
		
		for(DrawerItem item : items)
		{
			if(queried == count) return item.type;
			
			if(item.isExtended())
			{
				// Children of an expanded item follow it directly in the list
				int childPosition = count;
				for(DrawerItem child : item.children)
				{
					childPosition += 1;
					if(queried == childPosition) return child.type;
				}
				count += item.children.size();
			}

			count += 1;
		}
		
		// -1 means the position lies past the last row.
		return -1;
	}
	
	
	public final DrawerItem findItem(int queried)
	{
		// Same walk as getItemViewType, returning the item instead of its type; null means the
		// position is out of range.
		int count = 0;
		
		for(DrawerItem item : items)
		{
			if(queried == count){return item;}

			if(item.isExtended())
			{
				// Children of an expanded item follow it directly in the list
				int childPosition = count;
				for(DrawerItem child : item.children)
				{
					childPosition++;
					if(queried == childPosition){return child;}
				}
				
				count += item.children.size();
			}

			count++;
		}

		return null;
	}
	
	
	@Override
	public final View getView(int position, View item, ViewGroup container)
	{		
		int entry_type = getItemViewType(position);
		DrawerItem itemO = findItem(position);

		// A null here means the position lies outside what the current items and their expanded
		// states produce.
		if(itemO == null)
		{
			throw new RuntimeException("I am navigation drawer error");
		}
		
		// Each branch inflates a fresh row, so the recycled view passed in is discarded.
		if(entry_type == DrawerItem.MARKABLE_TYPE)
		{
			item = inflater.inflate(R.layout.drawer_list_item, null);

			final int icon = itemO.resourceId;
			final String title = itemO.title;
			final TextView txtTitle = (TextView) item.findViewById(R.id.txtTitle);
			final ImageView imgIcon = (ImageView) item.findViewById(R.id.imgIcon);
			final ImageView markerImage = (ImageView) item.findViewById(R.id.markerImage);

			if(selected == itemO)
			{
				txtTitle.setTextColor(Color.WHITE);
				imgIcon.setColorFilter(Color.WHITE);
				markerImage.setBackgroundDrawable(resources.getDrawable(R.drawable.drawer_menu_marked));
			}
			else
			{
				txtTitle.setTextColor(resources.getColor(R.color.navigation_drawer_text));
				imgIcon.setColorFilter(0);
				markerImage.setBackgroundDrawable(resources.getDrawable(R.drawable.drawer_menu_unmarked));
			}

			txtTitle.setText(title);

			imgIcon.setImageResource(icon);

		}
		else if(entry_type == DrawerItem.PARENT_TYPE)
		{
			item = inflater.inflate(R.layout.drawer_list_item, null);

			final int icon = itemO.resourceId;
			final String title = itemO.title;
			final TextView txtTitle = (TextView) item.findViewById(R.id.txtTitle);
			final ImageView imgIcon = (ImageView) item.findViewById(R.id.imgIcon);
			final ImageView markerImage = (ImageView) item.findViewById(R.id.markerImage);
			final ImageView expandedImageView = (ImageView) item.findViewById(R.id.expandedMarker);
			

			expandedImageView.setVisibility(View.VISIBLE);
			
			// A parent is highlighted when the selected item is one of its children, not when the
			// parent itself is selected.
			if(selected.parent != null && selected.parent == itemO)
			{
				txtTitle.setTextColor(Color.WHITE);
				imgIcon.setColorFilter(Color.WHITE);
				markerImage.setBackgroundDrawable(resources.getDrawable(R.drawable.drawer_menu_marked));
			}
			else
			{
				txtTitle.setTextColor(resources.getColor(R.color.navigation_drawer_text));
				imgIcon.setColorFilter(0);
				markerImage.setBackgroundDrawable(resources.getDrawable(R.drawable.drawer_menu_unmarked));
			}
			
			// The arrow image shows whether the parent's children are currently listed beneath it.
			if(itemO.isExtended())
			{
				expandedImageView.setImageDrawable(resources.getDrawable(R.drawable.ic_find_previous_holo_dark));
			}
			else
			{
				expandedImageView.setImageDrawable(resources.getDrawable(R.drawable.ic_find_next_holo_dark));
			}

			txtTitle.setText(title);

			imgIcon.setImageResource(icon);
		}
		else if(entry_type == DrawerItem.CHILD_TYPE)
		{
			item = inflater.inflate(R.layout.drawer_list_item_3, null);

			final TextView txtTitle = (TextView) item.findViewById(R.id.txtTitle);

			if(selected == itemO)
			{
				txtTitle.setTextColor(Color.WHITE);
			}
			else
			{
				txtTitle.setTextColor(resources.getColor(R.color.navigation_drawer_child_text));
			}

			txtTitle.setText(itemO.title);
		}
		else if(entry_type == DrawerItem.UNMARKABLE_TYPE)
		{
			item = inflater.inflate(R.layout.drawer_list_item_2, null);

			final int icon = itemO.resourceId;
			final String title = itemO.title;
			final TextView txtTitle = (TextView) item.findViewById(R.id.txtTitle);
			final ImageView imgIcon = (ImageView) item.findViewById(R.id.imgIcon);
			
			txtTitle.setText(title);

			imgIcon.setImageResource(icon);
		}
		
		return item;
	}
	
	
	@Override
	public final int getViewTypeCount()
	{
		// ListView expects each type from getItemViewType to be below this count.
		return 4;
	}
	
	
	@Override
	public final boolean hasStableIds()
	{
		// Every id is 0, so ids are declared unstable.
		return false;
	}
	

	@Override
	public final boolean isEmpty()
	{
		return (items.size() == 0);
	}

	@Override
	public final void registerDataSetObserver(DataSetObserver observer){super.registerDataSetObserver(observer);}
	
	@Override
	public final void unregisterDataSetObserver(DataSetObserver observer){super.unregisterDataSetObserver(observer);}
	
	@Override
	public final boolean areAllItemsEnabled(){return true;}
	
	@Override
	public final boolean isEnabled(int position){return true;}
}
