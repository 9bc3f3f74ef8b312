/*
 * Lets the filter screens read, replace or extend the host activity's filter group list;
 * replaceFilterGroup takes the list position of the group to change.
 */
package unnamed;

import com.dalrevio.google.service.filters.FilterGroup;

import java.util.ArrayList;

/**
 * Activity that holds the list of saved filter groups the filter screens edit.
 */
public interface FilterGroupHost {
    ArrayList<FilterGroup> getFilterGroups();

    void setFilterGroups(ArrayList<FilterGroup> filterGroups);

    void replaceFilterGroup(int position, FilterGroup group);

    void addFilterGroup(FilterGroup group);
}
