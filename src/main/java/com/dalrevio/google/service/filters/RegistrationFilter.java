/*
 * Keeps flights whose registration starts, case-sensitively, with one of the comma-separated
 * prefixes in the filter text, and passes that text as the reg URL parameter.
 */
package com.dalrevio.google.service.filters;

import com.dalrevio.google.entity.FlightData;

import unnamed.FlightFilter;

public class RegistrationFilter extends FilterBase implements FlightFilter
{
	private static final int filterId = 5;
	private static final String filterName = "RegistrationFilter";

	private String filterRegistrationString;

	public RegistrationFilter(String filterRegistrationString)
	{
		this.filterRegistrationString = filterRegistrationString;
	}

	@Override
	public boolean filter(FlightData flightData)
	{
		boolean remove = true;

		String registration = flightData.registration;

		// Example: "G-,N1" keeps "G-EUPT" and "N123AB" but removes "D-AIBA".
		String[] filterRegistrationStringArray = filterRegistrationString.split(",");

		for (String filterRegistration : filterRegistrationStringArray)
		{
			if (registration.startsWith(filterRegistration))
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

	public String toString()
	{
		return filterRegistrationString;
	}

	public boolean isValid()
	{
		// Any non-empty text counts as valid.
		return filterRegistrationString.isEmpty() == false;
	}

	@Override
	public String getFilterUrl()
	{
		return "&reg=" + filterRegistrationString;
	}
}
