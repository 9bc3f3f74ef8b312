/*
 * Represents one row of an airport board: either a flight parsed from JSON into the nested flight
 * tree, or a date separator row marked by isDateSeparator and dateSeparatorTimestamp. The getters
 * read single values out of that tree. Each checks every link from flight downward and returns "",
 * 0 or false as soon as one is null, so a partly filled response doesn't throw. Display strings
 * for scheduled departure, scheduled arrival and event time are not derived here; they are stored
 * through the set…Parsed methods and read back with "" in place of null.
 */
package com.dalrevio.google.entity;

import com.google.gson.annotations.SerializedName;

public class AirportBoardFlightData {

	/**
	 * When null, every getter below returns its default.
	 */
	public AirportBoardFlight flight;
	/**
	 * True marks the row as a date separator rather than a flight; nothing here sets it, so it
	 * stays false unless assigned.
	 */
	public boolean isDateSeparator = false;
	/**
	 * Date of a separator row, kept apart from the flight's own time values.
	 */
	public int dateSeparatorTimestamp;
	/**
	 * Display text for the scheduled arrival, read back through getStaParsed; it is declared apart
	 * from stdParsed and eventParsed but handled the same way.
	 */
	private String staParsed;

	public class AirportBoardFlight {
		public AirportBoardFlightIdentification identification;
		public AirportBoardFlightStatus status;
		public AirportBoardFlightAircraft aircraft;
		public AirportBoardFlightAirline airline;
		public AirportBoardFlightTime time;
		public AirportBoardFlightAirport airport;

		public class AirportBoardFlightAirport {
			public AirportBoardFlightAirportHolder origin;
			public AirportBoardFlightAirportHolder destination;

			/**
			 * One holder type serves both origin and destination, so the departure getters read
			 * origin and the arrival getters read destination.
			 */
			public class AirportBoardFlightAirportHolder {
				public String name;
				public AirportBoardCode code;
				public boolean visible;
				public AirportBoardPosition position;
				public AirportBoardTimezone timezone;
				public AirportBoardInfo info;
			}
		}

		/**
		 * scheduled, real and estimated each hold a departure and an arrival value; the getters
		 * expose only scheduled and real, and report 0 when a block is missing.
		 */
		public class AirportBoardFlightTime {
			public AirportBoardFlightTimes scheduled;
			public AirportBoardFlightTimes real;
			public AirportBoardFlightTimes estimated;
			public AirportBoardFlightTimeOther other;

			public class AirportBoardFlightTimes {
				public int departure;
				public int arrival;
			}

			public class AirportBoardFlightTimeOther {
				public int eta;
			}
		}

		public class AirportBoardFlightAircraft {
			public String registration;
			public AirportBoardFlightAircraftType model;

			public class AirportBoardFlightAircraftType {
				public String text;
				public String code;
			}
		}

		public class AirportBoardFlightAirline {
			public String name;
			public AirportBoardCode code;
		}

		public class AirportBoardFlightIdentification {
			public String id;
			public AirportBoardFlightIdentificationNumber number;
			public String callsign;

			public class AirportBoardFlightIdentificationNumber {
				@SerializedName("default")
				public String flightNumber;
			}
		}

		public class AirportBoardFlightStatus {
			public AirportBoardFlightStatusGeneric generic;
			public boolean ambiguous;
			public boolean live;

			/**
			 * status describes the flight's state as text, type, color and a separate diverted
			 * value; eventTime gives the moment of that state in utc and local form.
			 */
			public class AirportBoardFlightStatusGeneric {
				public AirportBoardFlightStatusGenericStatus status;
				public AirportBoardFlightStatusGenericEventTime eventTime;

				public class AirportBoardFlightStatusGenericEventTime {
					public int utc;
					public int local;
				}

				public class AirportBoardFlightStatusGenericStatus {
					public String text;
					public String type;
					public String color;
					public String diverted;
				}
			}
		}
	}

	public String getFlightId() {
		return flight != null && flight.identification != null && flight.identification.id != null ? flight.identification.id : "";
	}

	public String getCallsign() {
		return flight != null && flight.identification != null && flight.identification.callsign != null ? flight.identification.callsign : "";
	}

	/**
	 * Needs identification, number and flightNumber all present; a flight with identification but
	 * no number yields "".
	 */
	public String getFlightNumber() {
		return flight != null && flight.identification != null && flight.identification.number != null && flight.identification.number.flightNumber != null ? flight.identification.number.flightNumber : "";
	}

	/**
	 * A missing status counts as not live rather than unknown; isAmbiguous treats it the same way.
	 */
	public boolean isLive() {
		return flight != null && flight.status != null ? flight.status.live : false;
	}

