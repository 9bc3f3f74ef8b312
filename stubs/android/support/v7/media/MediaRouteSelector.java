// Stand-in for the support library's mediarouter-v7 MediaRouteSelector (not served): the set of
// control categories a route must offer to be shown and reported.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouteSelector {
    private final List<String> controlCategories;

    private MediaRouteSelector(List<String> controlCategories) {
        this.controlCategories = Collections.unmodifiableList(controlCategories);
    }

    public List<String> getControlCategories() {
        return controlCategories;
    }

    /** True when the route offers at least one of this selector's categories. */
    public boolean matches(List<String> routeCategories) {
        for (String category : controlCategories) {
            if (routeCategories.contains(category)) {
                return true;
            }
        }
        return false;
    }

    public static final class Builder {
        private final ArrayList<String> controlCategories = new ArrayList<String>();

        public Builder addControlCategory(String category) {
            if (category == null) {
                throw new IllegalArgumentException("category must not be null");
            }
            if (!controlCategories.contains(category)) {
                controlCategories.add(category);
            }
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<String>(controlCategories));
        }
    }
}
