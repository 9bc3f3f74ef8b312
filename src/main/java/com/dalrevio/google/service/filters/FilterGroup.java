/*
 * Holds a named group of flight filters, with enabled and highlight flags stored as integers where
 * 1 means on. It joins its filters' texts for display and joins their URL fragments into one query
 * string. A group can be copied or rebuilt from a Parcel.
 */
package com.dalrevio.google.service.filters;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import unnamed.FlightFilter;

public class FilterGroup extends FilterBase implements Parcelable
{
	private String name;

	private ArrayList<FlightFilter> filters = new ArrayList<FlightFilter>();

	/**
	 * Any value other than 1, such as 2 or -1 set through setEnabled(int), reads as disabled;
	 * highlight follows the same rule.
	 */
	private int enabled;
	
	private int highlight;

	@SuppressWarnings("unused")
	public static final Creator<FilterGroup> CREATOR = new Creator<FilterGroup>()
	{
		@Override
		public FilterGroup[] newArray(int size)
		{
			return new FilterGroup[size];
		}

		@Override
		public FilterGroup createFromParcel(Parcel source)
		{
			return new FilterGroup(source);
		}
	};

	public FilterGroup()
	{
	}

	public FilterGroup(Parcel p)
	{
		// Fields are read in the order name, enabled, filter list, highlight.
		name = p.readString();
		enabled = p.readInt();
		p.readList(filters, FlightFilter.class.getClassLoader());
		highlight = p.readInt();
	}

	public FilterGroup(FilterGroup filterGroup)
	{
		this.name = filterGroup.name;
		this.enabled = filterGroup.enabled;
		// The list is new but holds the same filter objects as the source group.
		this.filters = new ArrayList<FlightFilter>(filterGroup.filters);
		this.highlight = filterGroup.highlight;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setEnabled(int enabled)
	{
		this.enabled = enabled;
	}

	public void setEnabled(boolean enabled)
	{
        if(enabled){
        	this.enabled = 1;
        }else{
        	this.enabled = 0;
        }
	}

	public boolean isEnabled()
	{
        return this.enabled == 1;
	}

	public void setHighlight(int highlight)
	{
		this.highlight = highlight;
	}

	public void setHighlight(boolean highlight)
	{
        if(highlight){
        	this.highlight = 1;
        }else{
        	this.highlight = 0;
        }
	}

	public boolean isHighlight()
	{
        return this.highlight == 1;
	}
	
	public ArrayList<FlightFilter> getFilters()
	{
		// Returns the live list, so changes to it change this group.
		return filters;
	}

	public void setFilters(ArrayList<FlightFilter> filters)
	{
		this.filters = filters;
	}

	public void addFilter(FlightFilter filter)
	{
		filters.add(filter);
	}

	public String getFiltersString()
	{
		StringBuilder filtersString = new StringBuilder();

		for (int i = 0; i < filters.size(); i++)
		{
			filtersString.append(filters.get(i).toString());
			filtersString.append("\n");
		}

		// trim drops the final newline, so filters "BAW" and "1000-5000" give "BAW\n1000-5000".
		return filtersString.toString().trim();
	}

	public String getFiltersUrl()
	{
		StringBuilder filtersUrl = new StringBuilder();

		for (int i = 0; i < filters.size(); i++)
		{
			// Fragments are appended in list order, giving for example
			// "&airline=BAW&altitude=1000,5000".
			filtersUrl.append(filters.get(i).getFilterUrl());
		}

		return filtersUrl.toString();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
	}
}
