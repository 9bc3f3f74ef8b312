/*
 * Saves map positions as bookmarks through the toolbar dialog, lists them from the drawer, opens
 * one to move the camera back, and deletes both through a multi-select and a confirm dialog. After
 * each step the main looper is advanced by half a second so that dialogs, toasts and fragment
 * changes take effect. The list is measured and laid out by hand so that its rows exist as child
 * views that can be read and clicked.
 */
package com.dalrevio.google.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.SignedInMain;
import com.obdaren.WithStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BookmarkFragmentTest extends WithStandIn {
    private PremiumMainActivity activity;

    private static void idle() {
        // Runs the main-looper tasks due within the next 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void addBookmark(String title) {
        activity.findViewById(R.id.mapToolbarBookmarkIcon).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.bookmarkName)).setText(title);
        // The positive button saves the current map position under the typed name.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private ListView openBookmarks() {
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Drawer item 1 opens the bookmarks list.
        drawer.drawerList.performItemClick(null, 1, 0);
        idle();
        ListView list = (ListView) activity.findViewById(R.id.listBookmarks);
        // Without a measure and a layout the ListView has no children, and getChildAt in title()
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String title(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void bookmarksOfTheMapAreAddedOpenedAndDeleted() throws Exception {
        activity = SignedInMain.start();
        idle();
        SignedInMain.map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.5, -0.1), 8f));
        // The name is saved trimmed, so " London " is listed as London.
        addBookmark(" London ");
        assertEquals(activity.getString(R.string.bookmark_saved), ShadowToast.getTextOfLatestToast());
        SignedInMain.map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.85, 2.35), 6f));
        addBookmark("Paris");
        ShadowToast.reset();
        // A blank name is refused: no toast appears, and the list below still holds only 2
        // bookmarks.
        addBookmark("   ");
        assertNull(ShadowToast.getTextOfLatestToast());

        ListView list = openBookmarks();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("London", title(list, 0));
        assertEquals("Paris", title(list, 1));
        // Opening London must put the camera back on its saved target at zoom 8.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        idle();
        CameraPosition camera = SignedInMain.map(activity).getCameraPosition();
        assertEquals(51.5, camera.target.latitude, 1e-4);
        assertEquals(-0.1, camera.target.longitude, 1e-4);
        assertEquals(8f, camera.zoom, 1e-4);

        // The list is reopened, so its views are fresh and laid out again.
        list = openBookmarks();
        long t = SystemClock.uptimeMillis();
        // A press at (20, 10) falls in row 0 and is held for a second of looper time as a long
        // press on London; the click on row 1 then adds Paris, so the delete below removes both
        // and leaves 0.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 20, 10, 0));
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        ArrayList<View> delete = new ArrayList<>();
        // The delete action is found anywhere in the window by its text or content description.
        activity.getWindow().getDecorView().findViewsWithText(delete, activity.getString(R.string.delete), View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        delete.get(0).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete the selected bookmarks?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
    }
}
