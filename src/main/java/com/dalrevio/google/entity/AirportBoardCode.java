/*
 * Holds an IATA and an ICAO code; either may be null.
 */
package com.dalrevio.google.entity;

public class AirportBoardCode {

	public String iata;
	public String icao;

}
