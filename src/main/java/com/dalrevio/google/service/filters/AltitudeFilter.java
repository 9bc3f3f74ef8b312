/*
 * Keeps flights whose altitude lies within an inclusive range from minimum to maximum, and sends
 * that range as the altitude URL parameter.
 */
package com.dalrevio.google.service.filters;

import com.dalrevio.google.entity.FlightData;

import unnamed.FlightFilter;

public class AltitudeFilter extends FilterBase implements FlightFilter
{
	private static final int filterId = 3;
	private static final String filterName = "AltitudeFilter";

	private int filterAltitudeMin;

	private int filterAltitudeMax;

	public AltitudeFilter(int filterAltitudeMin, int filterAltitudeMax)
	{
		this.filterAltitudeMin = filterAltitudeMin;
		this.filterAltitudeMax = filterAltitudeMax;
	}

	public int getMinValue()
	{
		return filterAltitudeMin;
	}

	public int getMaxValue()
	{
		return filterAltitudeMax;
	}

	@Override
	public boolean filter(FlightData flightData)
	{
		int flightDataAltitude = flightData.altitude;
		boolean remove = false;

		// Both bounds are inclusive: with 1000-5000, altitudes 1000 and 5000 stay, while 999 and
		// 5001 are removed.
		if (flightDataAltitude < filterAltitudeMin || flightDataAltitude > filterAltitudeMax)
		{
			remove = true;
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
		return filterAltitudeMin + "-" + filterAltitudeMax;
	}

	public boolean isValid()
	{
		// Equal bounds count as invalid, so 3000-3000 fails.
		return filterAltitudeMax > filterAltitudeMin;
	}

	@Override
	public String getFilterUrl()
	{
		// For 0 and 10000 this gives "&altitude=0,10000".
		return "&altitude=" + filterAltitudeMin + "," + filterAltitudeMax;
	}
}
