/*
 * Alert payload whose condition list starts with exactly the given squawk condition, and whose
 * global value starts at 1.
 */
package com.dalrevio.google.entity;

import java.util.ArrayList;

public class SquawkAlertData extends AlertDataBase {
    private ArrayList<SquawkCondition> conditions = new ArrayList<>();
    private int global = 1;

    public SquawkAlertData(SquawkCondition condition) {
        conditions.add(condition);
    }
}
