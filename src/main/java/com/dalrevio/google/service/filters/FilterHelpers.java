/*
 * Loads and saves filter groups as Base64-encoded JSON in two app-private files: the saved list,
 * and a temporary file that holds a single group. Lookups of the active filter prefer the
 * temporary group and otherwise use the first enabled group in the saved list. Saving wraps the
 * list in FilterGroupSave. Loading walks the JSON by hand and builds each filter from the class
 * named in its className field.
 */
package com.dalrevio.google.service.filters;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.FlightFilter;

public class FilterHelpers
{
	public static final String FILENAME = "filters";
	public static final String FILENAME_TEMP = "filters_temp";

	public static FilterGroup getEnabledFilter(Context context)
	{
		// A temporary group, when present, is returned even if saved groups are enabled. Otherwise
		// the first enabled saved group is returned, or null when none is enabled.
		FilterGroup findTemp = loadTempFilter(context);
		if (findTemp != null)
		{
			return findTemp;
		}
		else
		{
			ArrayList<FilterGroup> filterGroups = loadFilters(context);
			for (FilterGroup group : filterGroups)
			{
				if (group.isEnabled())
				{
					return group;
				}
			}
		}

		return null;
	}

	public static void updateHighlightStateOfEnabledFilter(Context context, boolean isEnabled)
	{
		// When a temporary group exists, only that group is updated and the saved list is left
		// untouched.
		FilterGroup findTemp = loadTempFilter(context);
		if (findTemp != null)
		{
			findTemp.setHighlight(isEnabled);
			saveTempFilter(context, findTemp);
		}
		else
		{

			// Every enabled group gets the flag, not just the first one that getEnabledFilter
			// would return. The list is written back even if nothing changed.
			ArrayList<FilterGroup> filterGroups = FilterHelpers.loadFilters(context);
			for (FilterGroup group : filterGroups)
			{
				if (group.isEnabled())
				{
					group.setHighlight(isEnabled);
				}
			}
			saveFilters(context, filterGroups);
		}
	}

	/**
	 * Returns true as soon as one group is enabled; an empty list gives false.
	 */
	public static boolean canHasEnabledFilter(ArrayList<FilterGroup> filterGroups)
	{
		boolean hasEnabledFilter = false;

		for (FilterGroup filterGroup : filterGroups)
		{
			if (filterGroup.isEnabled())
			{
				hasEnabledFilter = true;
				break;
			}
		}
		return hasEnabledFilter;
	}

	public static FilterGroup loadTempFilter(Context context)
	{
		FilterGroup findTemp = null;
		final ArrayList<FilterGroup> tempPlugins = loadFilterFromFile(context, FILENAME_TEMP);

		// Only a file holding exactly one group counts; a missing, empty or multi-group file gives
		// null.
		if (tempPlugins.size() == 1)
		{
			findTemp = tempPlugins.get(0);
		}
		return findTemp;
	}

	public static void saveTempFilter(Context context, FilterGroup filterGroup)
	{
		// Overwrites the temporary file with a one-group list that loadTempFilter can read back.
		final ArrayList<FilterGroup> filterGroups = new ArrayList<FilterGroup>();
		filterGroups.add(filterGroup);
		saveFiltersToDisk(context, filterGroups, FILENAME_TEMP);
	}

	public static void deleteTempFilter(Context context)
	{
		// After this, getEnabledFilter falls back to the saved list.
		context.deleteFile(FILENAME_TEMP);
	}

	public static ArrayList<FilterGroup> loadFilters(Context context)
	{
		return loadFilterFromFile(context, FILENAME);
	}

	public static void saveFilters(Context context, ArrayList<FilterGroup> filterGroups)
	{
		saveFiltersToDisk(context, filterGroups, FILENAME);
	}

