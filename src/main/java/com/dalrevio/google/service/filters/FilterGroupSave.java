/*
 * Wraps the group list so that its JSON root is an object with a filterGroups array.
 */
package com.dalrevio.google.service.filters;

import java.util.ArrayList;

public class FilterGroupSave
{
	public ArrayList<FilterGroup> filterGroups;

	public FilterGroupSave(ArrayList<FilterGroup> filterGroups)
	{
		this.filterGroups = filterGroups;
	}
}
