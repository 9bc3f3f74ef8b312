/*
 * Callback keyed by the item's name, so implementers compare names, not positions.
 */
package unnamed;

/**
 * Told the name of the drawer item the user picked.
 */
public interface DrawerItemSelectedListener {
    void onDrawerItemSelected(String name);
}
