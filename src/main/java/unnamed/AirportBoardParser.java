/*
 * Holds no state or methods, and its public constructor does nothing.
 */
package unnamed;

/**
 * Names the parsing of an airport board request: a board task hands it to AirportBoardCallback,
 * which reads the response body into an AirportBoardResponse.
 */
public final class AirportBoardParser {
    public AirportBoardParser() {
    }
}
