/*
 * Android input filter that drops disallowed characters from typed or pasted text. Its static
 * keepOnly helper does the work for this filter and for the others in the package, and its flags
 * choose whether digits, spaces and dashes may stay.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for the search fields: keeps letters, digits, spaces and "-" (flight numbers,
 * callsigns, registrations, airport names and codes, and routes typed as "AAA-BBB" or "AAA BBB")
 * and drops every other character.
 */
public final class LettersOnlyFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return keepOnly(source, start, end, true, true, true);
    }

    /**
     * Returns null when every character of source[start, end) may stay, else the kept characters.
     * Shared by the other input filters of this package.
     */
    static CharSequence keepOnly(CharSequence source, int start, int end, boolean digits, boolean spaces, boolean dashes) {
        StringBuilder kept = new StringBuilder(end - start);
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // Character.isLetter accepts any Unicode letter, not only A to Z.
            if (Character.isLetter(c) || (digits && Character.isDigit(c)) || (spaces && c == ' ') || (dashes && c == '-')) {
                kept.append(c);
            } else {
                changed = true;
            }
        }
        // A null return tells the InputFilter contract to accept the source unchanged. For
        // example, "BA 1-7!" comes back as "BA 1-7", because the "!" set changed.
        return changed ? kept.toString() : null;
    }
}
