/*
 * Keeps flights whose aircraft type starts with one of the comma-separated codes in the filter
 * text, and filter returns true for flights to remove. The same text goes unchanged into the type
 * URL parameter. A separate display name is stored alongside it and plays no part in matching.
 */
package com.dalrevio.google.service.filters;

import com.dalrevio.google.entity.FlightData;

import unnamed.FlightFilter;

public class AircraftFilter extends FilterBase implements FlightFilter
{
	private static final int filterId = 2;
	private static final String filterName = "Aircraft";
	
	private String humanReadableName;
	private String filterAircraftString;
	
	public AircraftFilter(String humanReadableName, String filterAircraft)
	{
		this.humanReadableName = humanReadableName;
		this.filterAircraftString = filterAircraft;
	}
	
	@Override
	public boolean filter(FlightData flightData)
	{
		boolean remove = true;
		
		String aircraftType = flightData.aircraft;
		
		// Example: "A32,B73" keeps "A320" and "B738" but removes "B744". A leading or doubled
		// comma leaves an empty code, and every type starts with the empty string, so every flight
		// is kept.
		String[] filterAircraftStringArray = filterAircraftString.split(","); 

		for(String filterAircraft : filterAircraftStringArray) {
            if (aircraftType.startsWith(filterAircraft))
            {
                //Do not remove list item if this matches the filter
                remove = false;
                break;
            }
        }
		return remove;

	}

	public int getFilterId()
	{
		return filterId;
	}

	public String getFilterName()
	{
		return filterName;
	}
	
	public String toString() {
		return filterAircraftString;
	}
	
	public boolean isValid()
	{
		return true;
	}
	
	public void setHumanReadableName(String name) {
		humanReadableName = name;
	}
	
	public String getHumanReadableName() {
		return humanReadableName;
	}
	
	public String getFilterUrl()
	{
		return "&type=" +  filterAircraftString;
	}	
}
