package unnamed;

import android.view.MotionEvent;

// Maps touch events to targets.
public interface TouchTracker {
    /**
     * Takes one motion event and returns the AircraftTarget it maps to.
     */
    public AircraftTarget trackTouch(MotionEvent motionEvent);

    public void clearTouch();

    public void setTouchListener(AircraftTarget target);
}
