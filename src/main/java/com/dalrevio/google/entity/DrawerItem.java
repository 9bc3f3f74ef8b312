/*
 * Models one item in a navigation drawer tree: a name, a resource id, a title, a type constant and
 * an extended/collapsed flag. Parent items hold children, and each child links back to its parent.
 */
package com.dalrevio.google.entity;

import java.util.ArrayList;

public class DrawerItem {
    public static final int MARKABLE_TYPE = 0;
    public static final int UNMARKABLE_TYPE = 1;
    public static final int CHILD_TYPE = 2;
    public static final int PARENT_TYPE = 3;
    public final String name;
    public int resourceId;
    public String title;
    public ArrayList<DrawerItem> children = new ArrayList<DrawerItem>();
    public DrawerItem parent;
    public int type;
    private boolean hasChildren;

    private boolean extended;

    public DrawerItem(String name, int resourceId, String title, int type) {
        this.name = name;
        this.resourceId = resourceId;
        this.title = title;
        this.type = type;
    }

    /**
     * Copies the given children into this item's own list and sets each child's parent to this
     * item.
     */
    public DrawerItem(String name, int resourceId, String title, int type, ArrayList<DrawerItem> children) {
        this.name = name;
        this.resourceId = resourceId;
        this.title = title;
        this.type = type;
        this.children.addAll(children);

        for (DrawerItem child : this.children) {
            child.parent = this;
        }
    }

    public boolean hasChildren() {
        return (children.size() > 0);
    }

    public void toggleExtended() {
        this.extended = !this.extended;
    }

    /**
     * The flag changes only when the item has no children; items with children can only change it
     * through toggleExtended.
     */
    public void setExtended(boolean extended) {
        if(children.size() <= 0)
            this.extended = extended;
    }

    public boolean isExtended() {
        return extended;
    }
}
