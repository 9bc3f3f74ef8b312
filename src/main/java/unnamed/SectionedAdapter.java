/*
 * Base list adapter that also acts as a SectionIndexer, grouping items by the first character of
 * their toString. Sections are built once in the constructor from the list as given. They match
 * the items only if the list is ordered by first character and not changed afterwards. getView
 * returns null here, so a subclass that draws rows must override it.
 */
package unnamed;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

public class SectionedAdapter<T> extends BaseAdapter implements ListAdapter,  SectionIndexer {

    private List<T> items;
    private ArrayList<Character> sectionLetters = new ArrayList<Character>();
    private ArrayList<Integer> sectionPositions = new ArrayList<Integer>();

    public SectionedAdapter(List<T> items) {
        // The list is kept by reference, not copied.
        this.items = items;
        buildSections();
    }

    // Records each new first character and the position where it starts
    private void buildSections() {
        // '*' stands for no previous character, so the first item opens a section unless it also
        // starts with '*'.
        char lastChar = '*';
        int i = 0;
        for (T item : items) {
            char first = item.toString().charAt(0);
            if (first != lastChar) {
                sectionLetters.add(first);
                sectionPositions.add(i);
                lastChar = first;
            }
            i++;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
    	return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }


    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections map to position 0.
		if (section>=0 && section<sectionPositions.size())
			return sectionPositions.get(section);
		else
			return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// With section starts [0, 5, 9], position 7 first falls below 9 at i = 2 and gives section
		// 1. Position 12 is below none and keeps the last section, 2.
		int section = sectionPositions.isEmpty() ? 0 : sectionPositions.size() - 1;
		
		for (int i=0; i<sectionPositions.size(); i++) {
			if (position < sectionPositions.get(i)) {
				section = i-1;
				break;
			}
		}
		
		return section;
	}

	@Override
	public Object[] getSections() {
		return sectionLetters.toArray();
	}

}
