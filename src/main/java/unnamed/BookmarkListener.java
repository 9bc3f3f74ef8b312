/*
 * Single-method callback, so a lambda or anonymous class can implement it.
 */
package unnamed;

import com.dalrevio.google.entity.Bookmark;

/**
 * Told which saved map position the user picked.
 */
public interface BookmarkListener {
    void openBookmark(Bookmark bookmark);
}