	public boolean isAmbiguous() {
		return flight != null && flight.status != null ? flight.status.ambiguous : false;
	}

	public String getGenericStatus() {
		return flight != null && flight.status != null && flight.status.generic != null && flight.status.generic.status != null && flight.status.generic.status.text != null ? flight.status.generic.status.text : "";
	}

	public String getGenericType() {
		return flight != null && flight.status != null && flight.status.generic != null && flight.status.generic.status != null && flight.status.generic.status.type != null ? flight.status.generic.status.type : "";
	}

	public String getGenericColor() {
		return flight != null && flight.status != null && flight.status.generic != null && flight.status.generic.status != null && flight.status.generic.status.color != null ? flight.status.generic.status.color : "";
	}

	/**
	 * Returns the separate diverted field as received, or "" when absent; its content is not
	 * interpreted here.
	 */
	public String getDiverted() {
		return flight != null && flight.status != null && flight.status.generic != null && flight.status.generic.status != null && flight.status.generic.status.diverted != null ? flight.status.generic.status.diverted : "";
	}

	/**
	 * Matches the status text against "diverted" exactly and case-sensitively. It doesn't consult
	 * getDiverted, so a non-empty diverted field alone doesn't make this true.
	 */
	public boolean isDiverted() {
		return getGenericStatus().equals("diverted");
	}

	/**
	 * 0 when eventTime is missing, the same value as a genuine zero.
	 */
	public int getEventTimeUTC() {
		return flight != null && flight.status != null && flight.status.generic != null && flight.status.generic.eventTime != null ? flight.status.generic.eventTime.utc : 0;
	}

	/**
	 * Reads the local field of eventTime, the counterpart of getEventTimeUTC.
	 */
	public int getEventTimeAirport() {
		return flight != null && flight.status != null && flight.status.generic != null && flight.status.generic.eventTime != null ? flight.status.generic.eventTime.local : 0;
	}

	public String getAirlineName() {
		return flight != null && flight.airline != null && flight.airline.name != null ? flight.airline.name : "";
	}

	public String getAirlineIcaoCode() {
		return flight != null && flight.airline != null && flight.airline.code != null && flight.airline.code.icao != null ? flight.airline.code.icao : "";
	}

	public String getAirlineIataCode() {
		return flight != null && flight.airline != null && flight.airline.code != null && flight.airline.code.iata != null ? flight.airline.code.iata : "";
	}

	/**
	 * Returns the model's text; the model's code comes from getAircraftType, and both need
	 * flight.aircraft.model present.
	 */
	public String getAircraftName() {
		return flight != null && flight.aircraft != null && flight.aircraft.model != null && flight.aircraft.model.text != null ? flight.aircraft.model.text : "";
	}

	public String getAircraftType() {
		return flight != null && flight.aircraft != null && flight.aircraft.model != null && flight.aircraft.model.code != null ? flight.aircraft.model.code : "";
	}

	public String getAircraftRegistration() {
		return flight != null && flight.aircraft != null && flight.aircraft.registration != null ? flight.aircraft.registration : "";
	}

	/**
	 * The departure-side getters all read flight.airport.origin; the arrival ones read
	 * destination.
	 */
	public String getDepartureAirportName() {
		return flight != null && flight.airport != null && flight.airport.origin != null && flight.airport.origin.name != null ? flight.airport.origin.name : "";
	}

	public String getDepartureAirportIcaoCode() {
		return flight != null && flight.airport != null && flight.airport.origin != null && flight.airport.origin.code != null && flight.airport.origin.code.icao != null ? flight.airport.origin.code.icao : "";
	}

	public String getDepartureAirportIataCode() {
		return flight != null && flight.airport != null && flight.airport.origin != null && flight.airport.origin.code != null && flight.airport.origin.code.iata != null ? flight.airport.origin.code.iata : "";
	}

	/**
	 * City needs both position and region present; missing either gives "".
	 */
	public String getDepartureCity() {
		return flight != null && flight.airport != null && flight.airport.origin != null && flight.airport.origin.position != null && flight.airport.origin.position.region != null && flight.airport.origin.position.region.city != null ? flight.airport.origin.position.region.city : "";
	}

	public String getArrivalAirportName() {
		return flight != null && flight.airport != null && flight.airport.destination != null && flight.airport.destination.name != null ? flight.airport.destination.name : "";
	}

	public String getArrivalAirportIcaoCode() {
		return flight != null && flight.airport != null && flight.airport.destination != null && flight.airport.destination.code != null && flight.airport.destination.code.icao != null ? flight.airport.destination.code.icao : "";
	}

