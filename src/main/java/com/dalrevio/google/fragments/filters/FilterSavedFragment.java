/*
 * Shows the saved filter groups held by the hosting activity in a list and lets the user pick one,
 * then apply it, clear all filters, or edit or delete a group from a long-press menu. The fragment
 * and its adapter share the one list taken from the activity in onActivityCreated. Each change
 * writes that list back to the activity, saves it through FilterHelpers and tells the parent
 * FilterHostFragment that filters changed. At most one of the three action buttons is visible at a
 * time, chosen from the current selection and which groups are enabled.
 */
package com.dalrevio.google.fragments.filters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalrevio.google.service.filters.FilterGroup;
import com.dalrevio.google.service.filters.FilterHelpers;
import com.obdaren.R;

import java.util.ArrayList;

import unnamed.FilterGroupHost;
import unnamed.FilterListAdapter;

public class FilterSavedFragment extends Fragment
{
	/**
	 * Same list object the activity returns and the adapter displays, so edits made here are the
	 * ones saved and handed back.
	 */
	ArrayList<FilterGroup> filterGroups;

	FilterListAdapter adapter;

	private ListView listView;
	private View clearButton;
	private View applyDisabledButton;
	private View applyButton;

	public static FilterSavedFragment newInstance() {
		FilterSavedFragment fragment = new FilterSavedFragment();
		return fragment;
	}

