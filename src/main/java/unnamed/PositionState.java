/*
 * Mutable position and motion snapshot for one aircraft, blended toward a newer state by
 * smoothFrom and projected forward in time by advance.
 */
package unnamed;

public final class PositionState {
	public double latitude;
	public double longitude;
	public double heading;
	public double speed;
	public double altitude;
	public int type;
	public int category;
	public double climbRate = 0;
	public double turnRate = 0;

	public final void smoothFrom(PositionState state, double ratio) {
		latitude = smooth(latitude, state.latitude, ratio);
		longitude = smooth(longitude, state.longitude, ratio);
		speed = smooth(speed, state.speed, ratio);
		altitude = smooth(altitude, state.altitude, ratio);
		turnRate = smooth(turnRate, state.turnRate, ratio);
		// Headings more than 180 apart, such as 350 and 10, are snapped instead of blended, which
		// avoids a sweep the long way round.
		if (Math.abs(heading - state.heading) > 180) {
			heading = state.heading;
		} else {
			heading = smooth(heading, state.heading, ratio);
		}
	}

	private static double smooth(double start, double end, double r) {
		// This is an arctangent S-curve: atan(±3) ≈ ±1.249, so r = 0 gives about 0, r = 0.5 gives
		// 0.5 and r = 1 gives about 1.
		double d = (Math.atan(r * 6 - 3) + 1.249) / 2.498;
		return d * end + (1 - d) * start;
	}

	public final void advance(long duration) {
		// Speed is taken as knots (1 kn = 0.514444 m/s) and duration as milliseconds. A degree is
		// about 111132 m of latitude and 111320·cos(latitude) m of longitude.
		double mps = speed * 0.514444;
		double totalSeconds = duration / 1000.0;
		double distanceMeters = mps * totalSeconds;
		double headingInRadians = this.heading * Math.PI / 180;
		double yMeters = distanceMeters * Math.cos(headingInRadians);
		// Longitude offset uses the latitude before this step
		double longitudeDelta = distanceMeters * Math.sin(headingInRadians) / (111320 * Math.cos(this.latitude * Math.PI / 180));
		latitude = latitude + (yMeters) / 111132;
		longitude = longitude + longitudeDelta;
	}
}
