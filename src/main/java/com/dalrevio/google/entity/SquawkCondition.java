/*
 * Collects the squawk codes to match: "7600" then "7700", each added only when its flag is true.
 * With both flags false the list stays empty.
 */
package com.dalrevio.google.entity;

import java.util.ArrayList;

public class SquawkCondition {
    private ArrayList<String> value = new ArrayList<>();
    private int type = 1;
    private int condition = 0;

    public SquawkCondition(boolean squawk7600, boolean squawk7700) {
        if(squawk7600) {
            value.add("7600");
        }

        if(squawk7700) {
            value.add("7700");
        }
    }
}
