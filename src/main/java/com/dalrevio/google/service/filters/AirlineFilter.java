/*
 * Keeps flights whose logo code equals, ignoring case, one of the comma-separated codes in the
 * filter text. It builds an airline or callsign URL parameter from that text.
 */
package com.dalrevio.google.service.filters;

import com.dalrevio.google.entity.FlightData;

import unnamed.FlightFilter;

public class AirlineFilter extends FilterBase implements FlightFilter
{
	private static final int filterId = 0;
	private static final String filterName = "Airline";

	private String filterAirlineIcao;

	public AirlineFilter(String filterAirlineIcao)
	{
		this.filterAirlineIcao = filterAirlineIcao;
	}

	@Override
	public boolean filter(FlightData flightData)
	{
		boolean remove = true;

		// A flight with no logo code never matches and is always removed.
		if (flightData.logo != null)
		{
			String flightAirlineIcao = flightData.logo;

			String[] filterAirlineIcaoArray = filterAirlineIcao.split(",");

			// The loop variable hides the field of the same name; the field was already split
			// above.
			for (String filterAirlineIcao : filterAirlineIcaoArray)
			{
				if (flightAirlineIcao.equalsIgnoreCase(filterAirlineIcao))
				{
					remove = false;
					break;
				}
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
		return filterAirlineIcao;
	}

	public boolean isValid()
	{
		return filterAirlineIcao.length() == 3;
	}

	@Override
	public String getFilterUrl()
	{
		// An 8-character text is sent as a callsign and anything else as an airline, so "BAW"
		// gives "&airline=BAW".
		if (filterAirlineIcao.length() == 8)
		{
			return "&callsign=" + filterAirlineIcao;
		}
		else
		{
			return "&airline=" + filterAirlineIcao;
		}
	}
}
