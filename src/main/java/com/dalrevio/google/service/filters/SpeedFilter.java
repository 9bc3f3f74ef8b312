/*
 * Keeps flights whose speed lies within an inclusive range from minimum to maximum, and sends that
 * range as the speed URL parameter.
 */
package com.dalrevio.google.service.filters;

import com.dalrevio.google.entity.FlightData;

import unnamed.FlightFilter;

public class SpeedFilter extends FilterBase implements FlightFilter
{
	private static final int filterId = 4;
	private static final String filterName = "SpeedFilter";
	
	private int filterSpeedMin;
	
	private int filterSpeedMax;
		
	public SpeedFilter(int filterSpeedMin, int filterSpeedMax)
	{
		this.filterSpeedMin = filterSpeedMin;
		this.filterSpeedMax = filterSpeedMax;
	}
	
	public int getMinValue()
	{	
		return filterSpeedMin;
	}
	
	public int getMaxValue()
	{	
		return filterSpeedMax;
	}
	
	@Override
	public boolean filter(FlightData flightData)
	{
	    int flightDataSpeed = flightData.speed;
		boolean remove = false;
		
		// Both bounds are inclusive: with 100-450, speeds 100 and 450 stay, while 99 and 451 are
		// removed.
		if(flightDataSpeed < filterSpeedMin || flightDataSpeed > filterSpeedMax)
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

	public String toString() {
		return filterSpeedMin + "-" + filterSpeedMax;
	}
	
	public boolean isValid()
	{
		// Requires max to be strictly above min, so 200-200 is invalid.
		return filterSpeedMax > filterSpeedMin;
	}
	
	public String getFilterUrl()
	{
		// For 100 and 450 this gives "&speed=100,450".
		return "&speed=" + filterSpeedMin + "," + filterSpeedMax;
	}
}
