/*
 * Builds asset-relative image names for aircraft icons and airline logos from FlightData fields;
 * the returned strings carry no file extension.
 */
package unnamed;

import com.dalrevio.google.entity.FlightData;

import java.util.Locale;

public final class AircraftImagePaths {
	public static String aircraftImagePath(FlightData flight, boolean isPremiumFeed) {

		// The heading becomes three digits: an integer heading 127 gives "120", 70 is padded to
		// "070", and 360 maps to "000" so north has one image.
		String heading = String.valueOf((flight.heading / 10) * 10);

		while (heading.length() < 3) {heading = "0" + heading;}
		if (heading.contentEquals("360")) heading = "000";
		String imageName;
		// Balloon groups share one fixed image and group EC uses the EC2 folder; other groups get
		// their own image set only for GRND or a premium feed, otherwise the B738 set is used.
		if ((flight.aircraftGroup.contentEquals("BALL"))||(flight.aircraftGroup.contentEquals("LOON"))) {
			imageName = "Balloon/BALL_000";
		} else if (flight.aircraftGroup.contentEquals("EC")) {
			imageName = "EC2/EC_" + heading;
		} else if (flight.aircraftGroup.contentEquals("GRND") || isPremiumFeed) {
			imageName = flight.aircraftGroup + "/" + flight.aircraftGroup + "_" + heading;
		} else {
			imageName = "B738" + "/" + "B738" + "_" + heading;
		}

		return imageName;
	}

	public static String ecF2ImagePath(FlightData flight){
		String heading = String.valueOf((flight.heading / 10) * 10);
		while (heading.length() < 3) {heading = "0" + heading;}
		if (heading.contentEquals("360")) heading = "000";
		return "EC2" + "/" + "EC_F2" + heading;
	}


	public static String logoName(FlightData flight){
		String logoName = "";
		if (flight.logo != null && !flight.logo.isEmpty()) {
			// Logo "ABC" gives "ABC_logo0"; a null or empty logo gives "".
			logoName = flight.logo + "_logo0";
		}else  {
			logoName = "";
		}
		return logoName;
	}

	
	public static String airlineLogoName(String airlineCode){
		// Codes are cut to three characters and upper-cased, so "abcd" gives "ABC_logo0".
		String airlineCodeFiltered = airlineCode.length()>3 ? airlineCode.substring(0, 3) : airlineCode;
		return airlineCodeFiltered.toUpperCase(Locale.US) + "_logo0";
	}
}
