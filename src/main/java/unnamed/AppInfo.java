/*
 * Supplies fixed app facts: the name used for both the app and the toolbar titles, the main
 * activity class, the search suggestions authority, the store share link, and a filler for
 * settings URL paths. None of the getters keep state.
 */
package unnamed;

import com.obdaren.PremiumMainActivity;

/**
 * Fixed facts about this app: its name, main screen, search suggestions authority and links.
 */
public final class AppInfo {
    private static final String APP_NAME = "Flight Tracker";
    private static final String PACKAGE_NAME = "com.obdaren";
    /**
     * Stands for this variant of the app in the URLs the mobile settings give with a "%s".
     */
    private static final String APP_VARIANT = "premium";

    public String getAppName() {
        return APP_NAME;
    }

    /**
     * Toolbar title of the secondary screens.
     */
    public String getTitle() {
        return APP_NAME;
    }

    public Class<?> getMainActivityClass() {
        return PremiumMainActivity.class;
    }

    /**
     * Must match the provider's android:authorities in the manifest.
     */
    public String getSuggestionsAuthority() {
        return "com.obdaren.contentproviders.SearchSuggestionContentProvider";
    }

    /**
     * The store page of this app, shared by the drawer's "Tell".
     */
    public String getShareLink() {
        // Built from PACKAGE_NAME, so the shared store page follows that constant.
        return "https://play.google.com/store/apps/details?id=" + PACKAGE_NAME;
    }

    /**
     * Fills a "%s" in a settings URL path with this app's variant; a path without one is
     * returned unchanged.
     */
    public String formatUrl(String url) {
        if (url.contains("%s")) {
            // For example "config/%s/settings" becomes "config/premium/settings". A path with two
            // "%s" has only one argument to fill them and throws MissingFormatArgumentException,
            // and a null url throws at contains.
            return String.format(url, APP_VARIANT);
        }
        return url;
    }
}
