/*
 * Input filter that keeps letters, digits and dashes but drops spaces; for example, "G ABCD"
 * becomes "GABCD".
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for aircraft registrations ("N123AB", "G-ABCD"): keeps letters, digits and "-".
 */
public final class RegistrationInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return LettersOnlyFilter.keepOnly(source, start, end, true, false, true);
    }
}
