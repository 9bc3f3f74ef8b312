/*
 * Shows what each search and code field keeps as text goes in. typed() gives an EditText the
 * screens' two filters and appends the parts one at a time. Each append passes through
 * LengthFilter and then the filter under test. The field's text is the result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What each field's input filter lets through, as text is typed or pasted into the field. */
@RunWith(RobolectricTestRunner.class)
public class InputFiltersTest {

    /** A field with the filters as the screens set them, after the text is typed. */
    private static String typed(InputFilter filter, int maxLength, String... parts) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        // LengthFilter comes before the character filter, as the screens set it.
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength), filter});
        for (String part : parts) {
            // Appending part by part runs the filters once per chunk, like typing or pasting in
            // pieces.
            field.getText().append(part);
        }
        return field.getText().toString();
    }

    @Test
    public void theSearchFieldsKeepLettersDigitsSpacesAndDashes() {
        assertEquals("LHR-JFK", typed(new LettersOnlyFilter(), 50, "LHR", "-", "JFK"));
        assertEquals("lhr jfk", typed(new LettersOnlyFilter(), 50, "lhr jfk"));
        // ü counts as a letter and is kept. !, / and ? are dropped; spaces and dashes stay.
        assertEquals("BA117 Zürich-Kloten", typed(new LettersOnlyFilter(), 50, "BA117!", " Zürich/", "-Kloten?"));
    }

    @Test
    public void flightNumbersAndCodesKeepLettersAndDigitsOnly() {
        // The space is dropped, leaving BA117.
        assertEquals("BA117", typed(new FlightNumberInputFilter(), 10, "BA 117"));
        // The dash and dot are dropped, and the four letters fit within 6.
        assertEquals("EGLL", typed(new FlightNumberInputFilter(), 6, "EG-", "LL."));
    }

    @Test
    public void registrationsKeepTheirDash() {
        // The space goes but the registration dash stays.
        assertEquals("G-STBK", typed(new RegistrationInputFilter(), 10, "G-ST BK"));
        assertEquals("N123AB", typed(new RegistrationInputFilter(), 10, "N123AB#"));
    }

    @Test
    public void airlineFieldsKeepSpacesForNames() {
        // The dash is dropped but spaces stay, so full airline names can be typed.
        assertEquals("British Airways", typed(new AirlineCodeInputFilter(), 20, "British Air-ways"));
        assertEquals("BAW", typed(new AirlineCodeInputFilter(), 10, "BAW."));
    }
}
