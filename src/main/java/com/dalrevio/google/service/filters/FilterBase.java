/*
 * Records the runtime class name of each filter or group so saved JSON can rebuild the right
 * class.
 */
package com.dalrevio.google.service.filters;

public class FilterBase
{
	protected String className;

	public FilterBase()
	{
		className = this.getClass().getName();
	}
}
