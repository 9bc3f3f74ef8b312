/*
 * Keeps flights whose destination, origin or either airport equals one of the comma-separated
 * codes in the filter text. Which of these is checked depends on a type value of 0, 1 or 2. The
 * same type chooses the to, from or airport URL parameter.
 */
package com.dalrevio.google.service.filters;

import com.dalrevio.google.entity.FlightData;

import unnamed.FlightFilter;

public class AirportFilter extends FilterBase implements FlightFilter
{
	private static final int filterId = 1;
	private static final String filterName = "AirportFilter";

	public static int FILTER_AIRPORT_INBOUND = 0;

	public static int FILTER_AIRPORT_OUTBOUND = 1;

	public static int FILTER_AIRPORT_BOTH = 2;

	private String filterAirportString;

	/**
	 * Only the three FILTER_AIRPORT values match anything. Any other value makes filter remove
	 * every flight and makes getFilterUrl return an empty string.
	 */
	private int filterAirportType;

	public AirportFilter(String filterAirportString, int filterAirportType)
	{
		this.filterAirportString = filterAirportString;
		this.filterAirportType = filterAirportType;
	}

	public int getAirpotType()
	{
		return filterAirportType;
	}

	public void setAirportType(int filterAirportType)
	{
		this.filterAirportType = filterAirportType;
	}

	@Override
	public boolean filter(FlightData flightData)
	{
		boolean remove = true;

		// Matching is exact and case-sensitive. Example: with "LHR,LGW" and the inbound type, a
		// flight to "LGW" is kept, while one from "LGW" to "JFK" is removed.
		String[] filterAirportStringArray = filterAirportString.split(",");

		for (String airport : filterAirportStringArray)
		{

			if (filterAirportType == FILTER_AIRPORT_INBOUND && flightData.to.equals(airport))
			{
				remove = false;
				break;
			}
			else if (filterAirportType == FILTER_AIRPORT_OUTBOUND && flightData.from.equals(airport))
			{
				remove = false;
				break;
			}
			else if (filterAirportType == FILTER_AIRPORT_BOTH && (flightData.from.equals(airport) || flightData.to.equals(airport)))
			{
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

	public String toString()
	{
		return filterAirportString;
	}

	public boolean isValid()
	{
		// Only a single three-character code counts as valid, so a comma list such as "LHR,LGW"
		// does not.
		return filterAirportString.length() == 3;
	}

	@Override
	public String getFilterUrl()
	{
		String airportUrl = new String();

		if (filterAirportType == FILTER_AIRPORT_INBOUND)
		{
			airportUrl = "&to=" + filterAirportString;
		}
		else if (filterAirportType == FILTER_AIRPORT_OUTBOUND)
		{
			airportUrl = "&from=" + filterAirportString;
		}
		else if (filterAirportType == FILTER_AIRPORT_BOTH)
		{
			airportUrl = "&airport=" + filterAirportString;
		}

		return airportUrl;
	}
}