	@Override public View onCreateView( LayoutInflater inflater, ViewGroup ct, Bundle bundle ) {
		View view = inflater.inflate( R.layout.filter_list, ct, false );

		// These three buttons are shown one at a time through showOnlyButton.
		applyDisabledButton = view.findViewById( R.id.btnApplyDisabled );
		applyButton = view.findViewById( R.id.btnApply );
		clearButton = view.findViewById( R.id.btnClear );

		applyButton.setOnClickListener( new View.OnClickListener() {
			@Override public void onClick( View view ) {
				// Applying makes the selected group the only enabled one: all are disabled first,
				// then the selected index is enabled. The apply button is shown only while the
				// adapter has a selection, so selectedPosition is a valid index here.
				for( FilterGroup group : filterGroups ) {
					group.setEnabled( false );
				}

				int position = adapter.selectedPosition;
				filterGroups.get( position ).setEnabled( true );

				FilterGroupHost filterGroupHost = (FilterGroupHost) getActivity();
				filterGroupHost.setFilterGroups( filterGroups );
				Context context = getActivity().getApplicationContext();
				// The temporary filter is deleted before the list is saved, so the applied set
				// takes its place.
				FilterHelpers.deleteTempFilter( context );
				FilterHelpers.saveFilters( context, filterGroups );
				((FilterHostFragment) getParentFragment()).onFiltersChanged( true );
			}
		} );

		clearButton.setOnClickListener( new View.OnClickListener() {
			@Override public void onClick( View view ) {
				// Clearing disables every group but leaves the selection alone, then saves and
				// notifies the parent the same way as apply.
				for( FilterGroup group : filterGroups ) {
					group.setEnabled( false );
				}

				FilterGroupHost filterGroupHost = (FilterGroupHost) getActivity();
				filterGroupHost.setFilterGroups( filterGroups );
				Context context = getActivity().getApplicationContext();
				FilterHelpers.deleteTempFilter( context );
				FilterHelpers.saveFilters( context, filterGroups );
				((FilterHostFragment) getParentFragment()).onFiltersChanged( true );
			}
		} );

		listView = (ListView) view.findViewById( R.id.filterList );
		listView.setEmptyView( view.findViewById( android.R.id.empty ) );
		// Long presses on the list open the edit/delete menu built in onCreateContextMenu.
		registerForContextMenu( listView );
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(
					AdapterView<?> adapterView, View layoutView, int position, long id ) {
				// Only a new selection swaps the button: an enabled group offers clear and a
				// disabled one offers apply. Tapping the row that is already selected leaves the
				// buttons as they are, but the list is still redrawn.
				if( !adapter.hasSelection() || adapter.selectedPosition != position ) {
					if( filterGroups.get( position ).isEnabled() ) {
						showOnlyButton( clearButton );
					} else {
						showOnlyButton( applyButton );
					}

					adapter.setSelectedPosition( position );
				}

				adapter.notifyDataSetChanged();
			}
		} );
		return view;
	}

	@Override public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );

		FilterGroupHost filterGroupHost = (FilterGroupHost) getActivity();
		// The click listeners set up in onCreateView read filterGroups and adapter, which are
		// assigned only here.
		filterGroups = filterGroupHost.getFilterGroups();

		adapter = new FilterListAdapter( getActivity() );
		adapter.filterGroups = filterGroups;
		// preselect the first enabled filter
		for( int i = 0; i < adapter.filterGroups.size(); i++ ) {
			if( adapter.filterGroups.get( i ).isEnabled() ) {
				// The loop stops at the first enabled group; if none is enabled, selectedPosition
				// keeps the value the adapter was created with.
				adapter.selectedPosition = i;
				break;
			}
		}
		listView.setAdapter( adapter );

		updateButtonVisibility();
	}

	/**
	 * With a selection, shows clear for an enabled group and apply otherwise. Without one, shows
	 * clear when FilterHelpers reports an enabled filter, the disabled apply button when the list
	 * is not empty, and nothing for an empty list. Example: three groups, none enabled, no
	 * selection, gives applyDisabledButton.
	 */
	final void updateButtonVisibility() {
		if( adapter.hasSelection() ) {
			if( filterGroups.get( adapter.selectedPosition ).isEnabled() ) {
				showOnlyButton( clearButton );
			} else {
				showOnlyButton( applyButton );
			}
		} else if( FilterHelpers.canHasEnabledFilter( filterGroups ) ) {
			showOnlyButton( clearButton );
		} else if( filterGroups.size() > 0 ) {
			showOnlyButton( applyDisabledButton );
		} else {
			showOnlyButton( null );
		}
	}

	/**
	 * Hides all three buttons before showing the one passed in; null leaves them all hidden.
	 */
	private void showOnlyButton( View button ) {
		applyDisabledButton.setVisibility( View.GONE );
		applyButton.setVisibility( View.GONE );
		clearButton.setVisibility( View.GONE );

		if( button != null ) {
			button.setVisibility( View.VISIBLE );
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.filterList) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle(filterGroups.get(info.position).getName());
			// Edit has order Menu.NONE and delete has Menu.FIRST, so edit is listed first; the ids
			// FIRST+1 and FIRST+2 are matched in onContextItemSelected.
			menu.add(1, Menu.FIRST + 1, Menu.NONE, getString(R.string.edit));
			menu.add(1, Menu.FIRST + 2, Menu.FIRST, getString(R.string.delete));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case Menu.FIRST + 1:
				FilterHostFragment hostFragment = (FilterHostFragment) getParentFragment();
				int position = info.position;
				// Swaps the parent's list container for its edit container and adds a
				// FilterCreateFragment for the long-pressed position to the parent's child
				// manager; the back-stack entry lets Back remove it.
				hostFragment.editContainer.setVisibility(View.VISIBLE);
				hostFragment.listContainer.setVisibility(View.GONE);
				hostFragment.createFragment = FilterCreateFragment.newInstance(position);
				FragmentTransaction transaction = hostFragment.getChildFragmentManager().beginTransaction();
				transaction.add(R.id.containerFilterEdit, hostFragment.createFragment, "Filter >> Edit");
				transaction.addToBackStack("Filter >> Edit");
				transaction.commit();
				break;
			case Menu.FIRST + 2:
				int i = info.position;
				// The group is kept before removal so its enabled state can still be checked after
				// the list is saved.
				FilterGroup deleteFilter = filterGroups.get(i);
				filterGroups.remove(i);

				((FilterGroupHost) getActivity()).setFilterGroups( filterGroups );
				FilterHelpers.saveFilters( getActivity().getApplicationContext(), filterGroups);

				// The selection is recomputed because indexes after the removed group shifted. The
				// loop has no break, so it ends on the last enabled group, or leaves -1 when none
				// is enabled.
				adapter.selectedPosition = -1;
				for (int i1 = 0; i1 < filterGroups.size(); i1++) {
					if (filterGroups.get(i1).isEnabled()) {
						adapter.setSelectedPosition(i1);
					}
				}

				adapter.notifyDataSetChanged();
				updateButtonVisibility();

				// The parent is told only when the deleted group was enabled, and gets false
				// instead of the true passed by apply and clear.
				if (deleteFilter.isEnabled()) {
					((FilterHostFragment)getParentFragment()).onFiltersChanged(false);
				}

				return true;
		}
		return super.onContextItemSelected(item);
	}
}
