/*
 * Groups one or more AircraftData models under a description and orders the groups so that
 * descriptions sharing a text prefix sort by their first number. With one model the group stands
 * for that model and takes its name and code. With several it shows the description and gives a
 * comma-joined code list for filtering. compareTo relies on compare, which splits each description
 * with getComponents.
 */
package com.dalrevio.google.entity;

import java.util.ArrayList;
import java.util.Iterator;

public class AircraftFamilyData implements Comparable<AircraftFamilyData> {
    public ArrayList<AircraftData> models;
    public String description;

    /**
     * Leaves models null, so isFamily and the getters throw until models is assigned.
     */
    public AircraftFamilyData() {
        // Empty constructor
    }

    /**
     * Starts a one-model group with an empty description; models is a mutable list, so more models
     * can be appended later.
     */
    public AircraftFamilyData(AircraftData aircraftData) {
        description = "";
        models = new ArrayList<AircraftData>();
        models.add(aircraftData);
    }

    public boolean isFamily() {
        return models.size() > 1;
    }

    @Override
    public int compareTo(AircraftFamilyData another) {
        return compare(description, another.description);
    }

    /**
     * Compares numerically only when both strings contain digits and their text before the first
     * digit matches; otherwise it falls back to case-sensitive String.compareTo. For "A380" and
     * "A3200" both prefixes are "A", so 380 < 3200 puts A380 first, where plain compareTo would
     * put "A3200" first.
     */
    public int compare(String s1, String s2) {
        StringBuilder text1 = new StringBuilder();
        Integer number1 = getComponents(s1, text1);
        StringBuilder text2 = new StringBuilder();
        Integer number2 = getComponents(s2, text2);

        return number1 != -1 && number2 != -1 && text1.toString().contentEquals(text2.toString()) ? number1.compareTo(number2) : s1.compareTo(s2);
    }

    /**
     * Appends the characters before the first digit to text and returns the first run of digits as
     * a number, or -1 when there is none; "B737-800" yields text "B" and 737. A digit run beyond
     * int range makes the Integer constructor throw NumberFormatException.
     */
    private Integer getComponents(String input, StringBuilder text) {
        int pos;
        for (pos = 0; pos < input.length(); pos++) {
            char c = input.charAt(pos);
            if (Character.isDigit(c))
                break;
            text.append(c);
        }

        StringBuilder number = new StringBuilder();
        boolean isNumber = false;
        // pos starts at the first digit or at the end, so this loop reads that run and stops at
        // the next non-digit.
        for (; pos < input.length(); pos++) {
            char c = input.charAt(pos);
            if (Character.isDigit(c)) {
                number.append(c);
                isNumber = true;
            } else {
                if (isNumber)
                    break;
            }
        }
        return number.length() > 0 ? new Integer(number.toString()) : new Integer(-1);
    }

    public String getName() {
        return isFamily() ? description : models.get(0).name;
    }

    public AircraftData getModel() {
        return models.get(0);
    }

    /**
     * With several models it joins every code with commas, so codes X and Y give "X,Y" with no
     * trailing comma; a single model returns its code alone.
     */
    public String getFilterString() {
        if (isFamily()) {
            StringBuilder result = new StringBuilder();
            for (Iterator<AircraftData> it = models.iterator(); it.hasNext();) {
                result.append(it.next().code);
                if (it.hasNext())
                    result.append(",");
            }
            return result.toString();
        } else {
            return getModel().code;
        }
    }
}
