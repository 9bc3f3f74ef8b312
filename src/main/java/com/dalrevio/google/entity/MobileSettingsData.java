/*
 * Gson target for the app's remote settings document. Each field name matches a JSON key, and the
 * nested classes mirror nested objects for URLs, analytics, ad units, map refresh and cache
 * timestamps. Object fields absent from the JSON stay null and numbers stay 0, so readers must
 * check the nested objects before use.
 */
package com.dalrevio.google.entity;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

public class MobileSettingsData {
    public URLs urls;
    public AnalyticsSettings analytics;
    public AdUnits adunits;
    public MapSettings map;
    public Cache cache;

    public class URLs {
        public String about;
        public String time;
        /**
         * "static" is a Java keyword, so the JSON key is mapped onto static_cdn through
         * SerializedName.
         */
        @SerializedName("static") public String static_cdn;
        public Account account;
        public Feed feed;
        public Search search;
        public AndroidURLs android;

            public class AndroidURLs {
            public String verify;
            public String alerts;
        }

        public class Search {
            public String airport;
            public String free;
            public String pro;
        }

        public class Feed {
            public String aircraftList;
            public String airlineList;
            public String airportList;
            public String planeList;
            public String planeDetail;
        }

        public class Account {
            public String login;
            public String passwordChange;
        }
    }

    public class MapSettings {
        public int refreshRateSeconds;
        public int lapsedCoverageSeconds;
        /**
         * Kept as a raw JsonArray, so Gson does not convert its elements; the code that reads it
         * interprets them.
         */
        public JsonArray trailColourByMeters;
    }

    public class AnalyticsSettings {
        public AnalyticsStringObject android;

        public int click_percent;
        public int feed_percent;

        public class AnalyticsStringObject {
            public String free;
            public String premium;
            public String pro;
        }
    }

    public class AdUnits {
        public AdUnitsStrings android;

        public class AdUnitsStrings {
            public String banner;
            public String interstitial;
        }
    }

    public class Cache {
        public int airlineCacheTimestamp;
        public int airportCacheTimestamp;
        public int aircraftFamilyCacheTimestamp;
    }
}
