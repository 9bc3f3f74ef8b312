/*
 * Describes a custom alert: a global flag, an optional region bounds array and an ordered list of
 * conditions. The first condition is treated as the main one and the rest as additional ones.
 */
package com.dalrevio.google.entity;

import java.util.ArrayList;

public class CustomAlertData extends AlertDataBase {
    /**
     * Stored as 1 for global and 0 otherwise, rather than as a boolean.
     */
    private int global;
    float[] regionBounds;
    private ArrayList<AlertCondition> conditions;

    public CustomAlertData(boolean global, RegionBounds regionBounds, ArrayList<AlertCondition> conditions) {
        if(global) {
            this.global = 1;
        }else{
            this.global = 0;
        }

        // With null bounds the array stays null, and getRegionBounds returns null.
        if(regionBounds != null){
            this.regionBounds = regionBounds.getRegionBounds();
        }

        this.conditions = conditions;
    }

    /**
     * Clears and refills the existing list instead of assigning a new one, so code holding this
     * object's list sees the new conditions; the bounds array is shared with data, not copied.
     */
    public void replaceData(CustomAlertData data){
        this.global = data.global;
        this.regionBounds = data.regionBounds;
        this.conditions.clear();
        this.conditions.addAll(data.conditions);
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty.
     */
    public AlertCondition getMainCondition(){
        return conditions.get(0);
    }

    /**
     * Copies the list before dropping the first element, so the stored list is left unchanged; an
     * empty list gives an empty result.
     */
    public ArrayList<AlertCondition> getAdditionalConditions(){
        ArrayList<AlertCondition> specialConditions = new ArrayList<AlertCondition>();
        specialConditions.addAll(conditions);
        if(specialConditions.size() > 0){
            specialConditions.remove(0);
        }
        return specialConditions;
    }

    public int getGlobal(){
        return global;
    }

    public float[] getRegionBounds(){
        return regionBounds;
    }
}
