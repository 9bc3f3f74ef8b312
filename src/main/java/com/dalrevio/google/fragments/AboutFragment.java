package com.dalrevio.google.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalrevio.google.WalkthroughActivity;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppUtils;

public class AboutFragment extends Fragment {

	private ViewGroup rootView;

	public AboutFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.about, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((TextView) rootView.findViewById(R.id.aboutCopyright)).setText(String.format(getString(R.string.smorgas), Calendar.getInstance().get(Calendar.YEAR)));

		((TextView) rootView.findViewById(R.id.aboutName)).setText(BaseActivity.getAppInfo().getAppName()+" "+ AppUtils.getAppVersionName(getActivity().getApplicationContext()));


		ListView listView = (ListView) rootView.findViewById(R.id.aboutList);
		listView.addFooterView(new View(getActivity()));

		// Entries are added in the same order as the positions tested in onItemClick, so
		// reordering them means changing those checks too; each map holds its label under the key
		// "item", which the adapter binds to text1.
		List<Map<String, String>> menuItems = new ArrayList<>();
		HashMap<String, String> item = new HashMap<>();
		item.put("item", getString(R.string.walkthrough_title));
		menuItems.add(item);

		item = new HashMap<>();
		item.put("item", getString(R.string.menu_help));
		menuItems.add(item);

		item = new HashMap<>();
		item.put("item", getString(R.string.view_osl_title));
		menuItems.add(item);

		listView.setAdapter(new SimpleAdapter(getActivity(), menuItems, R.layout.simple_list_item, new String[]{"item"}, new int[]{android.R.id.text1}));

		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0, 1 and 2 match the three entries; any other position, such as the
				// footer view at 3, does nothing.
				if (position == 0) {

					startActivity(new Intent(getActivity(), WalkthroughActivity.class));

				} else if (position == 1) {

					HelpFragment helpFragment = new HelpFragment();

					// The help dialog is shown without a tag, so it cannot be looked up by tag
					// later.
					helpFragment.show(getActivity().getSupportFragmentManager(), null);

				} else if (position == 2) {

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

					builder.setTitle(R.string.view_osl_title)
							.setMessage(BaseActivity.getAppInfo().getAppName()+" "+getString(R.string.view_osl_text))
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.cancel();
										}
									}
							);

					AlertDialog alert = builder.create();
					alert.show();


				}

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// When no fragment is tagged NavigationDrawer, the lookup returns null and only the
		// toolbar is updated.
		NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment) getActivity().getSupportFragmentManager().findFragmentByTag("NavigationDrawer");
		if (drawerFragment != null) {
			drawerFragment.selectItem("top_Help");
		}

		((BaseActivity) getActivity()).resetActionBar();
		((BaseActivity) getActivity()).setToolbarTitle("top_Help");
	}

}
