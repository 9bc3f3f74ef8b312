/*
 * Stores one alert condition as sent to or read from storage: a numeric trigger type, a string
 * value and a numeric condition code. It converts to the UI form in AlertConditionUI through a
 * fixed lookup table. The table key is the restriction type, trigger type and condition written
 * out as decimal digits one after another. AlertConditionUI builds these objects in the other
 * direction, and the table holds the reverse of its arrays.
 */
package com.dalrevio.google.entity;

import java.util.HashMap;
import java.util.Map;

public class AlertCondition {

    private int type;
    public int getType(){
        return type;
    }

    private String value;
    private int condition;

    public AlertCondition(int type, String value, int condition) {
        this.type = type;
        this.value = value;
        this.condition = condition;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    /**
     * Returns the position of type in AlertConditionUI.triggerTypes {6, 2, 3, 4}, so type 3 gives
     * 2; a type not in the array also gives 0, the same as type 6.
     */
    public int getTriggerType() {
        int conditionIndex = 0;
        for (int i = 0; i < AlertConditionUI.triggerTypes.length; i++) {
            if (type == AlertConditionUI.triggerTypes[i]) {
                conditionIndex = i;
                break;
            }
        }
        return conditionIndex;
    }

    // Key: restriction type + trigger type + condition; value: {typeUI, conditionUI}
    private final static Map<String, int[]> mappings = new HashMap<String, int[]>();

    static {
        // In each group the first digit equals AlertConditionUI.triggerTypes[typeUI] for that row
        // (6→0, 2→1, 3→2, 4→3), and the rest is the trigger type and condition produced by
        // createAdditionalAlertCondition for {typeUI, conditionUI}.
        mappings.put(new StringBuilder().append("653").toString(), new int[]{0, 0});
        mappings.put(new StringBuilder().append("652").toString(), new int[]{0, 1});

        mappings.put(new StringBuilder().append("253").toString(), new int[]{1, 0});
        mappings.put(new StringBuilder().append("252").toString(), new int[]{1, 1});
        mappings.put(new StringBuilder().append("270").toString(), new int[]{1, 2});
        mappings.put(new StringBuilder().append("271").toString(), new int[]{1, 3});

        mappings.put(new StringBuilder().append("340").toString(), new int[]{2, 0});
        mappings.put(new StringBuilder().append("341").toString(), new int[]{2, 1});
        mappings.put(new StringBuilder().append("353").toString(), new int[]{2, 2});
        mappings.put(new StringBuilder().append("352").toString(), new int[]{2, 3});
        mappings.put(new StringBuilder().append("370").toString(), new int[]{2, 4});
        mappings.put(new StringBuilder().append("371").toString(), new int[]{2, 5});

        mappings.put(new StringBuilder().append("430").toString(), new int[]{3, 0});
        mappings.put(new StringBuilder().append("431").toString(), new int[]{3, 1});
        mappings.put(new StringBuilder().append("453").toString(), new int[]{3, 2});
        mappings.put(new StringBuilder().append("452").toString(), new int[]{3, 3});
        mappings.put(new StringBuilder().append("470").toString(), new int[]{3, 4});
        mappings.put(new StringBuilder().append("471").toString(), new int[]{3, 5});
    }

    /**
     * restrictionType is matched against the first digit of the table keys, which is the trigger
     * type of the main condition for that UI row.
     */
    public AlertConditionUI createAlertConditionUI(int restrictionType) {
        // Example: restrictionType 2, type 7, condition 0 gives "270", which maps to {1, 2};
        // AlertConditionUI with typeUI 1 and conditionUI 2 gives back trigger type 7 and condition
        // 0.
        String mappingIndex = new StringBuilder().append(restrictionType).append(type).append(condition).toString();

        // The key must be one of the table entries; for any other combination get returns null and
        // the next line throws NullPointerException.
        int[] mappingValues = mappings.get(mappingIndex);
        int typeUI = mappingValues[0];
        int conditionUI = mappingValues[1];

        return new AlertConditionUI(typeUI, this.value, conditionUI);
    }
}
