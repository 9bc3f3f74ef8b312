/*
 * Callback interface that carries the tapped row's adapter position.
 */
package unnamed;

/**
 * Told which row of a list was tapped, so the list can scroll that row into view.
 */
public interface ListItemClickListener {
    void onListItemClicked(int position);
}
