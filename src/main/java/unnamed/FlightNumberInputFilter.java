/*
 * Filters typed text by handing the changed range to LettersOnlyFilter.keepOnly. Under the
 * InputFilter contract, its result replaces the typed characters.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for codes typed without spaces: flight numbers ("ABC123"), aircraft type codes and
 * airport codes. Keeps letters and digits only.
 */
public final class FlightNumberInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return LettersOnlyFilter.keepOnly(source, start, end, true, false, false);
    }
}
