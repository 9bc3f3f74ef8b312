/*
 * Alert trigger that carries a single string and serializes itself to JSON.
 */
package com.dalrevio.google.entity;

import com.google.gson.Gson;

public class AlertStringTrigger implements AlertTrigger {
    private String value;

    public AlertStringTrigger(String value) {
        this.value = value;
    }

    /**
     * Serializes this object with the caller's Gson; with default settings the result has the form
     * {"value":"..."}.
     */
    @Override
    public String getJson(Gson gson) {
        return gson.toJson(this);
    }
}
