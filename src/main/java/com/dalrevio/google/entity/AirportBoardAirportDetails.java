/*
 * Holds an airport's name, codes, position, time zone and arrival and departure statistics from a
 * board response, and exposes them through getters that don't throw on missing parts. Each getter
 * walks its chain of nested objects and returns "", 0 or false when any link is null.
 * getAirportLocation and the two stats getters return null instead.
 */
package com.dalrevio.google.entity;

public class AirportBoardAirportDetails {

	public String name;
	public AirportBoardCode code;
	public boolean visible;
	public AirportBoardPosition position;
	public AirportBoardTimezone timezone;
	public AirportBoardDetailsStats stats;

	/**
	 * Inner class pairing arrival and departure statistics; either may be absent.
	 */
	public class AirportBoardDetailsStats {
		public AirportBoardAirportStats arrivals;
		public AirportBoardAirportStats departures;
	}

	public String getAirportName() {
		return (name != null) ? name : "";
	}

	public String getAirportIcao() {
		return (code != null && code.icao != null) ? code.icao : "";
	}

	public String getAirportIata() {
		return (code != null && code.iata != null) ? code.iata : "";
	}

	public String getAirportCountry() {
		if (position != null && position.country != null && position.country.name != null) {
			return position.country.name;
		} else {
			return "";
		}
	}

	public String getAirportCountryCode() {
		if (position != null && position.country != null && position.country.code != null) {
			return position.country.code;
		} else {
			return "";
		}
	}

	public String getAirportCity() {
		if (position != null && position.region != null && position.region.city != null) {
			return position.region.city;
		} else {
			return "";
		}
	}

	/**
	 * Builds a new FlightLatLng on each call from position's latitude and longitude; a missing
	 * position gives null rather than a default point.
	 */
	public FlightLatLng getAirportLocation() {
		if (position != null) {
			return new FlightLatLng(position.latitude, position.longitude);
		} else {
			return null;
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public String getAirportTimezoneName() {
		if (timezone != null && timezone.name != null) {
			return timezone.name;
		} else {
			return "";
		}
	}

	public String getAirportTimezoneCode() {
		if (timezone != null && timezone.abbr != null) {
			return timezone.abbr;
		} else {
			return "";
		}
	}

	/**
	 * 0 when no time zone is present, which can't be told apart from a real zero offset.
	 */
	public int getAirportTimezoneOffset() {
		return (timezone != null) ? timezone.offset : 0;
	}

	public boolean isDst() {
		return (timezone != null) ? timezone.isDst : false;
	}

	/**
	 * Returns null, not an empty object, when stats or arrivals is missing, so callers must check
	 * before use.
	 */
	public AirportBoardAirportStats getArrivalStats() {
		return (stats != null && stats.arrivals != null) ? stats.arrivals : null;
	}

	public AirportBoardAirportStats getDepartureStats() {
		return (stats != null && stats.departures != null) ? stats.departures : null;
	}

}
