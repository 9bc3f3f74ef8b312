package unnamed;

import com.dalrevio.google.entity.SearchResponse;

/**
 * Errors include non-200 responses as HttpStatusException, not only I/O failures.
 */
public interface SearchCallback {
    void onSearchResult(SearchResponse searchResponse);
    void onSearchError(Exception exception);
}
