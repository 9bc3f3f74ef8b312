/*
 * Serves recent search suggestions under the authority below, in query-only mode, so each saved
 * query is stored without a second line.
 */
package com.obdaren.contentproviders;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionContentProvider extends SearchRecentSuggestionsProvider {

    private final static String AUTHORITY = "com.obdaren.contentproviders.SearchSuggestionContentProvider";
    private final static int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestionContentProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
