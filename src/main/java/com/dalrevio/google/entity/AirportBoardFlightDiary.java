/*
 * Holds the flight-diary part of an airport board response: a link, an aggregate rating and a list
 * of reader comments. Each getter replaces a missing nested object with a neutral value, so
 * callers can read reviews without checking for null. The getters return "" or 0, an empty list,
 * or null for the single comment.
 */
package com.dalrevio.google.entity;

import java.util.ArrayList;

public class AirportBoardFlightDiary {
    public String url;
    public AirportBoardFlightDiaryRatings ratings;
    public ArrayList<AirportBoardFlightDiaryComment> comment;

    public String getFlightDiaryUrl() {
        return (url != null) ? url : "";
    }

    public int getFlightDiaryNumOfReviews() {
        return (ratings != null) ? ratings.total : 0;
    }

    public int getFlightDiaryPercentageEvaluation() {
        // The average is scaled by 20 and rounded to an int, so a rating of 4.3 gives
        // Math.round(86.0f) = 86; with no ratings object the result is 0.
        return (ratings != null) ? Math.round(ratings.avg * 20) : 0;
    }

    public ArrayList<AirportBoardFlightDiaryComment> getFlightDiaryComments() {
        // Returns the stored list itself when present, so changes made by the caller show up in
        // this object; only the missing case gets a new, unshared empty list.
        return (comment != null) ? comment : new ArrayList<AirportBoardFlightDiaryComment>();
    }

    public AirportBoardFlightDiaryComment getFlightDiaryComment() {
        // Unlike the list getter, this returns null rather than a placeholder when there are no
        // comments, so callers must check the result.
        return (comment != null && comment.size() > 0) ? comment.get(0) : null;
    }

    public class AirportBoardFlightDiaryRatings {
        public int total;
        public float avg;
    }

    public class AirportBoardFlightDiaryComment {
        public String content;
        public int timestamp;
        public AirportBoardFlightDiaryCommentAuthor author;
        public String getComment() {
            return (content != null) ? content : "";
        }
        public int getTimestamp() {
            return timestamp;
        }
        public String getAuthorName() {
            return (author != null && author.name != null) ? author.name : "";
        }
        public class AirportBoardFlightDiaryCommentAuthor {
            public String name;
        }
    }

}
