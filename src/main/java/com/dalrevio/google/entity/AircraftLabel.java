/*
 * Mutable holder pairing an id and title with a checked flag and a view type, all set by one
 * constructor.
 */
package com.dalrevio.google.entity;

public class AircraftLabel {
    public int id;
    public String title;
    public boolean checked;
    public int viewType;

    public AircraftLabel(int id, String title, boolean checked, int viewType) {
        this.id = id;
        this.title = title;
        this.checked = checked;
        this.viewType = viewType;
    }
}
