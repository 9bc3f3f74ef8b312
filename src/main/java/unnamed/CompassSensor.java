/*
 * Turns the latest accelerometer and magnetometer readings into a compass heading and hands it to
 * a listener. start registers this object for both sensors, and each reading is saved as it
 * arrives. Once both kinds have arrived, a rotation matrix and the orientation give the azimuth,
 * which is corrected by the declination at location when that is set. The listener is called on
 * every reading after the first pair, from whichever sensor fired.
 */
package unnamed;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

/**
 * Watch compass: turns accelerometer and magnetometer readings into the heading the device points
 * to, in degrees from north (-180 to 180). Once a location is set, the magnetic declination there
 * is added, so the heading is from true north. Each new heading goes to the listener.
 */
public final class CompassSensor implements SensorEventListener {

    public interface HeadingListener {
        void onHeadingChanged(float newHeadingAngle);
    }

    public Location location;
    public SensorManager sensorManager;
    public Sensor magnetometer;
    public Sensor accelerometer;

    private final HeadingListener listener;
    private float[] gravity;
    private float[] geomagnetic;
    /**
     * Reused on every reading, so no arrays are allocated per event.
     */
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    public CompassSensor(HeadingListener listener) {
        this.listener = listener;
    }

    /**
     * Registers for both sensors. Calling it again while registered changes nothing, because the
     * sensor manager keeps one registration per listener and sensor.
     */
    public void start(Context context) {
        // The manager is kept after the first lookup, so later starts reuse it.
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        if (sensorManager == null) {
            return;
        }
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // A device lacking one of the sensors registers the other alone but never gets a heading,
        // since both readings are needed.
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
        if (magnetometer != null) {
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Copied because the system can reuse the event's values array after this call
            // returns.
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }

        // A heading needs one reading of each sensor.
        if (gravity == null || geomagnetic == null) {
            return;
        }
        if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        SensorManager.getOrientation(rotation, orientation);
        // orientation[0] is the azimuth in radians; 1.5708 rad becomes 90 degrees, east.
        float heading = (float) Math.toDegrees(orientation[0]);

        if (location != null) {
            // Declination depends on place and time; with 3 degrees east, a reading of 90 becomes
            // 93.
            GeomagneticField field = new GeomagneticField((float) location.getLatitude(),
                    (float) location.getLongitude(), (float) location.getAltitude(), System.currentTimeMillis());
            heading += field.getDeclination();
        }

        listener.onHeadingChanged(heading);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
