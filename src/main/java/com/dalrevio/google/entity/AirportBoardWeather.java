/*
 * Holds the weather block of an airport board response: raw METAR text, QNH, and nested sky, wind,
 * temperature and flight-category objects. The getters flatten the nested objects into single
 * values and use fixed fallbacks when a level is missing. Text getters return "", the integer
 * visibility, wind-speed and wind-direction getters return -1, and the temperature getters return
 * null.
 */
package com.dalrevio.google.entity;

public class AirportBoardWeather {
    public String metar; //Raw metar string
    /**
     * Returned as stored; an int field reads 0 when the value was never set.
     */
    public int qnh;
    public AirportBoardWeatherSky sky;
    public AirportBoardWeatherWind wind;
    public AirportBoardWeatherTemp temp;
    public AirportBoardWeatherFlight flight;

    public String getMetar() {
        return metar;
    }

    public int getQnh() {
        return qnh;
    }

    public String getSkyCondition() {
        return (sky != null && sky.condition != null && sky.condition.text != null) ? sky.condition.text : "";
    }

    /**
     * The three visibility getters share one check: -1 means the sky or visibility object was
     * absent, which can be told apart from a real 0.
     */
    public int getSkyVisibilityKm() {
        return (sky != null && sky.visibility != null) ? sky.visibility.km : -1;
    }

    public int getSkyVisibilityMi() {
        return (sky != null && sky.visibility != null) ? sky.visibility.mi : -1;
    }

    public int getSkyVisibilityNm() {
        return (sky != null && sky.visibility != null) ? sky.visibility.nmi : -1;
    }

    /**
     * As with visibility, -1 marks a missing wind or direction object, since 0 degrees is itself a
     * valid direction.
     */
    public int getWindDirectionDegrees() {
        return (wind != null && wind.direction != null) ? wind.direction.degree : -1;
    }

    public String getWindDirectionText() {
        return (wind != null && wind.direction != null && wind.direction.text != null) ? wind.direction.text : "";
    }

    public int getWindSpeedKmh() {
        return (wind != null && wind.speed != null) ? wind.speed.kmh : -1;
    }

    public int getWindSpeedKts() {
        return (wind != null && wind.speed != null) ? wind.speed.kts : -1;
    }

    public int getWindSpeedMph() {
        return (wind != null && wind.speed != null) ? wind.speed.mph : -1;
    }

    public String getWindSpeedText() {
        return (wind != null && wind.speed != null && wind.speed.text != null) ? wind.speed.text : "";
    }

    /**
     * Boxed Integer is used so that "no temperature" (null) differs from 0 °C; it is null both
     * when temp is missing and when temp exists but celsius was not set.
     */
    public Integer getTemepratureC() {
        return (temp != null) ? temp.celsius : null;
    }

    public Integer getTemepratureF() {
        return (temp != null) ? temp.fahrenheit : null;
    }

    public class AirportBoardWeatherSky {
        public AirportBoardWeatherSkyVisibility visibility;
        public AirportBoardWeatherSkyCondition condition;

        public class AirportBoardWeatherSkyVisibility {
            int mi;
            int km;
            int nmi;
        }

        public class AirportBoardWeatherSkyCondition {
            public String text;
        }
    }

    public class AirportBoardWeatherWind {
        public AirportBoardWeatherWindSpeed speed;
        public AirportBoardWeatherWindDirection direction;

        public class AirportBoardWeatherWindSpeed {
            public int kts; //knots
            public int kmh; //KiloMeters per Hour
            public int mph; //Miles per Hour
            public String text;
        }

        public class AirportBoardWeatherWindDirection {
            public int degree;
            public String text;
        }
    }

    public class AirportBoardWeatherTemp {
        /**
         * Kept as Integer rather than int so a missing reading stays null instead of becoming 0.
         */
        public Integer celsius;
        public Integer fahrenheit;
    }

    public class AirportBoardWeatherFlight {
        public String category;
    }
}
