// Stand-in for android.support.v4.preference.PreferenceFragment (a third-party class, not served): a
// support-library Fragment that shows a framework android.preference screen in a ListView. The
// screen is inflated and kept by a framework PreferenceManager, whose constructor and some methods
// are hidden from apps and so are called by reflection.
package android.support.v4.preference;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public abstract class PreferenceFragment extends Fragment {
    /** Request codes the preferences themselves use (for example a ringtone picker) start here. */
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = newPreferenceManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        bindPreferences();
        return listView;
    }

    @Override
    public void onStop() {
        super.onStop();
        callManager("dispatchActivityStop");
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callManager("dispatchActivityDestroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Method m = PreferenceManager.class.getDeclaredMethod("dispatchActivityResult", int.class, int.class, Intent.class);
            m.setAccessible(true);
            m.invoke(preferenceManager, requestCode, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Inflates the given preference XML and adds it to the screen (a new screen the first time). */
    public void addPreferencesFromResource(int preferencesResId) {
        PreferenceScreen screen = preferenceManager.inflateFromResource(getActivity(), preferencesResId, preferenceScreen);
        setPreferenceScreen(screen);
    }

    public void setPreferenceScreen(PreferenceScreen screen) {
        try {
            Method m = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
            m.setAccessible(true);
            m.invoke(preferenceManager, screen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        preferenceScreen = screen;
        bindPreferences();
    }

    public PreferenceScreen getPreferenceScreen() {
        return preferenceScreen;
    }

    public Preference findPreference(CharSequence key) {
        return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
    }

    /** Shows the screen's rows in the list; a tap on a row clicks that preference. */
    private void bindPreferences() {
        if (listView != null && preferenceScreen != null) {
            preferenceScreen.bind(listView);
        }
    }

    private PreferenceManager newPreferenceManager() {
        try {
            Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(android.app.Activity.class, int.class);
            c.setAccessible(true);
            return c.newInstance(getActivity(), FIRST_REQUEST_CODE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void callManager(String name) {
        try {
            Method m = PreferenceManager.class.getDeclaredMethod(name);
            m.setAccessible(true);
            m.invoke(preferenceManager);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
