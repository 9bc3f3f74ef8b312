/*
 * Represents an alert condition as the UI sees it: a row index (typeUI), a string value and a
 * column index (conditionUI). It converts back to stored AlertCondition objects through the static
 * tables below. AlertCondition.createAlertConditionUI performs the reverse mapping.
 */
package com.dalrevio.google.entity;

public class AlertConditionUI {
    /**
     * Indexed by typeUI (0–3); the main condition's stored trigger type comes from here.
     */
    public final static int[] triggerTypes = {6, 2, 3, 4};
    /**
     * Both 4×6 tables are indexed [typeUI][conditionUI], so typeUI must be 0–3 and conditionUI
     * 0–5, or lookups throw ArrayIndexOutOfBoundsException.
     */
    private static final int[][] conditionTriggerTypes = {{5, 5, 0, 0, 0, 0}, {5, 5, 7, 7, 0,0},
            {4, 4, 5, 5,7, 7}, {3, 3, 5, 5,7,7}};
    private static final int[][] conditionTypes = {{3, 2, 0, 0, 0, 0}, {3, 2, 0, 1, 0,0},
            {0, 1, 3, 2, 0, 1}, {0, 1, 3, 2,0,1}};
    private int typeUI;
    public int getType(){
        return typeUI;
    }

    private String value;
    private int conditionUI;
    /**
     * Starts at column 0 of the chosen row.
     */
    public AlertConditionUI(int typeUI, String value) {
        this.typeUI = typeUI;
        this.value = value;
        setCondition(0);
    }

    public AlertConditionUI(int typeUI, String value, int conditionUI) {
            this.typeUI = typeUI;
            this.value = value;
            this.conditionUI = conditionUI;
        }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getCondition() {
        return conditionUI;
    }

    public void setCondition(int conditionUI) {
        this.conditionUI = conditionUI;
    }


    /**
     * The main condition always gets condition code 0; only its trigger type depends on the row.
     */
    public AlertCondition createMainAlertCondition() {
        int triggerType = triggerTypes[typeUI];
        return new AlertCondition(triggerType, value, 0);
    }

    /**
     * Example: typeUI 2, conditionUI 3 gives trigger type 5 and condition 2.
     */
    public AlertCondition createAdditionalAlertCondition() {
        int triggerType = conditionTriggerTypes[typeUI][conditionUI];
        int condition = conditionTypes[typeUI][conditionUI];
        return new AlertCondition(triggerType, value, condition);
    }

    /**
     * value must be non-null; an empty string always fails.
     */
    public boolean validateCondition(){
        if(value.isEmpty()){
            return false;
        }

        // Example: typeUI 1 with conditionUI 2 looks up trigger type 7, so "AB" fails and "ABC"
        // passes.
        int triggerType = conditionTriggerTypes[typeUI][conditionUI];

        // Trigger types 3 and 7 need at least three characters
        return ((triggerType != 3 && triggerType != 7) || value.length() >= 3);
    }
}
