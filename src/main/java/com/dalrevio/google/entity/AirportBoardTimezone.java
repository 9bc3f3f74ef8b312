/*
 * Plain holder for an airport's time zone: name, abbreviation, an integer offset and a
 * daylight-saving flag.
 */
package com.dalrevio.google.entity;

public class AirportBoardTimezone {

	public String name;
	public int offset;

	public String abbr;

	public boolean isDst;
}