	private static ArrayList<FilterGroup> loadFilterFromFile(Context context, String filename)
	{
		ArrayList<FilterGroup> filterGroups = new ArrayList<FilterGroup>();

		FileInputStream in = null;

		try
		{
			in = context.openFileInput(filename);

			BufferedInputStream bin = new BufferedInputStream(in);

			StringBuilder filtersString = new StringBuilder();

			// Base64 text is ASCII, so casting each byte to a char rebuilds the string.
			int c = bin.read();

			while (c != -1)
			{
				filtersString.append((char) c);
				c = bin.read();
			}

			// Convert class names saved under com.dalrevio.base to
			// com.dalrevio.google
			byte[] filterEncrypted = Base64.decode(filtersString.toString(), 0);
			String filterDecrypted = new String(filterEncrypted, "UTF-8").replace("com.dalrevio.base.", "com.dalrevio.google.");

			
			Gson gson = new Gson();
			// A root that is not a JSON object leaves the list empty. Otherwise a filterGroups
			// array is expected, which is the key the FilterGroupSave wrapper produces.
			JsonElement tempJsonElement = new JsonParser().parse(filterDecrypted);
			if (tempJsonElement.isJsonObject())
			{
				JsonObject tempJsonObject = tempJsonElement.getAsJsonObject();

				JsonArray tempFilterGroupJsonArray = tempJsonObject.getAsJsonArray("filterGroups");

				for (JsonElement filterGroupJsonElement : tempFilterGroupJsonArray)
				{
					JsonObject filterGroupJsonObject = filterGroupJsonElement.getAsJsonObject();
					FilterGroup newFilterGroup = new FilterGroup();
					newFilterGroup.setName(filterGroupJsonObject.get("name").getAsString());

					// enabled is read as a raw int and goes straight to the group, where isEnabled
					// treats only 1 as on.
					newFilterGroup.setEnabled(filterGroupJsonObject.get("enabled").getAsInt());
					
					// Groups saved without a highlight field load as not highlighted.
					if(filterGroupJsonObject.has("highlight")) {
						newFilterGroup.setHighlight(filterGroupJsonObject.get("highlight").getAsInt());
					} else {
						newFilterGroup.setHighlight(false);
					}

					JsonArray tempFilterJsonArray = filterGroupJsonObject.getAsJsonArray("filters");

					for (JsonElement filterJsonElement : tempFilterJsonArray)
					{
						JsonObject filterJsonObject = filterJsonElement.getAsJsonObject();

						// className, stored by FilterBase, picks the concrete filter class for
						// Gson to fill in. An unknown name ends loading through the
						// ClassNotFoundException handler.
						Class<?> claz = Class.forName(filterJsonObject.get("className").getAsString());
						FlightFilter newFilter = (FlightFilter) gson.fromJson(filterJsonObject, claz);
						
						//Saved aircraft filters without a human readable name fall back to the filter text
						if(newFilter instanceof AircraftFilter && !filterJsonObject.has("humanReadableName")) {
							((AircraftFilter)newFilter).setHumanReadableName(newFilter.toString());
						}
						
						newFilterGroup.addFilter(newFilter);
					}

					filterGroups.add(newFilterGroup);
				}
			}
		}
		catch (FileNotFoundException e)
		{
			// No saved filters: return what has been read so far
		}
		catch (IOException e)
		{
		}
		catch (ClassNotFoundException e)
		{
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
				}
			}
		}

		// After a caught failure this list holds only the groups completed before it; a group
		// being built at that moment is dropped.
		return filterGroups;
	}

	private static void saveFiltersToDisk(Context context, ArrayList<FilterGroup> filterGroups, String filename)
	{

		// The wrapper gives the JSON the filterGroups key that loadFilterFromFile looks up.
		final FilterGroupSave filterGroupSave = new FilterGroupSave(filterGroups);

		Gson gson = new Gson();
		final String filterJson = gson.toJson(filterGroupSave, FilterGroupSave.class);

		if (filterJson != null)
		{
			FileOutputStream out = null;

			String filterEncrypted = Base64.encodeToString(filterJson.getBytes(), 2);
			try
			{
				// MODE_PRIVATE replaces any earlier content of the file; write failures are caught
				// and ignored.
				out = context.openFileOutput(filename, Context.MODE_PRIVATE);

				BufferedOutputStream bout = new BufferedOutputStream(out);

				bout.write(filterEncrypted.getBytes());
				bout.flush();
			}
			catch (FileNotFoundException e)
			{
			}
			catch (IOException e)
			{
			}
			finally
			{
				if (out != null)
				{
					try
					{
						out.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
	}

}
