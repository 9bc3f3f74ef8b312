/*
 * Passes only the inserted text of each edit through LettersOnlyFilter.keepOnly, ignoring the
 * destination and the replaced range. The result replaces what was typed.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for the airline field: the user types a code or the start of an airline name
 * (letters, digits and spaces) and picks the code from the suggestions.
 */
public final class AirlineCodeInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return LettersOnlyFilter.keepOnly(source, start, end, true, true, false);
    }
}