	public String getArrivalAirportIataCode() {
		return flight != null && flight.airport != null && flight.airport.destination != null && flight.airport.destination.code != null && flight.airport.destination.code.iata != null ? flight.airport.destination.code.iata : "";
	}

	public String getArrivalCity() {
		return flight != null && flight.airport != null && flight.airport.destination != null && flight.airport.destination.position != null && flight.airport.destination.position.region != null && flight.airport.destination.position.region.city != null ? flight.airport.destination.position.region.city : "";
	}

	/**
	 * Reads time.real.departure and returns 0 when real is missing, which can't be told apart from
	 * a stored zero.
	 */
	public int getDepartureTimestampReal() {
		return flight != null && flight.time != null && flight.time.real != null ? flight.time.real.departure : 0;
	}

	/**
	 * Same chain as the real departure time, but through time.scheduled.
	 */
	public int getDepartureTimestampScheduled() {
		return flight != null && flight.time != null && flight.time.scheduled != null ? flight.time.scheduled.departure : 0;
	}

	public String getDepartureAirportTimezoneAbbr() {
		return flight != null && flight.airport != null && flight.airport.origin != null && flight.airport.origin.timezone != null && flight.airport.origin.timezone.abbr != null ? flight.airport.origin.timezone.abbr : "";
	}

	public String getArrivalAirportTimezoneAbbr() {
		return flight != null && flight.airport != null && flight.airport.destination != null && flight.airport.destination.timezone != null && flight.airport.destination.timezone.abbr != null ? flight.airport.destination.timezone.abbr : "";
	}

	/**
	 * 0 when the origin or its time zone is missing, indistinguishable from a zero offset.
	 */
	public int getDepartureAirportTimezoneOffset() {
		return flight != null && flight.airport != null && flight.airport.origin != null && flight.airport.origin.timezone != null ? flight.airport.origin.timezone.offset : 0;
	}

	public int getArrivalAirportTimezoneOffset() {
		return flight != null && flight.airport != null && flight.airport.destination != null && flight.airport.destination.timezone != null ? flight.airport.destination.timezone.offset : 0;
	}

	public int getArrivalTimestampReal() {
		return flight != null && flight.time != null && flight.time.real != null ? flight.time.real.arrival : 0;
	}

	public int getArrivalTimestampScheduled() {
		return flight != null && flight.time != null && flight.time.scheduled != null ? flight.time.scheduled.arrival : 0;
	}

	/**
	 * Terminal and gate come from origin.info; the arrival side also has baggage, which has no
	 * departure counterpart here.
	 */
	public String getDepartureTerminal() {
		return flight != null && flight.airport != null && flight.airport.origin != null && flight.airport.origin.info != null && flight.airport.origin.info.terminal != null ? flight.airport.origin.info.terminal : "";
	}

	public String getDepartureGate() {
		return flight != null && flight.airport != null && flight.airport.origin != null && flight.airport.origin.info != null && flight.airport.origin.info.gate != null ? flight.airport.origin.info.gate : "";
	}

	public String getArrivalTerminal() {
		return flight != null && flight.airport != null && flight.airport.destination != null && flight.airport.destination.info != null && flight.airport.destination.info.terminal != null ? flight.airport.destination.info.terminal : "";
	}

	/**
	 * Baggage is read from destination.info and is "" when info or baggage is absent.
	 */
	public String getArrivalBaggage() {
		return flight != null && flight.airport != null && flight.airport.destination != null && flight.airport.destination.info != null && flight.airport.destination.info.baggage != null ? flight.airport.destination.info.baggage : "";
	}

	public String getArrivalGate() {
		return flight != null && flight.airport != null && flight.airport.destination != null && flight.airport.destination.info != null && flight.airport.destination.info.gate != null ? flight.airport.destination.info.gate : "";
	}

    /**
     * Display text for the scheduled departure, set through setStdParsed.
     */
    private String stdParsed;

	/**
	 * Display text for the status event time, set through setEventParsed.
	 */
	private String eventParsed;

    /**
     * Stores the text as given, null included; the matching getter turns null into "".
     */
    public void setStdParsed(String stdParsed) {
        this.stdParsed = stdParsed;
    }

	public void setStaParsed(String staParsed) {
		this.staParsed = staParsed;
	}


	public void setEventParsed(String eventParsed) {
		this.eventParsed = eventParsed;
	}

	/**
	 * Returns "" until setStdParsed is called with a non-null value; getStaParsed and
	 * getEventParsed follow the same rule.
	 */
	public String getStdParsed() {
        return stdParsed != null? stdParsed : "";
    }

	public String getStaParsed() {
		return staParsed != null? staParsed : "";
	}

	public String getEventParsed() {
		return eventParsed != null? eventParsed : "";
	}

}
