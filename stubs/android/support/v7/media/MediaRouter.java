// Stand-in for the support library's mediarouter-v7 MediaRouter (not served): the process-wide
// list of media routes (the phone itself as the default route, plus the routes that providers
// such as cast discovery add with addRoute), the selected route, and the callbacks that hear of
// routes matching their selector being added, removed, selected and unselected.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouter {
    /**
     * Only CALLBACK_FLAG_UNFILTERED_EVENTS is ever read (in hears); the scan and discovery flags
     * start nothing here, unlike the library, where they drive route discovery.
     */
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;
    public static final int CALLBACK_FLAG_UNFILTERED_EVENTS = 8;

    /** Routes and selection are shared by the whole process (one application). */
    private static Context globalContext;
    private static MediaRouter globalRouter;

    private final ArrayList<RouteInfo> routes = new ArrayList<RouteInfo>();
    private final ArrayList<CallbackRecord> callbacks = new ArrayList<CallbackRecord>();
    private final RouteInfo defaultRoute;
    private RouteInfo selectedRoute;

    private static final class CallbackRecord {
        final MediaRouteSelector selector;
        final Callback callback;
        final int flags;

        CallbackRecord(MediaRouteSelector selector, Callback callback, int flags) {
            this.selector = selector;
            this.callback = callback;
            this.flags = flags;
        }

        boolean hears(RouteInfo route) {
            return (flags & CALLBACK_FLAG_UNFILTERED_EVENTS) != 0 || route.matchesSelector(selector);
        }
    }

    private MediaRouter() {
        defaultRoute = new RouteInfo("DEFAULT_ROUTE", "Phone", new Bundle(), new ArrayList<String>());
        defaultRoute.router = this;
        routes.add(defaultRoute);
        selectedRoute = defaultRoute;
    }

    /**
     * This never checks the calling thread, unlike the library, which throws IllegalStateException
     * off the main thread. A different application context replaces the router, dropping every
     * route and callback.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (globalRouter == null || globalContext != application) {
            globalContext = application;
            globalRouter = new MediaRouter();
        }
        return globalRouter;
    }

    /**
     * Registering the same callback again replaces its selector and flags; the library merges the
     * new selector and flags into the old ones.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        for (CallbackRecord record : callbacks) {
            if (record.callback == callback) {
                callbacks.remove(record);
                break;
            }
        }
        callbacks.add(new CallbackRecord(selector, callback, flags));
    }

    public void removeCallback(Callback callback) {
        for (CallbackRecord record : callbacks) {
            if (record.callback == callback) {
                callbacks.remove(record);
                return;
            }
        }
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    public List<RouteInfo> getRoutes() {
        return Collections.unmodifiableList(new ArrayList<RouteInfo>(routes));
    }

    /** Selects a route; the previously selected one is unselected first. */
    public void selectRoute(RouteInfo route) {
        // A null route is silently ignored, unlike the library, which throws
        // IllegalArgumentException.
        if (route == null || route == selectedRoute || !routes.contains(route)) {
            return;
        }
        RouteInfo previous = selectedRoute;
        selectedRoute = route;
        for (CallbackRecord record : new ArrayList<CallbackRecord>(callbacks)) {
            if (record.hears(previous)) {
                record.callback.onRouteUnselected(this, previous);
            }
        }
        for (CallbackRecord record : new ArrayList<CallbackRecord>(callbacks)) {
            if (record.hears(route)) {
                record.callback.onRouteSelected(this, route);
            }
        }
    }

    /** A route provider (such as cast discovery) reports a route it found. */
    public void addRoute(RouteInfo route) {
        // The library has no public addRoute; there, routes come only from registered providers.
        if (routes.contains(route)) {
            return;
        }
        route.router = this;
        routes.add(route);
        for (CallbackRecord record : new ArrayList<CallbackRecord>(callbacks)) {
            if (record.hears(route)) {
                record.callback.onRouteAdded(this, route);
            }
        }
    }

    /** A route provider reports a route gone; a selected route falls back to the default. */
    public void removeRoute(RouteInfo route) {
        if (route == defaultRoute || !routes.contains(route)) {
            return;
        }
        if (route == selectedRoute) {
            selectRoute(defaultRoute);
        }
        routes.remove(route);
        for (CallbackRecord record : new ArrayList<CallbackRecord>(callbacks)) {
            if (record.hears(route)) {
                record.callback.onRouteRemoved(this, route);
            }
        }
    }

    public static abstract class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    public static final class RouteInfo {
        private final String id;
        private final String name;
        private final Bundle extras;
        private final List<String> controlCategories;
        MediaRouter router;

        public RouteInfo(String id, String name, Bundle extras, List<String> controlCategories) {
            this.id = id;
            this.name = name;
            this.extras = extras;
            this.controlCategories = new ArrayList<String>(controlCategories);
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Bundle getExtras() {
            return extras;
        }

        public List<String> getControlCategories() {
            return Collections.unmodifiableList(controlCategories);
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            return selector.matches(controlCategories);
        }

        public boolean isDefault() {
            return router != null && router.defaultRoute == this;
        }

        public boolean isSelected() {
            return router != null && router.selectedRoute == this;
        }

        public void select() {
            if (router != null) {
                router.selectRoute(this);
            }
        }

        @Override
        public String toString() {
            return "RouteInfo{" + id + ", " + name + "}";
        }
    }
}
