/*
 * Orders AirlineFlightData items by flightNumber and puts empty numbers last. Two numbers that
 * share their first two characters are compared by the numeric value of the rest, so AB9 sorts
 * before AB10. Every other case uses String.compareTo, and parseFlightSuffix supplies the numeric
 * part.
 */
package unnamed;

import com.dalrevio.google.entity.AirlineFlightData;

import java.util.Comparator;

public final class FlightNumberComparator implements Comparator {

    public FlightNumberComparator()
    {
    }

    public final int compare(Object lhs, Object rhs) {
      int result;

      AirlineFlightData flightDataLeft = (AirlineFlightData)lhs;
      AirlineFlightData flightDataRight = (AirlineFlightData)rhs;

      String flightNumberLeft = flightDataLeft.flightNumber;
      String flightNumberRight = flightDataRight.flightNumber;

      // Empty numbers go after non-empty ones, so "" versus AB1 gives 1.
      if (flightNumberLeft.isEmpty() && flightNumberRight.isEmpty())
        return 0;

      if (flightNumberLeft.isEmpty())
        return 1;
      if (flightNumberRight.isEmpty()) {
        return -1;
      }

      if ((flightNumberLeft.length() >= 2) && (flightNumberRight.length() >= 2)) {
        // With the same two-character prefix and all-digit suffixes, AB9 versus AB10 compares 9
        // with 10 and gives -1, whereas string order would put AB10 first. If either suffix is
        // missing or not all digits, as in AB or AB1X, plain string order is used.
        if (flightNumberLeft.startsWith(flightNumberRight.substring(0, 2))) {
          int suffixLeft = parseFlightSuffix(flightNumberLeft);
          int suffixRight = parseFlightSuffix(flightNumberRight);

          if ((suffixLeft != -1) && (suffixRight != -1)) {
            if (suffixLeft < suffixRight) {
              result = -1;
            } else if (suffixLeft != suffixRight)
              result = 1;
            else {
              result = 0;
            }
          }
          else
            result = flightNumberLeft.compareTo(flightNumberRight);

        }
        else {
          result = flightNumberLeft.compareTo(flightNumberRight);
        }
      } else if (flightNumberLeft.length() < 2) {
        result = flightNumberLeft.compareTo(flightNumberRight);
      } else {
        result = flightNumberLeft.compareTo(flightNumberRight);
      }

      return result;
    }

    // Numeric part after the two-character airline prefix, or -1 if there is none
    private static int parseFlightSuffix(String s) {
      int result;

      StringBuilder digits = new StringBuilder();

      // Scans from index 2, and any non-digit rejects the whole suffix: AB12C gives -1 and AB012
      // gives 12.
      for (int i = 2; i < s.length(); i++)
      {
        char character = s.charAt(i);
        if (Character.isDigit(character))
        {
          digits.append(character);
        }
        else
        {
          result = -1;
          return result;
        }
      }

      // A number of exactly two characters, such as AB, has no digits and also gives -1.
      if (digits.length() == 0) {
        return -1;
      }

      // A run of digits beyond int range, such as ten nines, makes parseInt throw
      // NumberFormatException, which escapes compare.
      int suffixNumber = Integer.parseInt(digits.toString());

      result = suffixNumber;
      return result;
    }
}
