/*
 * Contract for alert triggers that turn themselves into JSON using a Gson instance provided by the
 * caller.
 */
package com.dalrevio.google.entity;

import com.google.gson.Gson;

public interface AlertTrigger
{
	public String getJson(Gson gson);
}
